package net.garvevo.sample.helloworld;

import net.garvevo.core.ActorId;
import net.garvevo.core.Config;
import net.garvevo.core.Stage;
import net.garvevo.core.Verb;
import net.garvevo.core.actor.AbstractActor;
import net.garvevo.core.annotation.ActorType;
import net.garvevo.core.annotation.Handler;
import net.garvevo.core.annotation.Save;

/**
 * Greets the name in the payload, and counts its greetings across evictions.
 */
@ActorType(name = "Greeter")
public class Greeter extends AbstractActor {

	/**
	 * The verbs this actor handles
	 */
	public enum Verbs implements Verb {
		hello,
	}

	@Save(name = "greetings")
	private int greetings;

	public Greeter(Config config, ActorId actorId) {
		super(config, actorId);
	}

	/**
	 * Greet the name in the payload
	 * @return the empty stage: nothing more is sent
	 */
	@Handler(verb = "hello", state = "greeted")
	public Stage hello() {
		greetings++;
		System.out.println("Hello, " + inbound.getString("name") + "! (greeting " + greetings + " from " + actorId + ")");
		return emptyStage;
	}
}
