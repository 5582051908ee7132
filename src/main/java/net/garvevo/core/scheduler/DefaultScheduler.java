package net.garvevo.core.scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.garvevo.core.ActorGroup;
import net.garvevo.core.ActorId;
import net.garvevo.core.Config;
import net.garvevo.core.Jug;
import net.garvevo.core.Scheduler;
import net.garvevo.core.actor.ActorEntry;
import net.garvevo.core.jug.AuditMessageLoad;
import net.garvevo.core.jug.CloseHostBoundActor;
import net.garvevo.core.jug.ErrorMessage;
import net.garvevo.core.jug.NormalMessage;
import net.garvevo.core.jug.StoppedActor;

/**
 * Runs the actors of one actor group on a pool of threads, one ActorEntry per actor.
 * An entry whose thread has ended is restarted when jugs arrived meanwhile, or else may be evicted.
 */
public class DefaultScheduler implements Scheduler {
	private Config config;
	private ActorGroup actorGroup;
	private Statistics statistics;
	private Map<ActorId,ActorEntry> entries = new ConcurrentHashMap<>();
	private ThreadPoolExecutor pool;

	public DefaultScheduler(Config config, ActorGroup actorGroup) {
		this.config = config;
		this.actorGroup = actorGroup;
		this.statistics = new Statistics(actorGroup.toString());
		int threads = config.getActorGroupThreads();
		pool = new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>()) {
			@Override
			protected void afterExecute(Runnable runnable, Throwable t) {
				// The entry's run has ended here, its state saved, so it can be settled.
				if (runnable instanceof ActorEntry entry) {
					settle(entry, true);
				}
			}
		};
	}

	@Override
	public Config getConfig() {
		return config;
	}

	@Override
	public ActorGroup getActorGroup() {
		return actorGroup;
	}

	@Override
	public Statistics getStatistics() {
		return statistics;
	}

	/**
	 * Hold the caller back while the message load is at the backpressure limit.
	 */
	@Override
	public void addNewMessage(Jug jug) {
		while (statistics.getMessageLoad() >= config.getBackpressureLimit()) {
			try {
				Thread.sleep(config.getBackpressureWaitMs());
			} catch (InterruptedException e) {
				throw new RuntimeException("Interrupted while applying backpressure", e);
			}
			incrementSleepTime();
		}
		if (statistics.isClosing()) {
			throw new RuntimeException(actorGroup + " is closing, message not accepted");
		}
		addMessage(jug);
	}

	@Override
	public void addMessage(Jug jug) {
		switch (jug) {
		case NormalMessage nm -> queue(nm.getActorId(), jug);
		case CloseHostBoundActor chba -> queue(chba.getActorId(), jug);
		// The entry reports its stop before it saves; afterExecute settles it once its run has ended.
		case StoppedActor sa -> { }
		case ErrorMessage em -> {
			System.err.println("Error in actor " + em.getActorId() + " processing message:\n" + new String(em.getMessage()));
			em.getException().printStackTrace();
		}
		case AuditMessageLoad aml -> {
			int queued = 0;
			for (ActorEntry entry : entries.values()) {
				queued += entry.getQueueSize();
				settle(entry, false);
			}
			System.out.println("Audit of " + actorGroup + ": message load " + statistics.getMessageLoad() + ", jugs queued " + queued);
		}
		default -> throw new RuntimeException("Unexpected jug " + jug);
		}
	}

	/**
	 * Queue the jug for its actor, creating the entry on first use, and start the entry.
	 */
	private void queue(ActorId actorId, Jug jug) {
		increaseMessageLoad();
		entries.compute(actorId, (id, entry) -> {
			if (entry == null) {
				entry = new ActorEntry(config, this, id);
			}
			entry.queueMessage(jug);
			entry.startThread(pool);
			return entry;
		});
	}

	/**
	 * Restart an idle entry that holds jugs. Otherwise, when its thread has stopped, evict it with
	 * the configured probability. Host-bound actors stay until the group closes.
	 */
	private void settle(ActorEntry entry, boolean stopped) {
		entries.computeIfPresent(entry.getActorId(), (id, current) -> {
			if (current != entry || current.isRunning()) {
				return current;
			}
			if (current.getQueueSize() > 0) {
				current.startThread(pool);
				return current;
			}
			if (stopped && actorGroup.getActorGroupNumber() > 0
					&& config.getRandom().nextFloat() < Math.max(config.getEviction() / 100f, current.evictionProbability())) {
				incrementActorsEvicted();
				return null;
			}
			return current;
		});
	}

	/**
	 * Return once no jug is queued or running in this group, and every ended run is settled.
	 */
	@Override
	public void waitForMessagesToFinish() {
		while (statistics.getMessageLoad() > 0 || pool.getActiveCount() > 0) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				throw new RuntimeException("Interrupted while waiting for messages to finish", e);
			}
		}
	}

	@Override
	public void setClosing() {
		statistics.setClosing();
	}

	@Override
	public void decreaseMessageLoad() {
		statistics.decreaseMessageLoad();
	}

	@Override
	public void incrementActorsEvicted() {
		statistics.incrementActorsEvicted();
	}

	@Override
	public void increaseMessageLoad() {
		statistics.increaseMessageLoad();
	}

	@Override
	public void incrementSleepTime() {
		statistics.addSleepTime(config.getBackpressureWaitMs());
	}

	@Override
	public void incrementActorsRealized() {
		statistics.incrementActorsRealized();
	}

	@Override
	public void increaseMessageCount() {
		statistics.increaseMessageCount();
	}

	@Override
	public void increaseSaveCount() {
		statistics.increaseSaveCount();
	}

	@Override
	public void increaseRestoreCount() {
		statistics.increaseRestoreCount();
	}

	@Override
	public void increaseErrorCount() {
		statistics.increaseErrorCount();
	}

	@Override
	public void setActiveThreadCount(int activeCount) {
		statistics.setActiveThreadCount(activeCount);
	}

	@Override
	public void setCurrentJobQueue(int size) {
		statistics.setCurrentJobQueue(size);
	}

	/**
	 * Drop every entry; each actor saved its state when its thread ended.
	 */
	@Override
	public void evictAll() {
		for (ActorId actorId : entries.keySet()) {
			if (entries.remove(actorId) != null) {
				incrementActorsEvicted();
			}
		}
	}

	/**
	 * Close the host-bound actors, finish the messages, evict the actors and stop the threads.
	 */
	@Override
	public void close() {
		setClosing();
		try {
			if (actorGroup.getActorGroupNumber() < 0) {
				for (ActorId actorId : entries.keySet()) {
					CountDownLatch latch = new CountDownLatch(1);
					addMessage(new CloseHostBoundActor(actorId, latch));
					latch.await();
				}
			}
			waitForMessagesToFinish();
			evictAll();
			pool.shutdown();
			pool.awaitTermination(config.getShutdownWaitMs(), TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			throw new RuntimeException("Interrupted while closing " + actorGroup, e);
		}
	}
}
