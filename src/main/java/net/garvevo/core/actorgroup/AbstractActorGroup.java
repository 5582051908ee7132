/*
 * Holds an actor group's number and host, and builds its scheduler from the config when
 * constructed. Adding a message and closing the group are both passed straight to that scheduler,
 * so queueing, backpressure and shutdown all live there.
 */
package net.garvevo.core.actorgroup;

import net.garvevo.core.ActorGroup;
import net.garvevo.core.Config;
import net.garvevo.core.Host;
import net.garvevo.core.Jug;
import net.garvevo.core.Scheduler;

/**
 * An actor group with its own scheduler, created by the config.
 */
public abstract class AbstractActorGroup implements ActorGroup {
	protected Config config;
	protected int actorGroupNumber;
	protected Host host;
	protected Scheduler scheduler;

	public AbstractActorGroup(Config config, int actorGroupNumber) {
		this.config = config;
		this.actorGroupNumber = actorGroupNumber;
		// This runs after actorGroupNumber is set because DefaultScheduler names its statistics
		// from this group's toString, which reads that number.
		this.scheduler = config.createScheduler(this);
	}

	@Override
	public int getActorGroupNumber() {
		return actorGroupNumber;
	}

	@Override
	public void setHost(Host host) {
		this.host = host;
	}

	@Override
	public Scheduler getScheduler() {
		return scheduler;
	}

	/**
	 * New messages go through the scheduler's backpressure.
	 */
	@Override
	public void addMessage(Jug jug) {
		scheduler.addNewMessage(jug);
	}

	@Override
	public void close() {
		scheduler.close();
	}

	@Override
	public String toString() {
		return "ActorGroup " + actorGroupNumber;
	}
}
