package net.garvevo.core;

import net.garvevo.core.jug.NormalMessage;

/**
 * This class manages the actors (not the actor groups).
 * This is mostly used by the Scheduler to create and destroy Actors.
 * The Main routine essentially manages the Actor Groups.
 * 
 * The Actors manage the code for processing message in their own process methods. 
 * The basic actor class defines a set of simple verbs so that messages can be created uniformly.
 * 
 */
public interface Actor {

	/**
	 * Process the message queued to this actor
	 * @return a stage, if any, created by this actor.
	 */
	public Stage processMessage();
	
	/**
	 * Add a new message to the end of the stage.
	 * The stage is postprocessed. If not successful, the stage will not be added.
	 * @param message
	 */
	public void send(Message message);
	
	/**
	 * Tell the actor to restore itself
	 */
	public void restore();
	
	/**
	 * Tell the actor to save itself
	 */
	public void save();
	
	/**
	 * Notify the actor that the thread is about to be discarded
	 */
	public void exitingThread();
	
	/**
	 * Call the actor's processMessage method (Don't call it directly!)
	 * Basically, this method hides any errors.
	 */
	public void callProcessMessage(NormalMessage nm);
	
	/**
	 * Return the actor's id
	 * @return
	 */
	public ActorId getActorId();
	
	/**
	 * Config object used to initialize the actor
	 * @return
	 */
	public Config getConfig();
	
	/**
	 * Return the identifier for this actor's actor group
	 * @return
	 */
	public ActorGroup getActorGroup();
	
	/**
	 * Set the ActorGroup that owns this actor.
	 * We're assuming a 1:1 mapping between actors and actor groups
	 * @param actorGroup
	 */
	public void setActorGroup(ActorGroup actorGroup);
	
	/**
	 * Return a value between 0 and 1 to indicate the likelihood the Actor is wants to be evicted.
	 * The value should be conservative and small unless the actor has finished its work and has been closed.
	 * @return
	 */
	public float evictionProbability();
	
	/**
	 * Return an stage without a first message in it.
	 * @return
	 */
	public Stage getEmptyStage();

	/**
	 * Standard verbs that will be used by this class
	 */
	public enum Builtin implements Verb {
		/**
		 * Start is the only builtin verb. ActorGroupStats matches on it to begin its periodic
		 * display, and other verbs fall through to the default handling.
		 */
		Start,
		/**
		 * The lone semicolon closes the constant list, so fields or methods could follow without
		 * touching the constants.
		 */
		;
	}
	
}
