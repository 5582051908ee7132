package net.garvevo.core.config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.garvevo.core.Actor;
import net.garvevo.core.ActorId;
import net.garvevo.core.Config;
import net.garvevo.core.actor.HostBound;
import net.garvevo.core.annotation.Handler;
import net.garvevo.core.annotation.Save;

/**
 * What the kernel knows about one actor type: its class, how to create it, the fields it saves
 * and the handlers of its verbs.
 */
public class ActorMetadata {
	private Class<? extends Actor> actorClass;
	private BiFunction<Config,ActorId,Actor> factory;
	private Map<String,Field> saveFields = new HashMap<>();
	private Map<String,Method> handlers = new HashMap<>();

	/**
	 * Collects the @Save fields and @Handler methods of the class and its superclasses.
	 * @param actorClass
	 * @param factory creates the actor; null to use the class's (Config, ActorId) constructor
	 */
	public ActorMetadata(Class<? extends Actor> actorClass, BiFunction<Config,ActorId,Actor> factory) {
		this.actorClass = actorClass;
		this.factory = factory;
		for (Class<?> c = actorClass; c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				Save save = field.getAnnotation(Save.class);
				if (save != null) {
					field.setAccessible(true);
					saveFields.putIfAbsent(save.name(), field);
				}
			}
			for (Method method : c.getDeclaredMethods()) {
				Handler handler = method.getAnnotation(Handler.class);
				if (handler != null) {
					method.setAccessible(true);
					handlers.putIfAbsent(handler.verb(), method);
				}
			}
		}
	}

	public Class<? extends Actor> getActorClass() {
		return actorClass;
	}

	/**
	 * @return true when the actor type is bound to its host
	 */
	public boolean isHostBound() {
		return HostBound.class.isAssignableFrom(actorClass);
	}

	/**
	 * Create an actor of this type, through the factory when one was given.
	 */
	public Actor createActor(Config config, ActorId actorId) {
		if (factory != null) {
			return factory.apply(config, actorId);
		}
		try {
			return actorClass.getConstructor(Config.class, ActorId.class).newInstance(config, actorId);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Unable to create actor " + actorId, e);
		}
	}

	/**
	 * @return the @Save fields, accessible, keyed by their saved name
	 */
	public Map<String,Field> getSaveFields() {
		return saveFields;
	}

	/**
	 * @return the method annotated @Handler for the verb, or null
	 */
	public Method getHandler(String verb) {
		return handlers.get(verb);
	}
}
