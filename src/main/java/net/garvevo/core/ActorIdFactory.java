/*
 * Declares a single create method that turns a string into an ActorId.
 */
package net.garvevo.core;

public interface ActorIdFactory {
	public ActorId create(String id);
}
