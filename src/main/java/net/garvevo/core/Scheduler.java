package net.garvevo.core;

import java.io.Closeable;

import net.garvevo.core.scheduler.Statistics;

/**
 * Manage the queues and process threads for multiple actors.
 * 
 * During development, lots of options should be enabled to enable detective work.
 * During functional testing, many of these option can be disabled to improve performance and reduce load on dev system.
 * During deployment, more options should be disabled.
 */
public interface Scheduler extends Closeable {
	/**
	 * Return the current configuration object
	 * @return
	 */
	public Config getConfig();
	
	/**
	 * Schedule all the messages waiting in queues and hold off accepting any more
	 */
	public void waitForMessagesToFinish();
	
	/**
	 * Add an existing message to an actor's queue
	 * @param message
	 */
	public void addMessage(Jug message);
	
	/**
	 * This operation creates a new message; if load shedding is enabled, a backpressure will wait
	 * @param jug
	 */
	public void addNewMessage(Jug jug);
	

	/**
	 * Return the actor group served by this scheduler
	 * @return
	 */
	public ActorGroup getActorGroup();
	
	/**
	 * Indicate that messages won't be sent and accepted after the current batch is scheduled
	 */
	public void setClosing();
	
	/**
	 * Decrement the running message load count
	 */
	public void decreaseMessageLoad();

	public void incrementActorsEvicted();

	/**
	 * When an actor thread starts, increase the message load
	 */
	public void increaseMessageLoad();

	/**
	 * When we have nothing to do for a time, increment this
	 */
	public void incrementSleepTime();

	/**
	 * Increment the number of actors realized
	 */
	public void incrementActorsRealized();

	public void increaseMessageCount();

	public void increaseSaveCount();

	public void increaseRestoreCount();

	/**
	 * ActorEntry calls this for each NormalMessage whose processing threw, just before it queues
	 * an ErrorMessage.
	 */
	public void increaseErrorCount();

	/**
	 * Return a Statistics object for the state our scheduler
	 * @return
	 */
	public Statistics getStatistics();

	/**
	 * ActorEntry.startThread reports the pool's active count here after each submission.
	 */
	public void setActiveThreadCount(int activeCount);

	/**
	 * Also set from startThread: a snapshot of the pool queue size, not a running total.
	 */
	public void setCurrentJobQueue(int size);

	/**
	 * Force all messages to finish and actors to evict
	 */
	public void evictAll();

	/**
	 * Close the queues and allow for proper shutdown or field testing
	 */
	public void close();

}
