/*
 * Carries a failure report for an actor: its ActorId, the message bytes that could not be
 * processed and the exception that was raised.
 */
package net.garvevo.core.jug;

import net.garvevo.core.ActorId;
import net.garvevo.core.Jug;

/**
 * Problem message: something could not be processed.
 * 
 */
public class ErrorMessage implements Jug {
	private ActorId actorId;
	private byte[] message;
	private Throwable e;

	public ErrorMessage(ActorId actorId, byte[] message, Throwable e) {
		this.actorId = actorId;
		this.message = message;
		this.e = e;
	}
	public Throwable getException() {
		return e;
	}
	public ActorId getActorId() {
		return actorId;
	}
	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getMessage() {
		return message;
	}

}
