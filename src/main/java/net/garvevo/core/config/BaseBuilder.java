package net.garvevo.core.config;

import java.time.Clock;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.garvevo.core.Actor;
import net.garvevo.core.ActorGroup;
import net.garvevo.core.ActorGroupAssigner;
import net.garvevo.core.ActorId;
import net.garvevo.core.ActorIdFactory;
import net.garvevo.core.Config;
import net.garvevo.core.Coordinator;
import net.garvevo.core.Host;
import net.garvevo.core.Message;
import net.garvevo.core.MessageId;
import net.garvevo.core.Scheduler;
import net.garvevo.core.persist.PersisterFactory;
import net.garvevo.core.serialize.SerializerFactory;
import net.garvevo.core.util.ClassUtilities;

/**
 * Configuration parameters, set at build time.
 * This is a simple holder of values and different implentation of "Config" may optionally choose to use these values.
 * In most cases these values will be used in a DefaultConfig object, which is probably a good place to start.
 * 
 * The users approach is to instantiate the builder, set the values needed, and then build a Config.
 * 
 * In the DefaultConfig constructor, pass the builder to the constructor. Within the constructor values are copied from the builder
 * to the config. The result is an immutable config (administrative issues not withstanding).
 */
public abstract class BaseBuilder {
	/**
	 * Every setting is a function of the Config being built, so DefaultConfig can apply it once or
	 * call it again on each read.
	 */
	public Function<Config,Integer> hostNumberFn;
	public Function<Config,Clock> clockFn;
	public Function<Config,Random> randomFn;
	public Function<Config,String> rootDirectoryFn;
	
	public Function<Config,Integer> actorGroupsFn;
	public Function<Config,Integer> actorGroupReplicasFn;
	public Function<Config,Integer> backpressureLimitFn;
	public Function<Config,Integer> backpressureWaitMsFn;
	public Function<Config,Integer> shutdownWaitMsFn;
	public Function<Config,Integer> evictionFn;
	public Function<Config,Integer> actorGroupThreadsFn;
	public Function<Config,ActorGroupAssigner> actorGroupAssignerFn;
	public BiFunction<Config,ActorGroup,Scheduler> schedulerFn;
	public Function<Config,ActorIdFactory> actorIdFactoryFn;
	
	public BiFunction<Config,Integer,ActorGroup> actorGroupFn;
	
	public Function<Config,Coordinator> coordinatorFn;
	public Function<Config,Host> hostFn;
	public Function<Config,MessageId> messageIdFn;
	public Function<Config,Message> messageFn;
	public Function<Config,PersisterFactory> persisterFactoryFn;
	public Function<Config,SerializerFactory> serializerFactoryFn;
	
	/**
	 * We keep the actorType information by storing an ActorMetaData for each actorType
	 */
	public Map<String,ActorMetadata> actorMetadata = new HashMap<String,ActorMetadata>();

	/**
	 * Creates an empty builder
	 */
	public BaseBuilder() {
	}
	
	/**
	 * Builds a new Builder from an existing, partially complete, builder
	 * @param from
	 */
	public BaseBuilder(BaseBuilder from) {
		// Copies references only, so both builders share the same function objects.
		if (from.actorGroupAssignerFn!=null)	this.actorGroupAssignerFn = from.actorGroupAssignerFn;
		if (from.actorGroupFn!=null)	this.actorGroupFn = from.actorGroupFn;
		if (from.actorGroupReplicasFn!=null)	this.actorGroupReplicasFn = from.actorGroupReplicasFn;
		if (from.actorGroupsFn!=null)	this.actorGroupsFn = from.actorGroupsFn;
		if (from.actorGroupThreadsFn!=null)	this.actorGroupThreadsFn = from.actorGroupThreadsFn;
		if (from.actorIdFactoryFn!=null)	this.actorIdFactoryFn = from.actorIdFactoryFn;
		if (from.backpressureLimitFn!=null)	this.backpressureLimitFn = from.backpressureLimitFn;
		if (from.backpressureWaitMsFn!=null)	this.backpressureWaitMsFn = from.backpressureWaitMsFn;
		if (from.clockFn!=null)	this.clockFn = from.clockFn;
		if (from.coordinatorFn!=null)	this.coordinatorFn = from.coordinatorFn;
		if (from.evictionFn!=null)	this.evictionFn = from.evictionFn;
		if (from.hostFn!=null)	this.hostFn = from.hostFn;
		if (from.hostNumberFn!=null)	this.hostNumberFn = from.hostNumberFn;
		if (from.messageFn!=null)	this.messageFn = from.messageFn;
		if (from.messageIdFn!=null)	this.messageIdFn = from.messageIdFn;
		if (from.persisterFactoryFn!=null)	this.persisterFactoryFn = from.persisterFactoryFn;
		if (from.randomFn!=null)	this.randomFn = from.randomFn;
		if (from.rootDirectoryFn!=null)	this.rootDirectoryFn = from.rootDirectoryFn;
		if (from.schedulerFn!=null)	this.schedulerFn = from.schedulerFn;
		if (from.serializerFactoryFn!=null) this.serializerFactoryFn = from.serializerFactoryFn;
		if (from.shutdownWaitMsFn!=null)	this.shutdownWaitMsFn = from.shutdownWaitMsFn;
		// The map is new per builder, so later registrations on either builder do not reach the
		// other, but the ActorMetadata values are shared.
		this.actorMetadata.putAll(from.actorMetadata);
	}
	
