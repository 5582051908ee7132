package net.garvevo.core.actorgroup;

import net.garvevo.core.ActorGroupAssigner;
import net.garvevo.core.Config;

/**
 * This lets one have actors without having to assign them to a logical group.
 * They are assigned to a default actor group.
 *
 */
public class DefaultActorGroupAssigner extends AbstractActorGroupAssigner implements ActorGroupAssigner  {


	/**
	 * Adds no setup of its own; the config goes straight to the parent.
	 */
	public DefaultActorGroupAssigner(Config config) {
		super(config);
	}

	/**
	 * Host-bound types go to the host's own group; other actors are spread over the groups by name.
	 */
	@Override
	public int assign(String actorType, String actorName) {
		if (getConfig().getActorMetadata(actorType).isHostBound())
			return -getConfig().getHostNumber();
		return 1 + Math.floorMod(actorName.hashCode(), maxActorGroups);
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName();
	}

}
