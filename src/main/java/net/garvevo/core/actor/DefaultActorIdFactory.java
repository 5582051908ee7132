package net.garvevo.core.actor;

import net.garvevo.core.ActorIdFactory;

/**
 * The actor id factory used by default.
 */
public class DefaultActorIdFactory	implements ActorIdFactory {

	@Override
	public String toString() {
		// Prints only the simple class name, identical for every instance.
		return this.getClass().getSimpleName();
	}
}
