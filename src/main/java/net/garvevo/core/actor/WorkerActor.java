package net.garvevo.core.actor;

import net.garvevo.core.ActorId;
import net.garvevo.core.Config;

/**
 * Gives us a marker so that we know this actor is capable of distributing work.
 * It may also optimize the number of actors that are created for a single actor group.
 * 
 *
 */
public abstract class WorkerActor extends AbstractActor {

	/**
	 * Adds nothing beyond the marker, and construction passes straight to AbstractActor.
	 */
	public WorkerActor(Config config, ActorId actorId) {
		super(config,actorId);
	}


}
