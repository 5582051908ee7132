package net.garvevo.core.actor;

import net.garvevo.core.ActorId;
import net.garvevo.core.Config;
import net.garvevo.core.Stage;

/**
 * Send messages to other host (s).
 * Currently the message is simply passed on to its next route.
 * 
 */
public class ActorGroupSender extends AbstractActor {

	public ActorGroupSender(Config config, ActorId actorId) {
		super(config,actorId);
	}

	@Override
	public Stage processMessage() {
		// Forwards to the message's next route. Nothing else is done here.
		return nextRoute();
	}
	
}
