package net.garvevo.core.host;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.garvevo.core.ActorGroup;
import net.garvevo.core.ActorId;
import net.garvevo.core.Config;
import net.garvevo.core.Coordinator;
import net.garvevo.core.Host;
import net.garvevo.core.Jug;
import net.garvevo.core.coordinator.HostEntry;
import net.garvevo.core.jug.NormalMessage;
import net.garvevo.core.scheduler.Statistics;

/**
 * Host that keeps one ActorGroup per HostEntry it is assigned and routes NormalMessages to them.
 * Negative group numbers are host-bound.
 */
public abstract class AbstractHost	implements Host {
	private Config config;
	private int hostNumber;
	private boolean initialized = false;
	
	/**
	 * The coordinator is responsible for assigning a particular group of ActorGroups to this host.
	 */
	private Coordinator coordinator;
	/**
	 * Active ActorGroups are currently assigned to this host <br>
	 * These could be previously active ActorGroups that are being closed. <br>
	 * This map may change as ActorGroups are added or removed by update().
	 */
	protected Map<HostEntry,ActorGroup> activeActorGroups = new ConcurrentHashMap<>();

	/**
	 * @param config
	 */
	public AbstractHost(Config config) {
		this.config = config;
		this.hostNumber = config.getHostNumber();
		// This relies on config already being set on the line above, because getConfig() reads the
		// field.
		this.coordinator = getConfig().getCoordinator();
	}
	
	@Override
	public Config getConfig() {
		return config;
	}

	@Override
	public int getHostNumber() {
		return hostNumber;
	}

	@Override
	public Map<Integer,Statistics> getActorGroupStatistics() {
		Map<Integer,Statistics> stats = new HashMap<>();
		for (Entry<HostEntry,ActorGroup> entry : activeActorGroups.entrySet()) {
			stats.put(entry.getValue().getActorGroupNumber(), entry.getValue().getScheduler().getStatistics());
		}
		return stats;
	}
	
