package net.garvevo.core.actor;

import net.garvevo.core.ActorId;
import net.garvevo.core.Config;
import net.garvevo.core.Stage;

/**
 * A worker actor that passes the message on to its next route
 * 
 *
 */
public class Sleeper extends WorkerActor {

	public Sleeper(Config config, ActorId actorId) {
		super(config,actorId);
	}
	

	@Override
	public Stage processMessage() {
		// Forwards to the message's next route, adding no delay of its own.
		return nextRoute();
	}

}
