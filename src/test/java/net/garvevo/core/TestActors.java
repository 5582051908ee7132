package net.garvevo.core;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import net.garvevo.core.actor.AbstractActor;
import net.garvevo.core.annotation.Handler;
import net.garvevo.core.annotation.Save;
import net.garvevo.core.config.BaseBuilder;
import net.garvevo.core.jug.NormalMessage;
import net.garvevo.core.message.DefaultMessage;

/**
 * Actors and helpers shared by the tests.
 */
public class TestActors {
	public enum Verbs implements Verb {
		record, fail, nothing,
	}

	/** The inbound messages the handlers saw, in order */
	public static final Queue<Message> SEEN = new ConcurrentLinkedQueue<>();
	/** Each Recorder's state, as its handler last left it */
	public static final Map<ActorId,String> STATE = new ConcurrentHashMap<>();
	public static final AtomicInteger TERMINALS = new AtomicInteger();

	/** Counts its messages and keeps the texts it was sent in @Save fields */
	public static class Recorder extends AbstractActor {
		@Save(name = "count")
		private int count;
		@Save(name = "text")
		private String text = "";
		@Save(name = "notes")
		private List<String> notes = new ArrayList<>();

		public Recorder(Config config, ActorId actorId) {
			super(config, actorId);
		}

		@Handler(verb = "record", state = "recorded")
		public Stage record() {
			count++;
			if (inbound.get("text") != null) {
				text = inbound.getString("text");
				notes.add(text);
			}
			STATE.put(actorId, count + "|" + text + "|" + notes);
			SEEN.add(inbound);
			return nextRoute();
		}

		@Handler(verb = "fail", state = "failed")
		public Stage fail() {
			throw new IllegalStateException("failing on purpose");
		}
	}

	/** No @Save field */
	public static class Plain extends AbstractActor {
		public Plain(Config config, ActorId actorId) {
			super(config, actorId);
		}
	}

	public static class Broken extends AbstractActor {
		public Broken(Config config, ActorId actorId) {
			super(config, actorId);
			throw new IllegalStateException("cannot be built");
		}
	}

	/** Counts the messages that reach the end of their routes */
	public static class TerminalMessage extends DefaultMessage {
		public TerminalMessage(MessageId messageId) {
			super(messageId);
		}

		@Override
		public void terminal(Config config, Actor actor) {
			TERMINALS.incrementAndGet();
		}
	}

	/** Register the test actors, build the config and start its host */
	public static Config start(BaseBuilder builder) {
		SEEN.clear();
		STATE.clear();
		TERMINALS.set(0);
		Config config = builder.registerActorType("Recorder", Recorder.class).registerActorType("Plain", Plain.class)
				.registerActorType("Broken", Broken.class).build();
		config.getHost().start();
		return config;
	}

	public static void send(Config config, ActorId target, Verb verb, String text) {
		config.getHost().send(new NormalMessage(config, config.createMessage().put("text", text).ask(target).to(verb)));
	}

	/** Run the code and return what it printed on System.out (err false) or System.err (err true) */
	public static String capture(boolean err, Runnable code) {
		PrintStream saved = err ? System.err : System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream stream = new PrintStream(bytes, true);
		if (err) System.setErr(stream); else System.setOut(stream);
		try {
			code.run();
		} finally {
			if (err) System.setErr(saved); else System.setOut(saved);
		}
		return bytes.toString();
	}
}
