/*
 * Converts a Route to and from JSON of the form
 * {"route":{"target":...,"verb":...,"verbType":...}}, storing the target as its ActorId string and
 * the verb by name and class name. Reading reverses this: the target goes through
 * ActorId.createFromString, so its toString form must round-trip, and the verb is recovered
 * reflectively from its class.
 */
package net.garvevo.core.serialize.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

import net.garvevo.core.ActorId;
import net.garvevo.core.Route;
import net.garvevo.core.Verb;

public class RouteAdapter implements JsonSerializer<Route>, JsonDeserializer<Route> {

	@Override
	public JsonElement serialize(Route route, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject obj = new JsonObject();
		JsonObject top = new JsonObject();
		top.addProperty("target", route.getTarget().toString());
		// Deserialization looks the verb up as a public static field with this name, so the verb's
		// toString must equal that field name, as an enum constant's default toString does.
		top.addProperty("verb", route.getVerb().toString());
		top.addProperty("verbType", route.getVerb().getClass().getName());
		obj.add("route", top);
		return obj;
	}

	@Override
	public Route deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {

		JsonObject root = json.getAsJsonObject();
		JsonObject route = root.get("route").getAsJsonObject();
		JsonElement target = route.get("target");
		JsonElement verb = route.get("verb");
		JsonElement verbType = route.get("verbType");
		// The verb is resolved as a public static field of the named verb class
		Class<?> c = null;
		try {
			c = Class.forName(verbType.getAsString());
			Field verbField = c.getField(verb.getAsString());
			Verb v = (Verb)verbField.get(null);
			ActorId actorId = ActorId.createFromString(target.getAsString());
			Route finishedRoute = new Route();
			finishedRoute.setTarget(actorId);
			finishedRoute.setVerb(v);
			return finishedRoute;
		} catch (Exception e) {
			// Any failure, such as an unknown class name, a missing field or a value that is not a
			// Verb, surfaces as this RuntimeException.
			throw new RuntimeException("Error deserializing route",e);
		}
	}

}
