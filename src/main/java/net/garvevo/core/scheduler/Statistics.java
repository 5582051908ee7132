/*
 * Counts the work of one actor group in atomic fields, so scheduler threads can update and read
 * them at once without locks. The rates come from the message count and the time since
 * construction. Message load rises with increaseMessageLoad and falls with decreaseMessageLoad,
 * and its peak is tracked alongside. Once the closing flag is set, no method clears it.
 */
package net.garvevo.core.scheduler;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The live counters of one actor group, safe to update and read from any thread.
 */
public class Statistics {
	private String actorGroupName;
	/**
	 * getElapsed measures from this moment on the monotonic nanoTime clock, so changes to the wall
	 * clock do not skew the rates.
	 */
	private long startNanos = System.nanoTime();
	private AtomicBoolean closing = new AtomicBoolean();
	private AtomicLong actorsRealized = new AtomicLong();
	private AtomicLong actorsEvicted = new AtomicLong();
	private AtomicLong messageCount = new AtomicLong();
	/**
	 * DefaultScheduler holds new messages back while this is at the backpressure limit, and waits
	 * for it to reach 0 before it closes.
	 */
	private AtomicLong messageLoad = new AtomicLong();
	private AtomicLong maxMessageLoad = new AtomicLong();
	private AtomicLong saveCount = new AtomicLong();
	private AtomicLong restoreCount = new AtomicLong();
	private AtomicLong errorCount = new AtomicLong();
	private AtomicLong sleepMs = new AtomicLong();
	private AtomicLong currentJobQueue = new AtomicLong();
	private AtomicLong maxThreadQueueDepth = new AtomicLong();
	private AtomicInteger activeThreadCount = new AtomicInteger();

	public Statistics(String actorGroupName) {
		this.actorGroupName = actorGroupName;
	}

	public String getActorGroupName() {
		return actorGroupName;
	}

	public boolean isClosing() {
		return closing.get();
	}

	public void setClosing() {
		closing.set(true);
	}

	/**
	 * @return seconds since the actor group started
	 */
	public double getElapsed() {
		return (System.nanoTime() - startNanos) / 1e9;
	}

	public long getActorsRealized() {
		return actorsRealized.get();
	}

	public void incrementActorsRealized() {
		actorsRealized.incrementAndGet();
	}

	public long getActorsEvicted() {
		return actorsEvicted.get();
	}

	public void incrementActorsEvicted() {
		actorsEvicted.incrementAndGet();
	}

	public long getMessageCount() {
		return messageCount.get();
	}

	public void increaseMessageCount() {
		messageCount.incrementAndGet();
	}

	/**
	 * @return the jugs queued or in process now
	 */
	public long getMessageLoad() {
		return messageLoad.get();
	}

	public long getMaxMessageLoad() {
		return maxMessageLoad.get();
	}

	public void increaseMessageLoad() {
		// The load is incremented first, then folded into the peak atomically. For example, load 6
		// with peak 6 becomes load 7 and peak 7, while load 3 with peak 6 leaves the peak at 6.
		maxMessageLoad.accumulateAndGet(messageLoad.incrementAndGet(), Math::max);
	}

	public void decreaseMessageLoad() {
		messageLoad.decrementAndGet();
	}

	public long getSaveCount() {
		return saveCount.get();
	}

	public void increaseSaveCount() {
		saveCount.incrementAndGet();
	}

	public long getRestoreCount() {
		return restoreCount.get();
	}

	public void increaseRestoreCount() {
		restoreCount.incrementAndGet();
	}

	public long getErrorCount() {
		return errorCount.get();
	}

	public void increaseErrorCount() {
		errorCount.incrementAndGet();
	}

	/**
	 * @return elapsed seconds per message processed, 0 with no messages
	 */
	public double getSecondsPerMessage() {
		long messages = getMessageCount();
		// Guards the division by zero. For example, 2.0 seconds over 400 messages gives 0.005.
		return messages == 0 ? 0 : getElapsed() / messages;
	}

	/**
	 * @return messages processed per elapsed second, 0 with no messages
	 */
	public long getMessagesPerSecond() {
		long messages = getMessageCount();
		// Rounds to the nearest whole count, so 1000 messages in 3.0 seconds gives 333.
		return messages == 0 ? 0 : Math.round(messages / getElapsed());
	}

	/**
	 * @return seconds that backpressure held new messages back
	 */
	public double getTotalSleepTime() {
		// Sleep is kept in milliseconds, so 2500 reads as 2.5 seconds.
		return sleepMs.get() / 1000.0;
	}

	public void addSleepTime(long ms) {
		sleepMs.addAndGet(ms);
	}

	public long getCurrentJobQueue() {
		return currentJobQueue.get();
	}

	public long getMaxThreadQueueDepth() {
		return maxThreadQueueDepth.get();
	}

	public void setCurrentJobQueue(int size) {
		currentJobQueue.set(size);
		// Current keeps only the last size, while the maximum keeps the largest ever set. Setting
		// 5 then 2 leaves current at 2 and the maximum at 5.
		maxThreadQueueDepth.accumulateAndGet(size, Math::max);
	}

	/**
	 * Returns the live counter itself rather than its value, so a caller can change it directly.
	 */
	public AtomicInteger getActiveThreadCount() {
		return activeThreadCount;
	}

	public void setActiveThreadCount(int activeCount) {
		activeThreadCount.set(activeCount);
	}

	/**
	 * @return bytes of heap in use
	 */
	public long getCurrentHeapUsed() {
		Runtime runtime = Runtime.getRuntime();
		// Heap in use is the allocated total minus its free part, measured across the whole JVM
		// rather than per actor group.
		return runtime.totalMemory() - runtime.freeMemory();
	}

	public int getCpuCores() {
		return Runtime.getRuntime().availableProcessors();
	}
}
