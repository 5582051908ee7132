package net.garvevo.core;

import java.io.PrintStream;
import java.time.Instant;
import java.util.List;
import java.util.Map;

/**
 * This interface defines a message object.
 * Message objects are created with the Builder (fluent) pattern for constructing complex objects
 * 
 *
 */
public interface Message  {

	/**
	 * Return a unique message id
	 * The unique part might be the event that caused the message.
	 * The hour part might indicate where this message was generated.
	 * The Reference ID is usually where the message came from,
	 * so is the last actor to process it and where a return message goes to
	 * The reference ID might be different from the target to support actor messages across hosts
	 * @return
	 */
	public MessageId getMessageId();
	
	/**
	 * Creation time of this message. MessageId carries its own timestamp as well.
	 */
	public Instant getTimestamp();
	
	/**
	 * Return the actor id of the next target
	 * @return
	 */
	public ActorId getNextActorId();
	
	/**
	 * Return the verb of the next target
	 * @return
	 */
	public Verb getNextVerb();
	
	/**
	 * Return the hop history built up thus far
	 * @return
	 */
	public List<Route> getHistory();

	/**
	 * keepHistory indicates if the hop history should be kept or discarded.
	 * True means that it will be kept.
	 * When a message is added to an Open Message, it is in fact a copy of that message
	 * with that particular open state recorded within the history.
	 * @param keepHistory
	 */
	public Message keepHistory(boolean keepHistory);
	
	/**
	 * See if we will be keeping the history after this last hop.
	 * @return
	 */
	public boolean isKeepHistory();
	
	/**
	 * Return the next hop, removing it from the history
	 * @return
	 */
	public Route getRoute();

	/**
	 * Return the next target of this message, if we've run out of route list, use the reference id
	 * @return
	 */
	public ActorId getTarget();
	
	/**
	 * Return the verb of the next hop
	 * @return
	 */
	public Verb getVerb();
	
	/**
	 * Return the list of outstanding routes
	 * @return
	 */
	public List<Route> getRoutes();
	
	/**
	 * Return the next route on the list. Return null if empty
	 * @return
	 */
	public Route peekRoute();

	/**
	 * Remove the next route from the list of routes
	 * @return
	 */
	public Route popRoute();
	
	/**
	 * Handy routine to get a message's components as printable text.
	 * @param out
	 */
	public void print(PrintStream out);
	
	/**
	 * @param source
	 * @return
	 */
	public Message copyRoutesFrom(Message source);
	
	/**
	 * Refer to the source of the message. If history is enabled, this has some serious side effects.
	 * @param source
	 * @return
	 */
	public Message from(Message source);
	
	/**
	 * Indicate where to send the message when finished
	 * @param actorId
	 * @return
	 */
	public Message ask(ActorId actorId);

	/**
	 * Indicate where to send the message when finished, simplified version taking a string
	 * @param actorName
	 * @return
	 */
	public Message ask(String actorName);
	
	/**
	 * Return a Message after indicating what to do with the return message
	 * @param verb
	 * @return
	 */
	public Message to(Verb verb);

	/**
	 * Execute the preprocess step from the given actor
	 * @param actor
	 * @return
	 */
	public boolean preprocess(Config config, Actor actor);

	/**
	 * Execute the postprocess step from the given actor
	 * @param actor
	 * @return
	 */
	public boolean postprocess(Config config, Actor actor);
	
	/**
	 * Indicate that the processing for this verb hasn't been implemented yet.
	 * Use the actor's empty stage as a base for a new stage if necessary.
	 * @param config
	 * @param actor
	 * @return
	 */
	public Stage notImplemented(Config config, Actor actor);

	/**
	 * At the terminal, see if we can help.
	 * At a minimum, do RuntimeException with helpful message.
	 * At "best" send a HelpMessage back to an LLM or HelpDesk type actor
	 * @param config
	 * @param actor
	 */
	public void terminal(Config config, Actor actor);
	
	//	======================================================================================================================
	// Get and Set values from the payload

	public Map<String,Object> getPayload();
	
	/**
	 * Payload setters return a Message so puts can be chained in the fluent style described above.
	 */
	public Message put(String key, Object value);

	/**
	 * The typed overloads are chosen at compile time, so a String argument lands here rather than
	 * in the Object form.
	 */
	public Message put(String key, String value);

	public Message put(String key, Integer value);

	public Message put(String key, ActorId value);
	
	/**
	 * Raw payload value for the key, with no conversion.
	 */
	public Object get(String key);

	/**
	 * Typed read. The caller names the class the value is expected to have.
	 */
	public <T> T get(String key, Class<T> clas);

	public String getString(String key);

	public ActorId getActorId(String key);

	/**
	 * Returns a primitive int, so this method can never report a missing key as null.
	 */
	public int getInteger(String key);

	/**
	 * Returns a Message so a removal can be chained with puts.
	 */
	public Message remove(String key);
	
	
}
