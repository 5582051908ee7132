/*
 * Builds the runtime configuration from a BaseBuilder. The constructor first checks that every
 * builder function is set, then evaluates the fixed settings once and keeps the tunable ones as
 * functions. Host number, replica count and group count are resolved and range-checked first, so
 * the factories applied afterwards receive this partly built config and can read them. Tunable
 * getters re-apply their function on each call under the object lock, so values can change at
 * runtime. Actor types are looked up in this config's own copy of the builder's metadata map, and
 * unknown types throw.
 */
package net.garvevo.core.config;

import java.io.PrintStream;
import java.time.Clock;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

public class DefaultConfig implements Config {
	// Local Immutable
	private int hostNumber;

	// Global Immutable
	private int actorGroups;
	private int actorGroupReplicas;

	// Local Immutable factories
	private Function<Config,Integer> backpressureLimitFn;
	private Function<Config,Integer> backpressureWaitMsFn;
	private Function<Config,Integer> evictionFn;
	private Function<Config,Integer> actorGroupThreadsFn;
	private Function<Config,Integer> shutdownWaitMsFn;
	private Function<Config,MessageId> messageIdFn;
	private Function<Config,Message> messageFn;

	// Local Immutable Instances
	private Host host;
	private Clock clock;
	private Function<Config,Random> randomFn;

	// Global Immutable
	private String rootDirectory;

	// Local Factories and Functions
	private ActorGroupAssigner actorGroupAssigner;
	private Coordinator coordinator;
	private BiFunction<Config,ActorGroup,Scheduler> schedulerFn;
	private BiFunction<Config,Integer,ActorGroup> actorGroupFn;
	private PersisterFactory persisterFactory;
	private SerializerFactory serializerFactory;


	/**
	 * We keep the actorType information by storing an ActorMetaData for each actorType
	 */
	private Map<String,ActorMetadata> actorMetadata = new HashMap<String,ActorMetadata>();
	
	private ActorIdFactory actorIdFactory;


	/**
	 * This compact, fairly ugly method, should construct all the objects from the configuration settings.
	 */
	public DefaultConfig(BaseBuilder builder) {
		// Validation runs before any function is applied, so a missing setting fails with the full
		// list of gaps rather than a NullPointerException on the first null function.
		validate(builder);
		// Each builder function receives this config while it is still being filled in; a function
		// that calls a getter for a field assigned further down sees null or 0, so keep this order
		// when adding settings.
		this.hostNumber = builder.hostNumberFn.apply(this);
		// Negative host numbers are rejected here; zero passes.
		if (hostNumber < 0) {
			throw new RuntimeException("The hostNumber must be positive");
		}
		this.actorGroupReplicas = builder.actorGroupReplicasFn.apply(this);
		// Zero replicas is accepted; only negative counts fail.
		if (actorGroupReplicas < 0) {
			throw new RuntimeException("The number of actorGroup replicas must be a positive number");
		}
		this.actorGroups = builder.actorGroupsFn.apply(this);
		// At least one group is required; the assigner created below reads this count through
		// getActorGroups.
		if (actorGroups < 1) {
			throw new RuntimeException("The number of actorGroups must be 1 or greater");
		}
		// The coordinator and host are built before clock and root directory are set, so getClock
		// or getRootDirectory called inside their functions would return null.
		this.coordinator = builder.coordinatorFn.apply(this);
		this.host = builder.hostFn.apply(this);
		this.clock = builder.clockFn.apply(this);
		// Random stays a function and is applied on every getRandom call, while the clock is
		// created once and reused.
		this.randomFn = builder.randomFn;
		this.rootDirectory = builder.rootDirectoryFn.apply(this);
		this.actorGroupThreadsFn = builder.actorGroupThreadsFn;
		// Created only after hostNumber and actorGroups are set, because an
		// AbstractActorGroupAssigner reads getActorGroups in its constructor and
		// FixedActorGroupAssigner reads getHostNumber.
		this.actorGroupAssigner = builder.actorGroupAssignerFn.apply(this);
		this.messageIdFn = builder.messageIdFn;
		this.messageFn = builder.messageFn;
		this.schedulerFn = builder.schedulerFn;
		this.actorGroupFn = builder.actorGroupFn;
		// One ActorIdFactory is built here, and every createActorId call delegates to it.
		this.actorIdFactory = builder.actorIdFactoryFn.apply(this);
		this.backpressureLimitFn = builder.backpressureLimitFn;
		this.evictionFn = builder.evictionFn;
		this.backpressureWaitMsFn = builder.backpressureWaitMsFn;
		this.shutdownWaitMsFn = builder.shutdownWaitMsFn;
		this.serializerFactory = builder.serializerFactoryFn.apply(this);
		this.persisterFactory = builder.persisterFactoryFn.apply(this);
		// putAll copies entries into this config's own HashMap, so registerActorType calls made on
		// the builder after build do not reach this config.
		actorMetadata.putAll( builder.actorMetadata );
	}
	
