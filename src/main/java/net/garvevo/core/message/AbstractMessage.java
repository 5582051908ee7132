package net.garvevo.core.message;

import net.garvevo.core.ActorId;

/**
 * Base of the messages addressed to one target actor.
 */
public abstract class AbstractMessage {
	private ActorId target;

	public AbstractMessage(ActorId target) {
		this.target = target;
	}

	/**
	 * @return the actor this message is addressed to
	 */
	public ActorId getTargetActorId() {
		return target;
	}
}
