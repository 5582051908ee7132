package net.garvevo.core.actor;

import net.garvevo.core.Message;
import net.garvevo.core.Stage;

/**
 * A stage without a message in it.
 * To ensure the stage can't be modified, we don't allow
 * adding a message to it.
 */
public class EmptyStage extends Stage {

	@Override
	public Message add(Message message) {
		// Every add throws, so an empty stage never gains a message.
		throw new RuntimeException("Can't add a message to an EmptyStage");
	}

}
