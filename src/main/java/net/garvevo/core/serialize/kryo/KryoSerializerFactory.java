/*
 * Creates Kryo-based serializers and builds the Kryo instances they share, acting as the item
 * factory for its own pool. Each pooled Kryo is configured identically in createItem, so bytes
 * written through one instance can be read through any other.
 */
package net.garvevo.core.serialize.kryo;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.util.DefaultInstantiatorStrategy;

import org.objenesis.strategy.StdInstantiatorStrategy;

import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedList;

import net.garvevo.core.ActorId;
import net.garvevo.core.Config;
import net.garvevo.core.Message;
import net.garvevo.core.Route;
import net.garvevo.core.Serializer;
import net.garvevo.core.config.ActorMetadata;
import net.garvevo.core.serialize.SerializerFactory;
import net.garvevo.core.util.Pool;
import net.garvevo.core.util.PoolItemFactory;

public class KryoSerializerFactory implements SerializerFactory, PoolItemFactory<Kryo> {
	private Config config;
	protected Class<? extends Message> messageClass;
	protected Pool<Kryo> pool;
	
	public KryoSerializerFactory(Config config) {
		super();
		this.config = config;
		// Builds one sample message only to learn the concrete message class used when
		// deserializing messages.
		this.messageClass = config.createMessage().getClass();
		pool = new Pool<>(10,this);
	}

	@Override
	public Kryo createItem() {
		// A sample message tells us which message and message id classes to register
		Message sampleMessage = config.createMessage();
		Kryo kryo = new Kryo();
		// Unregistered classes are still accepted; Kryo then writes their class names in place of
		// short ids.
		kryo.setRegistrationRequired(false);
		// Tries a no-argument constructor first and falls back to Objenesis, which allows classes
		// such as ActorSave that have only constructors with arguments.
		kryo.setInstantiatorStrategy(new DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
		// Fixed ids keep every pooled instance in agreement; changing or reusing an id makes
		// previously written bytes decode as a different class.
		kryo.register(Instant.class, 101);
		kryo.register(HashMap.class, 102);
		kryo.register(LinkedList.class, 103);
		kryo.register(ActorId.class, 202);
		// The message and message id classes come from a fresh sample message each time an
		// instance is created.
		kryo.register(sampleMessage.getClass(), 205);
		kryo.register(sampleMessage.getMessageId().getClass(), 206);
		kryo.register(Route.class, 207);
		return kryo;
	}

	@Override
	public Serializer create(ActorId actorId) {
		String actorType = actorId.getType();
		ActorMetadata actorMetadata = config.getActorMetadata(actorType);
		return new KryoSerializer(this,actorId, actorMetadata);
	}
	public Config getConfig() {
		return config;
	}
	public Class<? extends Message> getMessageClass() {
		return messageClass;
	}

}
