package net.garvevo.core.jug;

import net.garvevo.core.ActorId;
import net.garvevo.core.Config;
import net.garvevo.core.Jug;
import net.garvevo.core.Message;
import net.garvevo.core.message.DefaultMessage;

/**
 * A message in serialized form on its way to its next target.
 *
 */
public class NormalMessage implements Jug {
	private ActorId actorId;
	private byte[] message;

	/**
	 * Validate the message (when it is a DefaultMessage) and serialize it with the serializer of
	 * its next target.
	 * @param config
	 * @param message
	 */
	public NormalMessage(Config config, Message message) {
		if (message instanceof DefaultMessage dm) {
			dm.validateMessage(config);
		}
		this.actorId = message.getNextActorId();
		this.message = config.getSerializerFactory().create(actorId).serialize(message);
	}

	/**
	 * @return the actor this message goes to
	 */
	public ActorId getActorId() {
		return actorId;
	}

	/**
	 * @return the serialized message
	 */
	public byte[] getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "NormalMessage to " + actorId;
	}
}
