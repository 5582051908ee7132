package net.garvevo.core.serialize.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.time.Instant;
import java.util.Map;

import net.garvevo.core.ActorId;
import net.garvevo.core.Config;
import net.garvevo.core.Message;
import net.garvevo.core.MessageId;
import net.garvevo.core.Route;
import net.garvevo.core.Serializer;
import net.garvevo.core.config.ActorMetadata;
import net.garvevo.core.serialize.SerializerFactory;
import net.garvevo.core.util.Pool;
import net.garvevo.core.util.PoolItemFactory;

/**
 * Creates GSON-based serializers. The GSON instances used by those serializers
 * are kept in a pool shared by all serializers from this factory.
 */

public class GsonSerializerFactory implements SerializerFactory , PoolItemFactory<Gson> {
	private Config config;
	protected Class<? extends Message> messageClass;
	protected GsonBuilder builder;
	protected Pool<Gson> pool;
	

	/**
	 * Constructor
	 * @param config
	 */
	public GsonSerializerFactory(Config config) {
		this.config = config;
		this.messageClass = config.createMessage().getClass();
		Type mapType = new TypeToken<Map<String, Object>>(){}.getType();
		builder = new GsonBuilder()
				.setPrettyPrinting()
				.registerTypeAdapter(Instant.class, new InstantTypeAdapter())
				.registerTypeAdapter(MessageId.class, new MessageIdAdapter())
				.registerTypeAdapter(Route.class, new RouteAdapter())
				.registerTypeAdapter(ActorId.class, new ActorIdAdapter())
				.registerTypeAdapter(mapType, new MapAdapter());
		pool = new Pool<>(10,this);
	}
	
	public GsonBuilder getBuilderFor(ActorId actorId) {
		// Just return the GSON builder for the module
		return builder;
	}

	@Override
	public Gson createItem() {
		// Each pooled Gson comes from the one builder, so changes made through getBuilderFor reach
		// the instances created after them.
		return builder.create();
	}

	@Override
	public Serializer create(ActorId actorId) {
		String actorType = actorId.getType();
		ActorMetadata actorMetadata = config.getActorMetadata(actorType);
		return new GsonSerializer(this,actorId, actorMetadata);
	}

	public Config getConfig() {
		return config;
	}

	public Class<? extends Message> getMessageClass() {
		return messageClass;
	}

}
