/*
 * Stores actor save fields and messages in binary form with Kryo instances borrowed from the
 * KryoSerializerFactory pool. Actor state is packed into an ActorSave holding the actor id and a
 * map of non-null save-field values, written with writeObject and read back with readObject
 * against the same class. Each Kryo goes back to the pool in a finally block, and any failure is
 * rethrown as a RuntimeException naming the operation.
 */
package net.garvevo.core.serialize.kryo;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.ByteBufferOutput;
import com.esotericsoftware.kryo.io.Input;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.garvevo.core.Actor;
import net.garvevo.core.ActorId;
import net.garvevo.core.Message;
import net.garvevo.core.Serializer;
import net.garvevo.core.config.ActorMetadata;

public class KryoSerializer implements Serializer {
	protected KryoSerializerFactory factory;
	protected ActorMetadata actorMetadata;
	protected ActorId actorId;
	
	
	public KryoSerializer(KryoSerializerFactory factory, ActorId actorId, ActorMetadata actorMetadata) {
		super();
		this.factory = factory;
		this.actorMetadata = actorMetadata;
		this.actorId = actorId;
	}

	@Override
	public byte[] serialize(Actor actor) {
		Kryo kryo = null;
		try {
			kryo = factory.pool.acquireItem();
			Map<String,Object> fieldValues = new HashMap<>();
			// Unlike the Gson version there is no early return for an empty save-field set, so an
			// actor without save fields still produces bytes for an ActorSave with an empty map.
			for (Map.Entry<String,Field> entry : actorMetadata.getSaveFields().entrySet()) {
				Object value = entry.getValue().get(actor);
				// Don't bother saving null values, but do save things like: 0, false, and empty lists
				if (value!=null) {
					fieldValues.put(entry.getKey(), value);
				}
			}
			ActorSave as = new ActorSave(actor.getActorId(),fieldValues);
			// Starts with a 100-byte buffer; the -1 maximum lets Kryo grow it without limit, and
			// toBytes copies out only the bytes written.
			ByteBufferOutput output = new ByteBufferOutput(100, -1);
			kryo.writeObject(output, as);
			return output.toBytes();
		} catch (Exception e) {
			throw new RuntimeException("Error Serializing actor " + actor.getActorId().toString(),e);
		} finally {
			try {
				factory.pool.returnItem(kryo);
			} catch (InterruptedException e) {}
		}
	}

	@Override
	public void deserialize(byte[] source, Actor actor) {
		String actorType = actor.getActorId().getType();
		Kryo kryo = null;
		try {
			kryo = factory.pool.acquireItem();
			Input input = new Input(source);
			// ActorSave has no no-argument constructor, so creating it here relies on the
			// factory's Objenesis fallback instantiator strategy.
			ActorSave as = kryo.readObject(input, ActorSave.class);
			// Every save field is assigned, so a field that was null at save time, and therefore
			// absent from the map, is set to null again.
			for (Map.Entry<String,Field> entry : factory.getConfig().getActorMetadata(actorType).getSaveFields().entrySet()) {
				Field field = entry.getValue();
				Object value = as.fields.get(entry.getKey());
				field.set(actor, value);
			}
		} catch (Exception e) {
			throw new RuntimeException("Error Deserializing actor " + actor.getActorId().toString(),e);
		} finally {
			try {
				factory.pool.returnItem(kryo);
			} catch (InterruptedException e) {}
		}
	}
	
	/**
	 * writeObject and readObject are given this type explicitly, so ActorSave itself needs no
	 * registration; the ActorId and HashMap inside it use the factory's registered ids.
	 */
	public static class ActorSave {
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
		return null;
	}

	@Override
	public Object deserializeField(byte[] source, Class<?> fieldClass) {
		return null;
	}

	@Override
	public byte[] serialize(Message message) {
		Kryo kryo = null;
		try {
			kryo = factory.pool.acquireItem();
			// Messages start from a larger 1000-byte buffer, still without an upper limit.
			ByteBufferOutput output = new ByteBufferOutput(1000, -1);
			kryo.writeObject(output, message);
			return output.toBytes();
		} catch (Exception e) {
			throw new RuntimeException("Error Serializing message ",e);
		} finally {
			try {
				factory.pool.returnItem(kryo);
			} catch (InterruptedException e) {}
		}
	}

	@Override
	public Message deserialize(byte[] source) {
		Kryo kryo = null;
		try {
			kryo = factory.pool.acquireItem();
			// Reads as the class of the config's sample message, the same class the factory
			// registers with id 205.
			return kryo.readObject(new Input(source), factory.getMessageClass());
		} catch (Exception e) {
			throw new RuntimeException("Error Deserializing message",e);
		} finally {
			try {
				factory.pool.returnItem(kryo);
			} catch (InterruptedException e) {}
		}
	}
}
