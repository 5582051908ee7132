package net.garvevo.core.message;

import net.garvevo.core.ActorId;

/**
 * A lifecycle message telling an actor to start.
 *
 */
public class ActorStartMessage extends LifecycleMessage {

	/**
	 * The target actor id is passed unchanged to the lifecycle parent.
	 */
	public ActorStartMessage(ActorId target) {
		super(target);
	}

}
