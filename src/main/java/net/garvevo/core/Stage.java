package net.garvevo.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages an actor sends out after processing one message, in the order they were added.
 */
public class Stage {
	private List<Message> messages = new ArrayList<>();

	/**
	 * Append a message to the stage
	 * @param message
	 * @return the message added
	 */
	public Message add(Message message) {
		messages.add(message);
		return message;
	}

	/**
	 * @return the messages of this stage, in order
	 */
	public List<Message> getMessages() {
		return messages;
	}
}
