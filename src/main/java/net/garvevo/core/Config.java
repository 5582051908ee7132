package net.garvevo.core;

import java.io.PrintStream;
import java.time.Clock;
import java.time.Instant;
import java.util.List;
import java.util.Random;

import net.garvevo.core.config.ActorMetadata;
import net.garvevo.core.persist.PersisterFactory;
import net.garvevo.core.serialize.SerializerFactory;

/**
 * Sometimes a config object is passed around. Basically
 * the configuration consists of the key-value pairs in some
 * properties or JSON file, a map of actor classes,
 * and an actor factory.
 * The message id factory is here so that we can ensure that
 * each message is uniquely identified.
 * 
 */
public interface Config {

	/**
	 * Number of the host this configuration belongs to.
	 */
	public int getHostNumber();
	/**
	 * Return the number of actor groups
	 * @return
	 */
	public int getActorGroups();

	public int getActorGroupReplicas();

	/**
	 * Load level at which new messages are held back. getBackpressureWaitMs gives the wait applied
	 * then.
	 */
	public int getBackpressureLimit();
	
	public int getEviction();

	/**
	 * Return the class used to assign Actor Groups
	 * @return
	 */
	public ActorGroupAssigner getActorGroupAssigner();

	/**
	 * Create a new, unique message id
	 * @return
	 */
	public MessageId createMessageId();

	/**
	 * Size of the thread pool that runs each group's ActorEntry threads.
	 */
	public int getActorGroupThreads();

	public Coordinator getCoordinator();
	
	public Host getHost();

	/**
	 * Return the current system time
	 * In most cases, its simply an instant for the ActorGroup's clock
	 * But if a different clock is set, such as a manual clock for Unit tests,
	 * that's what is returned.
	 * @return
	 */
	public Instant now();
	
	/**
	 * Return the clock here so that it can be switched to manual during unit tests
	 * @return
	 */
	public Clock getClock();
	
	/**
	 * Return the random number generator so that we can set it during unit tests
	 * @return
	 */
	public Random getRandom();

	/**
	 * @return directory where persisted files are stored
	 */
	public String getRootDirectory();
	
	/**
	 * Builds the actor group with this number, the kind of number ActorGroupAssigner.assign
	 * returns.
	 */
	public ActorGroup createActorGroup(int actorGroupNumber);
	
	/**
	 * Builds the scheduler that will serve the given actor group.
	 */
	public Scheduler createScheduler( ActorGroup actorGroup);

	/**
	 * Make an actor id object from a string. The input is assumed to be well-formed.
	 * @param name
	 * @return
	 */
	public ActorId createActorId(String name);
	
	/**
	 * Wait this many ms when evictions are disabled
	 * @return
	 */
	public int getBackpressureWaitMs();
	/**
	 * Wait this many ms when shutting down for field flushes, etc
	 * @return
	 */
	public int getShutdownWaitMs();

	/**
	 * Get a named property value, if any
	 * @param name
	 * @return
	 */
	public String getProperty(String name);
	
	/**
	 * Return the actor class with the prefix
	 * @param className
	 * @return
	 */
	public Class<? extends Actor> getActorClass(String className);
	
	/**
	 * Return the ActorMetadata of an Actor 
	 * @param name
	 * @return
	 */
	public ActorMetadata getActorMetadata(String name);
	
	/**
	 * Return the serializer factory for this config
	 * @return
	 */
	public SerializerFactory getSerializerFactory();
	/**
	 * Return the persister factory for this config
	 * @return
	 */
	public PersisterFactory getPersisterFactory();

	/**
	 * Return a list of all actor types mentioned in the configuration.
	 * This is here to help the HostBoundActors to create actors of all types.
	 * TODO HostBound Actors aren't realized directly, but through the getActor message, hence they are also Singletons.
	 * @return
	 */
	public List<String> getActorTypes();

	/**
	 * Return the names of all the HostBound Actors
	 * @return
	 */
	public List<String> getHostBoundActorTypes();
	
	/**
	 * Create an instance of the specified actor
	 * @param actorId
	 * @return
	 */
	public Actor createActor(ActorId actorId);
	
	/**
	 * Creates a blank message to be filled in through the fluent setters on Message.
	 */
	public Message createMessage();
	
	/**
	 * Echo all the properties to a Print stream
	 * @param printStream
	 */
	public void printConfig(PrintStream printStream);
	
	/**
	 * Print a list of all the actors in this config
	 * @param printStream
	 */
	public void listActors(PrintStream printStream);
	
}
