package net.garvevo.core.actor;

import net.garvevo.core.ActorId;
import net.garvevo.core.Config;
import net.garvevo.core.Stage;

/**
 * Manages a journal of what is going on but especially regarding the verbs that
 * we received.
 * 
 * Simple case, we just forward the message on to its next route.
 * 
 */
public class JournalWriter extends AbstractActor {

	public JournalWriter(Config config, ActorId actorId) {
		super(config, actorId);
	}

	@Override
	public Stage processMessage() {
		// Nothing is written to a journal here; the message just goes on to its next route.
		return nextRoute();
	}
}
