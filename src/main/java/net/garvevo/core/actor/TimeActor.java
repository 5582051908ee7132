package net.garvevo.core.actor;

import java.io.IOException;

import net.garvevo.core.ActorId;
import net.garvevo.core.Config;

/**
 * This actor is bound to the host and is a good example of how to use this class.
 * There should actually be NO CODE here!!
 * All the code created should be in the Scheduler and ActorGroupScheduler
 * 
 *
 */
public class TimeActor extends AbstractActor implements HostBound {

	public TimeActor(Config config, ActorId actorId) {
		super(config, actorId);
	}

	/**
	 * Holds nothing to release, but HostBound requires close, which ActorEntry calls on
	 * CloseHostBoundActor.
	 */
	@Override
	public void close() throws IOException {
	}

}
