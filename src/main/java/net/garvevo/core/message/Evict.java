package net.garvevo.core.message;

import net.garvevo.core.ActorId;

/**
 * A Lifecycle message requesting that an actor be evicted.
 *
 */
public class Evict extends LifecycleMessage {

	/**
	 * Only passes the target id to the LifecycleMessage constructor.
	 */
	public Evict(ActorId target) {
		super(target);
	}

}
