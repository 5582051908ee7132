package net.garvevo.core.message;

import net.garvevo.core.ActorId;

/**
 * A message that lets an actor clean up before being kicked out.
 * For example, it may need to send a last message to other related actors.
 *
 */
public class DeleteActorMessage  extends LifecycleMessage {

	/**
	 * Extends LifecycleMessage so it falls into the lifecycle message classification.
	 */
	public DeleteActorMessage(ActorId target) {
		super(target);
	}

}