	/**
	 * Validate that everything that needs to be configured, is.
	 * @param builder
	 */
	public void validate( BaseBuilder builder ) {
		// Every missing item is collected before anything is thrown, so one failure reports all
		// gaps, one per line.
		StringBuilder sb = new StringBuilder();
		if (builder.actorGroupAssignerFn==null) sb.append("Missing actorGroupAssigner function\n");
		if (builder.actorGroupFn==null) sb.append("Missing actorGroup function or value\n");
		if (builder.actorGroupReplicasFn==null) sb.append("Missing actorGrouReplicas function or value\n");
		if (builder.actorGroupsFn==null) sb.append("Missing actorGroups function or value\n");
		if (builder.actorGroupThreadsFn==null) sb.append("Missing actorGroupThreads function\n");
		if (builder.actorIdFactoryFn==null) sb.append("Missing create actorId function\n");
		if (builder.backpressureLimitFn==null) sb.append("Missing brackpresssure limit function or value\n");
		if (builder.backpressureWaitMsFn==null) sb.append("Missing backpressure wait time function or value\n");
		if (builder.clockFn==null) sb.append("Missing clock function\n");
		if (builder.coordinatorFn==null) sb.append("Missing coordinator\n");
		if (builder.evictionFn==null) sb.append("Missing eviction probability function or value\n");
		if (builder.hostFn==null) sb.append("Missing host creator\n");
		if (builder.hostNumberFn==null) sb.append("Missing host number function or value\n");
		if (builder.messageFn==null) sb.append("Missing create message function\n");
		if (builder.messageIdFn==null) sb.append("Missing create messageId function function\n");
		if (builder.persisterFactoryFn==null) sb.append("Missing persister factory function\n");
		if (builder.randomFn==null) sb.append("Missing random number function\n");
		if (builder.rootDirectoryFn==null) sb.append("Missing root directory\n");
		if (builder.schedulerFn==null) sb.append("Missing create scheduler function\n");
		if (builder.serializerFactoryFn==null) sb.append("Missing create serializer factory function\n");
		if (builder.shutdownWaitMsFn==null) sb.append("Missing shutdown wait time function or value\n");
		if (sb.length()>0) {
			throw new RuntimeException("Config validation failed with one one or more of the following problems:\n"+sb.toString());
		}
	}

	@Override
	public int getHostNumber() {
		return hostNumber;
	}


	@Override
	public int getActorGroups() {
		return actorGroups;
	}

	@Override
	public int getActorGroupReplicas() {
		return actorGroupReplicas;
	}

	@Override
	public synchronized int getBackpressureLimit() {
		// The function is re-applied and range-checked on every call, so a limit tuned to 0 at
		// runtime fails here, not at construction.
		int limit = backpressureLimitFn.apply(this);
		if (limit < 1) {
			throw new RuntimeException("Backpressure limit must be a positive number");
		}
		return limit;
	}

	@Override
	public synchronized int getEviction() {
		// No range check: whatever evictionFn returns at this moment is passed through.
		return evictionFn.apply(this);
	}

	@Override
	public ActorGroupAssigner getActorGroupAssigner() {
		return actorGroupAssigner;
	}

	@Override
	public MessageId createMessageId() {
		// Each call applies the function again; whether a distinct MessageId comes back depends
		// entirely on messageIdFn.
		return messageIdFn.apply(this);
	}

	@Override
	public Message createMessage() {
		return messageFn.apply(this);
	}

	@Override
	public ActorId createActorId(String actorType) {
		return this.actorIdFactory.create(actorType);
	}

	@Override
	public synchronized int getActorGroupThreads() {
		// Re-evaluated per call, like the other synchronized getters, so the thread count can be
		// tuned while running.
		return actorGroupThreadsFn.apply(this);
	}



	@Override
	public Coordinator getCoordinator() {
		return coordinator;
	}

	@Override
	public Host getHost() {
		return host;
	}


	@Override
	public Clock getClock() {
		return clock;
	}


	@Override
	public Instant now() {
		// Time comes from the clock fixed at construction, so a fixed or offset Clock in the
		// builder controls every now() result.
		return clock.instant();
	}


