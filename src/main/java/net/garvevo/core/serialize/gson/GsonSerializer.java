/*
 * Turns actor state and messages into pretty-printed JSON bytes and back, using Gson instances
 * borrowed from the pool owned by the GsonSerializerFactory that created it. Actor state goes
 * through an ActorSave wrapper holding the actor id and a map from save-field names to values,
 * found through ActorMetadata reflection. Single field values and messages are converted directly.
 * Every method borrows a Gson, does its conversion, and hands the Gson back in a finally block,
 * wrapping any failure in a RuntimeException.
 */
package net.garvevo.core.serialize.gson;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.garvevo.core.Actor;
import net.garvevo.core.ActorId;
import net.garvevo.core.Message;
import net.garvevo.core.Serializer;
import net.garvevo.core.config.ActorMetadata;

public class GsonSerializer implements Serializer {
	protected GsonSerializerFactory factory;
	protected ActorMetadata actorMetadata;
	protected ActorId actorId;
	
	public GsonSerializer(GsonSerializerFactory factory, ActorId actorId, ActorMetadata actorMetadata) {
		super();
		this.factory = factory;
		this.actorMetadata = actorMetadata;
		this.actorId = actorId;
	}

	/**
	 * Helper class for encapsulating the actor fields we want to save/restore
	 *
	 */
	public static class ActorSave {
		/**
		 * Gson reads these fields rather than the getters, so the saved JSON object carries the
		 * keys actorId and fields, with actorId written by the factory's ActorIdAdapter.
		 */
		ActorId actorId;
		Map<String,Object> fields;
		public ActorSave(ActorId actorId, Map<String, Object> fieldValues) {
			super();
			this.actorId = actorId;
			this.fields = fieldValues;
		}
		public ActorId getActorId() {
			return actorId;
		}
		public Map<String, Object> getFieldValues() {
			return fields;
		}
	}

	@Override
	public byte[] serializeField(Object fieldValue) {
		Gson gson = null;
		try {
			// The finally block hands this instance back to the pool whether or not toJson throws.
			gson = factory.pool.acquireItem();
			String json = gson.toJson(fieldValue);
			return json.getBytes();
		} catch (Exception e) {
			throw new RuntimeException("Error Serializing",e);
		} finally {
			try {
				factory.pool.returnItem(gson);
			} catch (InterruptedException e) {}
		}
	}

	@Override
	public Object deserializeField(byte[] source,Class<?> fieldClass) {
		Gson gson = null;
		try {
			gson = factory.pool.acquireItem();
			// Decodes with the platform default charset, the same one getBytes uses in
			// serializeField.
			return gson.fromJson(new String(source),fieldClass);
		} catch (Exception e) {
			throw new RuntimeException("Error deserializing field",e);
		} finally {
			try {
				factory.pool.returnItem(gson);
			} catch (InterruptedException e) {}
		}
		
	}

	@Override
	public byte[] serialize(Actor actor) {
		// An actor type with no save fields yields null instead of bytes, so callers must accept a
		// null result here.
		if (actorMetadata.getSaveFields().isEmpty()) {
			return null;
		}
		// Record all the fields we want to save elsewhere
		Gson gson = null;
		try {
			gson = factory.pool.acquireItem();
			Map<String,Object> fieldValues = new HashMap<>();
			for (Map.Entry<String,Field> entry : actorMetadata.getSaveFields().entrySet()) {
				Object value = entry.getValue().get(actor);
				// Don't bother saving null values, but do save things like: 0, false, and empty lists
				if (value!=null) {
					fieldValues.put(entry.getKey(), value);
				}
			}
			ActorSave as = new ActorSave(actor.getActorId(),fieldValues);
			String json = gson.toJson(as);
			return json.getBytes();
		} catch (Exception e) {
			throw new RuntimeException("Error Serializing actor " + actor.getActorId().toString(),e);
		} finally {
			try {
				factory.pool.returnItem(gson);
			} catch (InterruptedException e) {}
		}
	}

	@Override
	public void deserialize(byte[] source, Actor actor) {
		Gson gson = null;
		String actorType = actor.getActorId().getType();
		try {
			gson = factory.pool.acquireItem();
			ActorSave as = gson.fromJson(new String(source), ActorSave.class);
			// Metadata is looked up again by the actor's type instead of using the stored
			// actorMetadata. Every save field is assigned, so a field absent from the JSON because
			// it was null when saved is set back to null. Example: if fields holds only count=3,
			// count becomes 3 and every other save field becomes null.
			for (Map.Entry<String,Field> entry : factory.getConfig().getActorMetadata(actorType).getSaveFields().entrySet()) {
				Field field = entry.getValue();
				Object value = as.fields.get(entry.getKey());
				field.set(actor, value);
			}
		} catch (Exception e) {
			throw new RuntimeException("Error Deserializing actor " + actor.getActorId().toString(),e);
		} finally {
			try {
				factory.pool.returnItem(gson);
			} catch (InterruptedException e) {}
		}

	}
		
	@Override
	public byte[] serialize(Message message) {
		Gson gson = null;
		try {
			gson = factory.pool.acquireItem();
			String json = gson.toJson(message);
			return json.getBytes();
		} catch (Exception e) {
			throw new RuntimeException("Error Serializing message",e);
		} finally {
			try {
				factory.pool.returnItem(gson);
			} catch (InterruptedException e) {}
		}
	}

	@Override
	public Message deserialize(byte[] source) {
		Gson gson = null;
		try {
			gson = factory.pool.acquireItem();
			// The target class is the class of the config's sample message, fixed when the factory
			// was built.
			return gson.fromJson(new String(source), factory.getMessageClass());
		} catch (Exception e) {
			throw new RuntimeException("Error Deserializing message",e);
		} finally {
			try {
				factory.pool.returnItem(gson);
			} catch (InterruptedException e) {}
		}
	}

}
