package net.garvevo.core;

/**
 * This factory interface lets the caller create an Actor on demand.
 */
public interface ActorFactory {

	/**
	 * Builds the Actor identified by actorId when the caller needs one.
	 */
	public Actor createActor(ActorId actorId);
}
