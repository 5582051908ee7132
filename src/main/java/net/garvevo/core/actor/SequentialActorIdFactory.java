package net.garvevo.core.actor;

import java.util.concurrent.atomic.AtomicLong;

import net.garvevo.core.ActorId;
import net.garvevo.core.ActorIdFactory;
import net.garvevo.core.Config;

/**
 * The actor id factory used by default.
 * Names an actor by the next number of its own sequence, unless the caller names it.
 */
public class SequentialActorIdFactory	implements ActorIdFactory {
	private Config config;
	private AtomicLong sequence = new AtomicLong();

	public SequentialActorIdFactory(Config config) {
		this.config = config;
	}

	/**
	 * Builds an ActorId from "type" (named by the sequence) or "type:name".
	 * The actor group comes from the config's ActorGroupAssigner.
	 */
	@Override
	public ActorId create(String id) {
		String[] parts = id.split(":", 2);
		String name = parts.length > 1 ? parts[1] : Long.toString(sequence.incrementAndGet());
		return new ActorId(parts[0], name, config.getActorGroupAssigner().assign(parts[0], name));
	}

	@Override
	public String toString() {
		// Prints only the simple class name, identical for every instance.
		return this.getClass().getSimpleName();
	}
}
