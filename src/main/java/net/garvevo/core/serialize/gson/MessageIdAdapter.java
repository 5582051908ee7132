/*
 * Lets Gson build MessageId values, which are typed by an interface, as DefaultMessageId objects.
 * createInstance supplies an empty one when Gson needs an instance, and deserialize reads
 * timestamp as an ISO-8601 string through Instant.parse and unique as an int.
 */
package net.garvevo.core.serialize.gson;

import com.google.gson.InstanceCreator;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.time.Instant;

import net.garvevo.core.MessageId;
import net.garvevo.core.message.DefaultMessageId;

public class MessageIdAdapter implements InstanceCreator<MessageId>, JsonDeserializer<MessageId> {

	@Override
	public MessageId createInstance(Type type) {
		return new DefaultMessageId();
	}

	@Override
	public MessageId deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		JsonObject root = json.getAsJsonObject();
		JsonElement timestamp = root.get("timestamp");
		JsonElement unique = root.get("unique");
		return new DefaultMessageId(Instant.parse(timestamp.getAsString()),unique.getAsInt());
	}

}
