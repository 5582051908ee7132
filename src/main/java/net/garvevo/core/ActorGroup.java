package net.garvevo.core;

import java.io.Closeable;

/**
 * Behavior an actor group has to implement
 * The basic Actor group only has four methods
 */
public interface ActorGroup extends Closeable {

	/**
	 * Return this actor group's number
	 * @return Number of the actor group
	 */
	int getActorGroupNumber();
	
	/**
	 * Indicate what host this actor group is running on
	 * @param host
	 */
	public void setHost(Host host);
	
	/**
	 * This method returns the scheduler for the message host
	 * @return
	 */
	public Scheduler getScheduler();
	
	/**
	 * Add a message to this actor group
	 * @param jug
	 */
	public void addMessage(Jug jug);
	
}