	/**
	 * Sets the number for this host, which should be an unused, non-negative number.
	 * This number can be insignificant or can reflect the sort order of the hosts,
	 * depending on the underlying system.
	 * @param hostNumber
	 */
	public BaseBuilder hostNumber(int hostNumber) {
		// The int is captured in a constant function, so this setting always returns the same
		// value after build.
		hostNumberFn = (c)->hostNumber;
		return this;
	}
	
	public BaseBuilder hostNumber(Function<Config,Integer> hostNumberFn) {
		this.hostNumberFn = hostNumberFn;
		return this;
	}
	
	public BaseBuilder clock(Function<Config,Clock>  clockFn) {
		this.clockFn = clockFn;
		return this;
	}
	
	public BaseBuilder random(Function<Config,Random>  randomFn) {
		this.randomFn = randomFn;
		return this;
	}

	/**
	 * In order to allow each actor to save its state individually, a directory is set up for each actor to save its state.
	 * The root directory contains all of these sub-directories
	 * @param rootDirectory
	 */
	public BaseBuilder rootDirectory(String rootDirectory) {
		this.rootDirectoryFn = (c)->rootDirectory;
		return this;
	}
	public BaseBuilder rootDirectory(Function<Config,String> rootDirectoryFn) {
		this.rootDirectoryFn = rootDirectoryFn;
		return this;
	}
	
	/**
	 * Set the number of actorGroups used to route messages for this system.
	 * The replicate buckets feature will not work across systems unless the number of actorGroups is the same across all hosts.
	 * @param actorGroups
	 */
	public BaseBuilder actorGroups(int actorGroups) {
		this.actorGroupsFn = (c)->actorGroups;
		return this;
	}
	public BaseBuilder actorGroups(Function<Config,Integer> actorGroupsFn) {
		this.actorGroupsFn = actorGroupsFn;
		return this;
	}

	/**
	 * Set the number of actorGroups that will be created on this host which will replicate the bucket assigned
	 * to another host. Messages sent to the designated primary actorGroup will be replicated on these actorGroups.
	 * In other words, if messages are sent to actorGroup N, these messages will also be replicated in actorGroups
	 * N+1 to N+R. actorGroup N is called the primary actorGroup. actorGroups N+1 to N+R are called replicas.
	 * A message will be replicated in the local replica actorGroups in real time, meaning that when the resulting transaction
	 * is finished, all replica actorGroups are guaranteed to have a copy of the message.
	 * 
	 * The replicate buckets feature will not work across systems unless the number of actorGroups is the same across all hosts.
	 * When a primary actorGroup is moved to a new host, it will start receiving messages after the bucket has been 
	 * cut over to the new host.
	 * When a replica actorGroup is assigned to a host, its replicated messages will be sent to its primary actorGroup on another host.
	 * as long as that host is also configured with this many replica actorGroups.
	 * @param actorGroupReplicas
	 */
	public BaseBuilder actorGroupReplicas(int actorGroupReplicas) {
		this.actorGroupReplicasFn = (c)->actorGroupReplicas;
		return this;
	}
	public BaseBuilder actorGroupReplicas(Function<Config,Integer> actorGroupReplicasFn) {
		this.actorGroupReplicasFn = actorGroupReplicasFn;
		return this;
	}
	
	/**
	 * There might be a need to evict actors based on either usage (time since last touch) or memory shortage (capacity).
	 * We use this probability to decide if we should act on eviction.
	 * Since this number is somewhat arbitrary, it is made dynamic so it can be tuned after real-time observation. 
	 * @param eviction
	 */
	public BaseBuilder eviction(int eviction) {
		this.evictionFn = (c)->eviction;
		return this;
	}
	public BaseBuilder eviction(Function<Config,Integer> evictionFn) {
		this.evictionFn = evictionFn;
		return this;
	}
	
	/**
	 * Create a pool of actorGroup threads to process messages created by sendto() and replicateTo()
	 * @param actorGroupThreads
	 */
	public BaseBuilder actorGroupThreads(int actorGroupThreads) {
		this.actorGroupThreadsFn = (c)->actorGroupThreads;
		return this;
	}
	public BaseBuilder actorGroupThreads(Function<Config,Integer> actorGroupThreadsFn) {
		this.actorGroupThreadsFn = actorGroupThreadsFn;
		return this;
	}
	
