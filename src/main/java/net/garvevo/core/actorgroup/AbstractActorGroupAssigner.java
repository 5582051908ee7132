/*
 * Base for actor-group assigners: keeps the Config and copies its actorGroups count once, at
 * construction, into maxActorGroups for subclasses.
 */
package net.garvevo.core.actorgroup;

import net.garvevo.core.ActorGroupAssigner;
import net.garvevo.core.Config;

public abstract class AbstractActorGroupAssigner implements ActorGroupAssigner {
	private Config config;
	protected int maxActorGroups;

	public AbstractActorGroupAssigner(Config config) {
		super();
		this.config = config;
		this.maxActorGroups = config.getActorGroups();
	}

	public Config getConfig() {
		return config;
	}
}
