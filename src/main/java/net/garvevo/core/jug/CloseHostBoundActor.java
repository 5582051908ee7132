package net.garvevo.core.jug;

import java.util.concurrent.CountDownLatch;

import net.garvevo.core.ActorId;
import net.garvevo.core.Jug;

/**
 * This is a special Jug for closing actors that are host-bound.
 * 
 *
 */
public class CloseHostBoundActor implements Jug {
	private ActorId actorId;
	private CountDownLatch latch;
	/**
	 * The handler must call countDown() after closing the actor so that the side waiting on the
	 * latch is released.
	 */
	public CloseHostBoundActor(ActorId actorId, CountDownLatch latch) {
		this.actorId = actorId;
		this.latch = latch;
	}
	public ActorId getActorId() {
		return actorId;
	}
	/**
	 * Count down the latch to signal the waiting side that the close has completed.
	 */
	public void countDown() {
		latch.countDown();
	}

}