	/**
	 * Set this to the "desired" size of the scheduler queue.
	 * The point is: how much work can we take before we say "enough"?
	 * @param backpressureLimit
	 */
	public BaseBuilder backpressureLimit(Function<Config,Integer> backpressureLimitFn) {
		// Also applied again on each getBackpressureLimit call, where a result below 1 throws.
		this.backpressureLimitFn = backpressureLimitFn;
		return this;
	}
	public BaseBuilder backpressureLimit(int backpressureLimit) {
		this.backpressureLimitFn = (c)->backpressureLimit;
		return this;
	}
	
	/**
	 * Apply a function to return the number of milliseconds to wait time to slow down caller
	 * @param backpressureWaitMsFn
	 */
	public BaseBuilder backpressureWaitMs(Function<Config,Integer> backpressureWaitMsFn) {
		this.backpressureWaitMsFn = backpressureWaitMsFn;
		return this;
	}
	public BaseBuilder backpressureWaitMs(int backpressureWaitMs) {
		this.backpressureWaitMsFn = (c)->backpressureWaitMs;
		return this;
	}

	/**
	 * Set the function that creates the strategy to use for assigning actors to actorGroups.
	 * @param actorGroupAssignerFn
	 */
	public BaseBuilder actorGroupAssigner(Function<Config,ActorGroupAssigner> actorGroupAssignerFn ) {
		// DefaultConfig applies this once, after actorGroups is known, and keeps the single
		// assigner it returns.
		this.actorGroupAssignerFn = actorGroupAssignerFn;
		return this;
	}
	
	// Message and MessageId
	public BaseBuilder messageId(Function<Config,MessageId> messageIdFn) {
		this.messageIdFn = messageIdFn;
		return this;
	}
	public BaseBuilder persisterFactory(Function<Config,PersisterFactory> persisterFactoryFn) {
		this.persisterFactoryFn = persisterFactoryFn;
		return this;
	}
	public BaseBuilder serializerFactory(Function<Config,SerializerFactory> serializerFactoryFn) {
		this.serializerFactoryFn = serializerFactoryFn;
		return this;
	}
	public BaseBuilder message(Function<Config,Message> messageFn) {
		this.messageFn = messageFn;
		return this;
	}
	
	/**
	 * Register all classes annotated with @ActorType within this package with the kernel. 
	 */
	public BaseBuilder registerActorsInPackage(String packageName) {
		try {
			// Any failure, checked or not, surfaces as a RuntimeException naming the package.
			ClassUtilities.getActorClassesFromPackage(packageName,this);
		} catch (Exception e) {
			throw new RuntimeException("Trouble loading Actors from package "+packageName,e);
		}
		return this;
	}

	/**
	 * Individually register an actor type with the kernel.
	 * This method is called by registerActorType
	 * @param actorType
	 * @param type
	 * @param factory
	 * @return
	 */
	public BaseBuilder registerActorType(String actorType, Class<? extends Actor> type, BiFunction<Config,ActorId,Actor> factory) {
		// Registering the same actorType twice throws rather than replacing the first class.
		if (actorMetadata.containsKey(actorType)) {
			throw new RuntimeException("Duplicate type assignment: "+actorType);
		}
		actorMetadata.put(actorType,new ActorMetadata(type,factory));
		return this;
	}
	public BaseBuilder registerActorType(String actorType, Class<? extends Actor> type) {
		// Passes a null factory on to ActorMetadata.
		return registerActorType(actorType, type, null);
	}
	
	public BaseBuilder shutdownWaitMs(Function<Config,Integer> ms) {
		this.shutdownWaitMsFn = ms;
		return this;
	}
	public BaseBuilder shutdownWaitMs(int ms) {
		this.shutdownWaitMsFn = (c)->ms;
		return this;
	}
	
	public BaseBuilder coordinator(Function<Config,Coordinator> coordinatorFn) {
		this.coordinatorFn = coordinatorFn;
		return this;
	}

	public BaseBuilder host(Function<Config,Host> hostFn) {
		this.hostFn = hostFn;		
		return this;
	}
	
	/**
	 * Kept as a function; DefaultConfig calls it again on every createScheduler.
	 */
	public BaseBuilder scheduler(BiFunction<Config,ActorGroup,Scheduler>  schedulerFn) {
		this.schedulerFn = schedulerFn;
		return this;
	}
	
	public BaseBuilder actorIdFactory(Function<Config,ActorIdFactory> actorIdFactoryFn) {
		this.actorIdFactoryFn = actorIdFactoryFn;
		return this;
	}
	/**
	 * Kept as a function; DefaultConfig calls it once per createActorGroup with the group number.
	 */
	public BaseBuilder actorGroup(BiFunction<Config,Integer,ActorGroup> actorGroupFn) {
		this.actorGroupFn = actorGroupFn;
		return this;
	}

	public BaseBuilder property(String name, String value) {
		// Takes effect immediately and JVM-wide, not at build time, and every Config's getProperty
		// sees it.
		System.setProperty(name, value);
		return this;
	}
	
	
	public Config build() {
		// Each call builds a fresh DefaultConfig and applies every factory again, so instances are
		// shared between configs only if the functions return the same objects.
		return new DefaultConfig(this);
	}
	
}
