package net.garvevo.core.actor;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import net.garvevo.core.Actor;
import net.garvevo.core.ActorId;
import net.garvevo.core.Config;
import net.garvevo.core.Jug;
import net.garvevo.core.Scheduler;
import net.garvevo.core.Serializer;
import net.garvevo.core.jug.CloseHostBoundActor;
import net.garvevo.core.jug.ErrorMessage;
import net.garvevo.core.jug.NormalMessage;
import net.garvevo.core.jug.StoppedActor;

/**
 * Capture everything about an actor instance that is
 * * important for the scheduler to manage
 *
 */
public class ActorEntry extends Thread implements Runnable {
	
	/**
	 * Only a false-to-true flip submits the entry to the pool, so a running entry is never
	 * submitted twice. stopThread clears it.
	 */
	private AtomicBoolean running = new AtomicBoolean(false);

	private boolean initialized = false;
	
	// Fixed at creation time:
	protected ActorId actorId = null;
	
	// These are fixed at realize time
	protected Actor actor = null;
	/**
	 * Unbounded, so queueMessage never blocks, and run polls without waiting.
	 */
	private BlockingQueue<Jug> queue = new LinkedBlockingQueue<>();
	
	// Hardwired at creation time
	protected Scheduler scheduler;
	protected Config config;

	// Tracking use of the worker thread, if necessary:
	protected long usage = 0;		// Nanos spent in processMessage
	
	// Tracking whether this is being evicted
	protected boolean evicting = false;

	protected Serializer serializer;
	

	
	public ActorId getActorId() {
		return actorId;
	}

	/**
	 * @return
	 */
	public long getUsage() {
		return usage;
	}

	/**
	 * Start running this entry in the given pool, unless it is already running
	 * @param pool
	 */
	public void startThread(ThreadPoolExecutor pool) {
		// A call made while the entry is already running only leaves its message in the queue for
		// the running loop.
		if (running.compareAndSet(false, true)) {
			pool.execute(this);
			scheduler.setActiveThreadCount(pool.getActiveCount());
			scheduler.setCurrentJobQueue(pool.getQueue().size());
		}
	}

	public void stopThread() {
		if (running.compareAndSet(true, false)) {
		}
	}

	/**
	 * @return true from startThread until the run has ended
	 */
	public boolean isRunning() {
		return running.get();
	}

	/**
	 * Create the entry on behalf of the scheduler
	 * @param scheduler
	 * @param actorId
	 */
	public ActorEntry(Config config, Scheduler scheduler, ActorId actorId) {
		this.config = config;
		this.scheduler = scheduler;
		this.actorId = actorId;
	}

    /**
     * Queue up a message for this actor
     * @param jug
     */
    public void queueMessage(Jug jug) {
    	queue.add(jug);
    }

    /**
     * Initialize the worker threads so that they can do actual work.
     * Do almost nothing until the first message arrives and it is time to start processing.
     * @throws Exception
     */
    protected void initialize() throws Exception {
    	// The actor is created and restored lazily, on the first NormalMessage, not when the entry
    	// is built.
    	if (initialized ) return;
		if (actor==null) {
			actor = config.createActor(actorId);
			actor.setActorGroup(scheduler.getActorGroup());
			scheduler.incrementActorsRealized();
			actor.restore();
		}
		initialized = true;
    }

	/**
	 * Pause for incoming messages but with some limits
	 * @return
	 * @throws InterruptedException
	 */
    private int lingerCount = 0;
	protected boolean linger() throws InterruptedException {
		// Actors rated above 0.1 for eviction stop at once. Others nap 2 ms on each of two empty
		// polls, and the third ends the thread. The count is not reset when a message arrives.
		if (evictionProbability() > 0.1F) return false;
		lingerCount ++;
		// Limit linger count to keep things moving
		if (lingerCount > 2) {
			lingerCount = 0;
			return false;
		}
		// Wait only briefly
		Thread.sleep(Duration.ofMillis(2L));

		return true;
	}
    
	@Override
	public void run() {
		try {
        while (!Thread.currentThread().isInterrupted()) {
            Jug jug = queue.poll();

            // poll returns null on an empty queue. The null case relies on pattern matching for
            // switch.
            boolean more = switch(jug) {
            	case null -> emptyQueue();
            	case CloseHostBoundActor chba -> closeHostBoundActor(chba);
            	case NormalMessage nm -> normalMessage(nm);
            	default -> throw new IllegalArgumentException("Unexpected value: " + jug);
            };
            // The loop ends when a handler returns false or throws, or the thread is interrupted.
            if (!more) break;
        }
		} finally {
			// exitingThread is counted as load while it runs, so the scheduler sees work in flight.
			scheduler.increaseMessageLoad();
			try {
				// No actor is realized when its creation failed.
				if (actor != null) actor.exitingThread();
			} finally {
				scheduler.decreaseMessageLoad();
				// Clearing running last lets a later startThread resubmit this entry, even after a failure.
				stopThread();
			}
		}
	}

	protected boolean emptyQueue() {
		// Seeing an empty queue, linger for a little bit
		try {
	        if (linger()) {
	        	return true;
	        }
			// Reports the stop to the scheduler as a StoppedActor jug.
			scheduler.addMessage(new StoppedActor(actorId));
			return false;
		} catch (Exception e) {
			throw new RuntimeException("Error in creating StoppedActor message", e);
		}
	}

	protected boolean closeHostBoundActor(CloseHostBoundActor chba) {
		// Close this actor
		try {
			if (actor instanceof HostBound hba) {
				hba.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Error closing actor " + actorId, e);
		} finally {
			// countDown signals whoever waits on this close, even when it failed. This thread then ends.
			chba.countDown();
			scheduler.decreaseMessageLoad();
		}
		return false;
	}

	protected boolean normalMessage(NormalMessage nm) {
		try {
			initialize();
			actor.callProcessMessage(nm);
			// Load is decreased on both paths, so a failing message still gives back its unit.
			scheduler.decreaseMessageLoad();
		} catch (Throwable e) {
			scheduler.decreaseMessageLoad();
			scheduler.increaseErrorCount();
			// The error goes back to the scheduler as a jug, and run keeps going with the next
			// message.
			scheduler.addMessage(new ErrorMessage(actorId, nm.getMessage(), e));
		}

		return true;

	}
    
    public int getQueueSize() {
    	return queue.size();
    }

	/**
	 * Calculate how likely it is that this thread should be stopped
	 * @return
	 */
    // 0 means more likely to stay alive
    // 1.0 means we'd be really happy if this goes away
	public float evictionProbability() {
		// With no actor realized there is no state to lose, so eviction is rated certain.
		if (actor == null) return 1.0f;
		return actor.evictionProbability();
	}

	
	@Override
	public String toString() {
		return "Entry for " + actorId.toString();
	}
	
}
