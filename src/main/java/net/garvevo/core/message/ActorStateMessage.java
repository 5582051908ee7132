package net.garvevo.core.message;

import net.garvevo.core.ActorId;

/**
 * A message to an actor which requests the actor's current Snapshot which should include the current
 * internal state of the Actor.
 *
 */
public class ActorStateMessage  extends AbstractMessage {

	/**
	 * Not a LifecycleMessage, so it is not classed with lifecycle handling.
	 */
	public ActorStateMessage(ActorId target) {
		super(target);
	}

}
