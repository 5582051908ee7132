/*
 * Concrete ActorGroup that adds nothing; config and group number pass straight to
 * AbstractActorGroup.
 */
package net.garvevo.core.actorgroup;

import net.garvevo.core.ActorGroup;
import net.garvevo.core.Config;

public class DefaultActorGroup extends AbstractActorGroup implements ActorGroup {

	public DefaultActorGroup(Config config, int actorGroupNumber) {
		super(config,actorGroupNumber);
	}

}
