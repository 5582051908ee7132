/*
 * Lets Gson write an Instant as one JSON string and parse it back to the same instant, because
 * Instant.toString and Instant.parse share the ISO-8601 form.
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
import java.time.Instant;

/**
 * An Instant as its ISO-8601 string.
 */
public class InstantTypeAdapter implements JsonSerializer<Instant>, JsonDeserializer<Instant> {

	@Override
	public JsonElement serialize(Instant instant, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(instant.toString());
	}

	@Override
	public Instant deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		// Text not in that form makes Instant.parse throw a DateTimeParseException rather than a
		// JsonParseException.
		return Instant.parse(json.getAsString());
	}

}
