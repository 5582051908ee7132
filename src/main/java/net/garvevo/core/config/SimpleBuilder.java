/*
 * Registers default settings for one host running one actor group. Each setting is a lambda that
 * receives the config and returns either a value or a new component. The components used are
 * in-memory persistence, Gson serialization, a single-host coordinator and a fixed group assigner.
 */
package net.garvevo.core.config;

import java.time.Clock;
import java.util.concurrent.ThreadLocalRandom;

import net.garvevo.core.actor.SequentialActorIdFactory;
import net.garvevo.core.actorgroup.DefaultActorGroup;
import net.garvevo.core.actorgroup.FixedActorGroupAssigner;
import net.garvevo.core.coordinator.SingleHostCoordinator;
import net.garvevo.core.host.DefaultHost;
import net.garvevo.core.message.DefaultMessage;
import net.garvevo.core.message.DefaultMessageId;
import net.garvevo.core.persist.memory.MemoryPersisterFactory;
import net.garvevo.core.scheduler.DefaultScheduler;
import net.garvevo.core.serialize.gson.GsonSerializerFactory;

/**
 * This Builder is for a single host, with a single actor group
 * 
 */
public class SimpleBuilder extends BaseBuilder {

	public SimpleBuilder() {
		actorGroups((config) -> 1);
		// The 1 given to the assigner matches the single group declared by actorGroups just above,
		// so keep the two values in step when changing either.
		actorGroupAssigner((config) -> { return new FixedActorGroupAssigner(config,1); });
		actorGroupThreads((config) -> 20);
		actorGroupReplicas((config) -> 1);
		actorGroup((config,actorGroupNumber) -> { return new DefaultActorGroup(config,actorGroupNumber); });
		actorIdFactory((config) -> { return new SequentialActorIdFactory(config); });
		backpressureLimit((config) -> 100000);
		backpressureWaitMs((config) -> 200);
		clock((config) -> Clock.systemUTC());
		coordinator((config) -> { return new SingleHostCoordinator(config); });
		eviction((config) -> { return 8; });
		host((config) -> { return new DefaultHost(config); });
		hostNumber((config) -> 1);
		// Each run of this lambda asks the config for an id through config.createMessageId(),
		// which relies on the messageId setting below.
		message((config) -> { return new DefaultMessage(config.createMessageId()); });
		messageId((config) -> { return new DefaultMessageId(config); });
		persisterFactory((config) -> { return new MemoryPersisterFactory(config); });
		// ThreadLocalRandom.current() returns the generator belonging to whichever thread runs
		// this lambda.
		random((config) -> 
		{ return ThreadLocalRandom.current(); }
		);
		// Defaults to the JVM's temporary directory, read from the java.io.tmpdir system property.
		rootDirectory((config) -> { return System.getProperty("java.io.tmpdir"); });
		scheduler((config,actorGroup) -> { return new DefaultScheduler(config,actorGroup); });
		serializerFactory((config) -> { return new GsonSerializerFactory(config); });
		shutdownWaitMs((config) -> 200);
	}

}
