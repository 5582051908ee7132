package net.garvevo.core.jug;

import net.garvevo.core.ActorId;
import net.garvevo.core.Jug;

/**
 * Jug reporting that an actor has stopped.
 * 
 *
 */
public class StoppedActor implements Jug {
	private ActorId actorId;
	/**
	 * Carries only the id of the actor that stopped.
	 */
	public StoppedActor(ActorId actorId) {
		this.actorId = actorId;
	}
	public ActorId getActorId() {
		return actorId;
	}

}
