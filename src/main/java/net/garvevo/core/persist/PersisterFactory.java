package net.garvevo.core.persist;

import java.io.Closeable;

import net.garvevo.core.ActorId;
import net.garvevo.core.Persister;

/**
 * Creates the persisters that actors save their state through.
 */
public interface PersisterFactory extends Closeable {

	/**
	 * Create a persister for the given actor
	 * @param actorId
	 * @return
	 */
	Persister create(ActorId actorId);

	/**
	 * Release the store; called once the host has closed its actor groups.
	 */
	@Override
	void close();
}
