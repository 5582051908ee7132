package net.garvevo.core;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import net.garvevo.core.coordinator.HostEntry;
import net.garvevo.core.scheduler.Statistics;

/**
 * A host is an instance of the Soda Can engine running on a computing platform.
 * The host is assigned an ID so that it can be recognized in the network.
 * The host requests the Coordinator give it the list of actor groups that it should support.
 * The host builds the actor groups and hands them a scheduler.
 * If a message for an actor group comes in to the wrong host, we should forward it to the correct host.
 * If the correct host hasn't joined the network yet, we should hold it for it.
 * We may also forward the messages to replica hosts.
 * If the current host isn't responding, the coordinator will assign a new host for the actor group.
 * Each host "pulses" the coordinator periodically to indicate that it is alive and responding and to remind
 * it that it is willing to host the actor groups it currently has.
 * When a host successfully pulls the coordinator, it pulls the list of actor groups it should be handling.
 * This should, for the most part, match its current list of actor groups. There should be an (synchronized)
 * accessor for the list of actor groups the host has already created. 
 * Not matching would mean that a new actor group should be added (or dropped?). Configuration updates of some
 * kind would be involved. 
 * 
 */
public interface Host extends Closeable {

	/**
	 * Return the properties used to create this host
	 * @return
	 */
	public Config getConfig();
	
	/**
	 * Pulse the coordinator to determine what's changed
	 */
	public void update();
	
	/**
	 * Return the host number of this host
	 * @return
	 */
	public int getHostNumber();
	
	/**
	 * Return the coordinator used by this host
	 * @return
	 */
	public Coordinator getCoordinator();

	/**
	 * Return a collection of host entries that describe the actor groups we can support, giving preference to the ones we're actually supporting.
	 * The first one, if any, is the prime actor group we will support 
	 * @return
	 */
	public Set<HostEntry> getHostEntries();
	
	/**
	 * Return the actor group associated with the host entry
	 * @param hostEntry
	 * @return
	 */
	public ActorGroup getActorGroup(HostEntry hostEntry);
	
	/**
	 * Return the actor groups we're hosting
	 * @return
	 */
	public Set<ActorGroup> getActorGroups();
	
	/**
	 * Forward the message to the appropriate host, if any.
	 * @param jug
	 * @return
	 */
	public boolean send(Jug jug);

	/**
	 * Tell all actor groups to not accept any more waiting messages, and
	 * go thru their queues until done 
	 */
	public void waitForMessagesToFinish();
	
	/**
	 * Return the statistics for the actor group supporting the given actor
	 * @param actorId
	 * @return
	 */
	public Statistics getStatisticsFor(ActorId actorId);

	/**
	 * Start up the servers
	 */
	public void start();

	/**
	 * Stop the servers
	 * @throws IOException
	 */
	@Override
	public void close() throws IOException;

	/**
	 * Return the actor group statistics objects
	 * @return
	 */
	public Map<Integer, Statistics> getActorGroupStatistics();
	
}
