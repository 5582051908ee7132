package net.garvevo.core;

/**
 * One hop of a message: the actor it goes to and the verb that actor is asked to perform.
 */
public class Route {
	private ActorId target;
	private Verb verb;

	/**
	 * @return the actor this hop goes to
	 */
	public ActorId getTarget() {
		return target;
	}

	/**
	 * @param target the actor this hop goes to
	 */
	public void setTarget(ActorId target) {
		this.target = target;
	}

	/**
	 * @return the verb asked of the target
	 */
	public Verb getVerb() {
		return verb;
	}

	/**
	 * @param verb the verb asked of the target
	 */
	public void setVerb(Verb verb) {
		this.verb = verb;
	}

	@Override
	public String toString() {
		return verb + " to " + target;
	}
}
