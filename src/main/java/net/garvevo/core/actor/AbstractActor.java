package net.garvevo.core.actor;

import java.lang.reflect.Method;
import java.util.Map;

import net.garvevo.core.Actor;
import net.garvevo.core.ActorGroup;
import net.garvevo.core.ActorId;
import net.garvevo.core.Config;
import net.garvevo.core.Message;
import net.garvevo.core.Persister;
import net.garvevo.core.Stage;
import net.garvevo.core.jug.NormalMessage;
import net.garvevo.core.scheduler.Statistics;

/**
 * Base of the actors: takes a message off the wire, runs the handler for its verb and sends the
 * resulting stage. Saves its @Save fields when its thread ends and restores them when realized.
 *
 */
public abstract class AbstractActor implements Actor {
	protected Config config;
	protected ActorId actorId;
	/**
	 * The message being processed
	 */
	protected Message inbound;
	protected EmptyStage emptyStage = new EmptyStage();
	private ActorGroup actorGroup;

	public AbstractActor(Config config, ActorId actorId) {
		this.config = config;
		this.actorId = actorId;
	}

	/**
	 * Deserialize the message, take its route, process it and send every message of the stage.
	 */
	@Override
	public void callProcessMessage(NormalMessage nm) {
		inbound = config.getSerializerFactory().create(actorId).deserialize(nm.getMessage());
		inbound.popRoute();
		if (!inbound.preprocess(config, this)) {
			return;
		}
		Stage stage = processMessage();
		actorGroup.getScheduler().increaseMessageCount();
		if (inbound.postprocess(config, this)) {
			for (Message message : stage.getMessages()) {
				send(message);
			}
		}
	}

	/**
	 * Call the method annotated @Handler for the inbound verb, or Message.notImplemented when
	 * there is none.
	 */
	@Override
	public Stage processMessage() {
		Method handler = config.getActorMetadata(actorId.getType()).getHandler(inbound.getVerb().toString());
		if (handler == null) {
			return inbound.notImplemented(config, this);
		}
		try {
			return (Stage) handler.invoke(this);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Handler " + handler.getName() + " failed in " + actorId, e);
		}
	}

	/**
	 * Pass the inbound message on to its next route.
	 * @return a stage with the forwarded message, or the empty stage at the end of the routes
	 */
	protected Stage nextRoute() {
		if (inbound.peekRoute() == null) {
			inbound.terminal(config, this);
			return emptyStage;
		}
		Stage stage = new Stage();
		stage.add(config.createMessage().from(inbound).copyRoutesFrom(inbound));
		return stage;
	}

	@Override
	public void send(Message message) {
		config.getHost().send(new NormalMessage(config, message));
	}

	@Override
	public void save() {
		byte[] bytes = config.getSerializerFactory().create(actorId).serialize(this);
		if (bytes == null) {
			return;
		}
		Persister persister = config.getPersisterFactory().create(actorId);
		persister.begin();
		try {
			persister.write(actorId.toString(), bytes);
			persister.commit();
		} catch (RuntimeException e) {
			persister.rollback();
			throw e;
		}
		actorGroup.getScheduler().increaseSaveCount();
	}

	@Override
	public void restore() {
		byte[] bytes = config.getPersisterFactory().create(actorId).read(actorId.toString());
		if (bytes != null) {
			config.getSerializerFactory().create(actorId).deserialize(bytes, this);
			actorGroup.getScheduler().increaseRestoreCount();
		}
	}

	/**
	 * The state is saved here, before the scheduler may evict this actor.
	 */
	@Override
	public void exitingThread() {
		save();
	}

	/**
	 * This actor has not asked to go.
	 */
	@Override
	public float evictionProbability() {
		return 0.0f;
	}

	/**
	 * @return the live statistics of every actor group of the host
	 */
	protected Map<Integer, Statistics> getLiveActorGroupStatistics() {
		return config.getHost().getActorGroupStatistics();
	}

	@Override
	public ActorId getActorId() {
		return actorId;
	}

	@Override
	public Config getConfig() {
		return config;
	}

	@Override
	public ActorGroup getActorGroup() {
		return actorGroup;
	}

	@Override
	public void setActorGroup(ActorGroup actorGroup) {
		this.actorGroup = actorGroup;
	}

	@Override
	public Stage getEmptyStage() {
		return emptyStage;
	}
}
