package net.garvevo.core;

/**
 * This interface assigns actors to actor groups.
 * Each actor group is served by a designated server (although serving might be quick)
 */
public interface ActorGroupAssigner {
	/**
	 * Returns the actor group number that should serve the named actor.
	 */
	public int assign(String actorType, String actorName);
}
