package net.garvevo.core.actorgroup;

import net.garvevo.core.Config;

/**
 * The purpose of this simple implementation is to put all actors in the same actorGroup.
 * A fairly extreme use for this class would be to encourage all actors to run in a single thread 
 * so you could debug collaboration issues.
 */
public class FixedActorGroupAssigner extends AbstractActorGroupAssigner {
	private int groupNumber;
	
	public FixedActorGroupAssigner(Config config, int groupNumber) {
		super(config);
		this.groupNumber = groupNumber;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName();
	}
	
	/**
	 * We could be working with a HostActor, if so assign a actorGroup on the host
	 */
	@Override
	public int assign(String actorType, String actorName) {
		// Host-bound types ignore groupNumber and get the negated host number, so host 3 yields
		// -3. The actorName never affects the result.
		if (getConfig().getActorMetadata(actorType).isHostBound())
			return -getConfig().getHostNumber();
		return groupNumber;
	}

}
