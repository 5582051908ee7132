/*
 * Lets Gson write an ActorId as a single JSON string in its type:name:group form, and read it back
 * through ActorId.createFromString.
 */
package net.garvevo.core.serialize.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import net.garvevo.core.ActorId;

/**
 * An ActorId as its string form.
 */
public class ActorIdAdapter implements JsonSerializer<ActorId>, JsonDeserializer<ActorId> {

	@Override
	public JsonElement serialize(ActorId actorId, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(actorId.toString());
	}

	@Override
	public ActorId deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		// A string without exactly three parts, or with a non-integer group, makes
		// createFromString throw a RuntimeException rather than a JsonParseException.
		return ActorId.createFromString(json.getAsString());
	}

}