	@Override
	public Statistics getStatisticsFor(ActorId actorId) {
		for (Entry<HostEntry,ActorGroup> entry : activeActorGroups.entrySet()) {
			if (actorId.getActorGroup() == entry.getKey().getActorGroup()) {
				return entry.getValue().getScheduler().getStatistics();
			}
		}
		// Null when no active group on this host holds the actor's group.
		return null;
	}

	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public Coordinator getCoordinator() {
		return coordinator;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	@Override
	public void update() {
		// This list must be modifiable, because the host pseudo group is appended to it below.
		List<HostEntry> actorGroups = coordinator.getActorGroupsForHost();
		// Force a host-level caching of actors (Host Pseudo Group)
		if (config.getHostBoundActorTypes().size()>0) {
			// The pseudo group number is the negated host number, so host 1 uses group -1.
			// sendNormalMessage builds an equal Host-mode entry for negative groups.
			actorGroups.add(new HostEntry(config.getHostNumber(),-config.getHostNumber(),HostEntry.Mode.Host));
		}
		// Get rid of active ActorGroups that no longer are on the final list
		for (Entry<HostEntry,ActorGroup> he : activeActorGroups.entrySet()) {
			// ConcurrentHashMap allows removing entries while iterating, so this loop does not
			// throw ConcurrentModificationException.
			if (!actorGroups.contains(he.getKey())) {
				try {
					he.getValue().close();
				} catch (Exception e) {
					// A failed close aborts the whole update. Later stale groups stay active, and
					// no new groups are added.
					throw new RuntimeException("Unable to close ActorGroup " + he.getValue(), e);
				}
				activeActorGroups.remove(he.getKey());
			}
		}
		
		// Ensure that all of the ActorGroups on the required list are active
		for (HostEntry he : actorGroups) {
			if (!activeActorGroups.containsKey(he)) {
				ActorGroup ag = config.createActorGroup(he.getActorGroup());
				// The host is set before the group is published in the map, so a group found there
				// always has its host.
				ag.setHost(this);
				activeActorGroups.put(he, ag);
			}
		}

	}

	@Override
	public Set<HostEntry> getHostEntries() {
		// This is a live view of the map's keys and reflects later update() calls.
		return activeActorGroups.keySet();
	}

	@Override
	public ActorGroup getActorGroup(HostEntry hostEntry) {
		return activeActorGroups.get(hostEntry);
	}
	
	/**
	 * Return a list of all ActorGroups currently active (or closing) on this host.
	 */
	@Override
	public Set<ActorGroup> getActorGroups() {
		Set<HostEntry> hes = getHostEntries();
		Set<ActorGroup> ags = new HashSet<>(); 
		for (HostEntry he : hes) {
			ags.add(getActorGroup(he));
		}
		return ags;
	}

	/**
	 * First close the host-bound ActorGroups (negative numbers).
	 * Then close all other ActorGroups.
	 */
	@Override
	public void close() throws IOException {
		// Close host-bound actor groups first
		for (ActorGroup ag : getActorGroups()) {
			if (ag.getActorGroupNumber()<0) {
				ag.close();
			}
		}
		// Close all other actor groups
		for (ActorGroup ag : getActorGroups()) {
			if (ag.getActorGroupNumber()>0) {
				ag.close();
			}
		}
		activeActorGroups.clear();
		// The persister factory is closed only after every group has closed, so groups can still
		// persist while closing.
		config.getPersisterFactory().close();
	}

	/**
	 * In this abstract class, replication only reports the message.
	 * @param host
	 * @param nm
	 */
	protected void replicate(int host, NormalMessage nm) {
		System.out.println("Message " + nm + " replicated to host " + host);
	}

	/**
	 * In this abstract class, forwarding to another host is not supported and throws an exception.
	 * @param hostNumber
	 * @param nm
	 */
	protected void forwardToHost(int hostNumber, NormalMessage nm) {
		throw new RuntimeException("Message to " + nm.getActorId() + " has no live host");
	}

	@Override
	public boolean send(Jug jug) {
		if (!isInitialized()) {
			// Messages are refused until setInitialized(true) has been called.
			throw new RuntimeException("Host not yet started, cannot accept messages");
		}
		switch(jug) {
		case NormalMessage nm: 
			// For outbound message, look for a local group that can handle it
			// If one found, then add the message to that group, with consideration for replication.
			// If none found, then find a remote host who will accept it.
			return sendNormalMessage(nm);
		default:
			throw new RuntimeException("Invalid Jug receied by host");
		}
	}

	protected boolean sendNormalMessage(NormalMessage nm) {
		int agNumber = nm.getActorId().getActorGroup();
		HostEntry he;
		if (agNumber < 0) {
			// Negative actor groups are host-bound and handled within this host
			he = new HostEntry(getHostNumber(),agNumber,HostEntry.Mode.Host);
		} else {
			// Non-negative groups match only Live entries of this host.
			he = new HostEntry(getHostNumber(),agNumber,HostEntry.Mode.Live);			
		}
		ActorGroup ag = activeActorGroups.get(he);
		if (ag != null) {
			// This host has the first pick of messages to handle, keyed by ActorGroup
			ag.addMessage(nm);
			// As a convenience, see if we need to force a replication
			for (Integer replicationHost : coordinator.getHostsForActorGroup(agNumber)) {
				// Don't replicate to ourself
				if (replicationHost != getHostNumber()) {
					replicate(replicationHost,nm);	
				}
			}
		}
		else {
			// In this class forwardToHost always throws, so a message for a group not active here
			// fails.
			forwardToHost(coordinator.getLiveHostForActorGroup(agNumber),nm);
		}
		// This is always true; failures surface as exceptions.
		return true;
	}
	

	@Override
	public void waitForMessagesToFinish() {
		for (Entry<HostEntry, ActorGroup> entry : activeActorGroups.entrySet()) {
			// Host bound ActorGroups can't be checked this way
			if (entry.getValue().getActorGroupNumber()>0) {
				entry.getValue().getScheduler().waitForMessagesToFinish();
			}
		}
	}
}
