/*
 * Writes each map entry as an object that holds the value's runtime class name and its JSON.
 * Reading loads that class and deserializes the value as it, so a value written as an Integer
 * comes back as an Integer rather than as Gson's default number type. Each read returns a new
 * HashMap.
 */
package net.garvevo.core.serialize.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * A Map of String to Object that keeps the class of each value, so each value comes back as the
 * same type.
 */
public class MapAdapter implements JsonSerializer<Map<String,Object>>, JsonDeserializer<Map<String,Object>> {

	@Override
	public JsonElement serialize(Map<String,Object> map, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject obj = new JsonObject();
		for (Map.Entry<String,Object> entry : map.entrySet()) {
			JsonObject value = new JsonObject();
			// For example, key "count" holding 3 becomes "count": {"class": "java.lang.Integer",
			// "value": 3}.
			value.addProperty("class", entry.getValue().getClass().getName());
			value.add("value", context.serialize(entry.getValue()));
			obj.add(entry.getKey(), value);
		}
		return obj;
	}

	@Override
	public Map<String,Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		Map<String,Object> map = new HashMap<>();
		for (Map.Entry<String,JsonElement> entry : json.getAsJsonObject().entrySet()) {
			JsonObject value = entry.getValue().getAsJsonObject();
			try {
				// A class name that cannot be loaded becomes a JsonParseException naming the key.
				map.put(entry.getKey(), context.deserialize(value.get("value"), Class.forName(value.get("class").getAsString())));
			} catch (ClassNotFoundException e) {
				throw new JsonParseException("Unknown class for map entry " + entry.getKey(), e);
			}
		}
		return map;
	}

}
