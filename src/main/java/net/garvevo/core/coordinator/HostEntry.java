package net.garvevo.core.coordinator;

import java.util.Objects;

/**
 * One actor group that a host runs, and how it runs it.
 */
public class HostEntry {
	/**
	 * Live: a group served by this host. Host: the host's own pseudo group of host-bound actors.
	 */
	public enum Mode {
		Live,
		Host,
	}

	private int hostNumber;
	private int actorGroup;
	private Mode mode;

	public HostEntry(int hostNumber, int actorGroup, Mode mode) {
		this.hostNumber = hostNumber;
		this.actorGroup = actorGroup;
		this.mode = mode;
	}

	public int getHostNumber() {
		return hostNumber;
	}

	public int getActorGroup() {
		return actorGroup;
	}

	public Mode getMode() {
		return mode;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof HostEntry he && hostNumber == he.hostNumber && actorGroup == he.actorGroup && mode == he.mode;
	}

	@Override
	public int hashCode() {
		return Objects.hash(hostNumber, actorGroup, mode);
	}

	@Override
	public String toString() {
		return mode + " actor group " + actorGroup + " on host " + hostNumber;
	}
}
