package net.garvevo.core.message;

import net.garvevo.core.ActorId;

/**
 * A LifecycleMessage is a special kind of message that affects the very operation of an Actor.
 * This parent class exists so we can classify these message kinds and perform specific handling.
 *
 */
public class LifecycleMessage extends AbstractMessage {

	/**
	 * Not abstract, so a plain lifecycle message can be created directly.
	 */
	public LifecycleMessage(ActorId target) {
		super(target);
	}

}
