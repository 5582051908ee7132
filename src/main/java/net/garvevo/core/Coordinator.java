package net.garvevo.core;

import java.util.List;

import net.garvevo.core.coordinator.HostEntry;

/**
 * This interface represents a service that coordinates connections between Hosts.
 * Two simple services are provided:
 * Every actor group must run on a host. This method will return either a single host
 * that is identified as the preferred host for this actor group, but may be dead.
 * The second method returns all the actor groups that a host should implement.
 * 
 */
public interface Coordinator {

	/**
	 *  This server asks for all the actor groups that it is likely to handle
	 * @return
	 */
	public List<HostEntry> getActorGroupsForHost();
	
	/**
	 * Return all the hosts that provide or could provide an actor group
	 * @param actorGroupNumber
	 */
	public List<Integer> getHostsForActorGroup(int actorGroupNumber);

	/**
	 * Return the host for an actor group only if that host is alive
	 * @param actorGroupNumber
	 * @return -1 if no host found.
	 */
	public int getLiveHostForActorGroup(int actorGroupNumber);

}