	@Override
	public Random getRandom() {
		// A new Random or a shared one, depending on what randomFn returns each time it is
		// applied.
		return randomFn.apply(this);
	}

	@Override
	public synchronized ActorGroup createActorGroup(int actorGroupNumber) {
		// Held under the object lock, so this and the other synchronized methods run one at a time
		// on the same config.
		return actorGroupFn.apply(this, actorGroupNumber);
	}


	@Override
	public synchronized Scheduler createScheduler(ActorGroup actorGroup) {
		return schedulerFn.apply(this,actorGroup);
	}

	@Override
	public synchronized int getBackpressureWaitMs() {
		return backpressureWaitMsFn.apply(this);
	}


	@Override
	public synchronized int getShutdownWaitMs() {
		return shutdownWaitMsFn.apply(this);
	}


	@Override
	public String getProperty(String name) {
		// Reads JVM-wide system properties; values set through BaseBuilder.property via
		// System.setProperty are visible here.
		return System.getProperty(name);
	}

	@Override
	public String getRootDirectory() {
		return rootDirectory;
	}

	@Override
	public Class<? extends Actor> getActorClass(String actorType) {
		// Unknown types throw instead of returning null, the same as getActorMetadata.
		ActorMetadata am = actorMetadata.get(actorType);
		if (am == null) {
			throw new RuntimeException("Unknown ActorType: "+actorType);
		}
		return am.getActorClass();
	}

	@Override
	public SerializerFactory getSerializerFactory() {
		return serializerFactory;
	}

	@Override
	public PersisterFactory getPersisterFactory() {
		return persisterFactory;
	}

	@Override
	public ActorMetadata getActorMetadata( String actorType ) {
		ActorMetadata am = actorMetadata.get(actorType);
		if (am == null) {
			throw new RuntimeException("Unknown ActorType: "+actorType);
		}
		return am;
	}

	@Override
	public List<String> getActorTypes() {
		// A fresh copy of the keys in HashMap iteration order, not registration order; callers may
		// change it without affecting the config.
		List<String> actorTypes = new ArrayList<String>(actorMetadata.size());
		actorTypes.addAll( actorMetadata.keySet() );
		return actorTypes;
	}

	@Override
	public List<String> getHostBoundActorTypes() {
		// Sized for all types, but only entries whose metadata reports host-bound are added.
		List<String> actorTypes = new ArrayList<String>(actorMetadata.size());
		for (Map.Entry<String,ActorMetadata> entry : actorMetadata.entrySet()) {
			if (entry.getValue().isHostBound()) {
				actorTypes.add(entry.getKey());
			}
		}
		return actorTypes;
	}

	@Override
	public Actor createActor(ActorId actorId) {
		String actorType = actorId.getType();
		
		// A null type gets its own message here; without this check it would reach the lookup and
		// be reported as an unknown type.
		if (actorType == null) {
			throw new RuntimeException("Null ActorType not allowed");
		}
		// The registered metadata builds the actor, passing this config and the id; an
		// unregistered type throws from getActorMetadata.
		return getActorMetadata(actorType).createActor(this, actorId);
	}

	@Override
	public void printConfig(PrintStream out) {
		out.println("Local Static");
		out.println(" Host: "+getHost());
		out.println(" hostNumber="+getHostNumber());
		out.println("Global Static");
		out.println("  actorGroups="+getActorGroups());
		out.println("  actorGroupReplicas="+getActorGroupReplicas());
		out.println("Local Static factory");
		out.println(" Coordinator: "+getCoordinator());
		out.println(" actorGroupAssigner="+getActorGroupAssigner());

		out.println("Global Dynamic");
		out.println(" backpressureLimit="+getBackpressureLimit());
		out.println(" backpressureWaitMs="+getBackpressureWaitMs());
		out.println(" eviction="+getEviction());
		out.println(" actorGroupThreads="+getActorGroupThreads());
		out.println(" shutdownWaitMs="+getShutdownWaitMs());
		out.println("Property: os.name="+getProperty("os.name"));
		out.println("actors: ");
		this.listActors(out);
	}

	@Override
	public void listActors(PrintStream out) {
		// Prints each type as two spaces, the type name, an equals sign and the class's simple
		// name, in map iteration order.
		for (Map.Entry<String,ActorMetadata> entry : actorMetadata.entrySet()) {
			out.print("  ");
			out.print(entry.getKey());
			out.print("=");
			out.println(entry.getValue().getActorClass().getSimpleName());
		}
	}

}
