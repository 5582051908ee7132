package net.garvevo.core.serialize;

import net.garvevo.core.ActorId;
import net.garvevo.core.Serializer;

/**
 * Create instances of serializers.
 */

public interface SerializerFactory {
	
	/**
	 * Create a serializer for the given ActorId, which can be used to serialize and deserialize
	 * actor fields. This same "family" of serializers will also serialize and deserialize messages.
	 * @param actorId
	 * @return
	 */
	Serializer create(ActorId actorId);

}
