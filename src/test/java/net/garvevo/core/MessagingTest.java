/*
 * Sends messages through a started host and checks what the Recorder handler put in the shared
 * SEEN queue. Covers refusal before start, fields carried on the message, spreading over several
 * groups, and the error text for undeliverable messages. Also checks one message routed through
 * five actors with history and a terminal count, and that verbs without a handler are counted but
 * not handled. Each test closes its host at the end.
 */
package net.garvevo.core;

import static net.garvevo.core.TestActors.SEEN;
import static net.garvevo.core.TestActors.send;
import static net.garvevo.core.TestActors.start;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.garvevo.core.TestActors.TerminalMessage;
import net.garvevo.core.TestActors.Verbs;
import net.garvevo.core.actor.ActorGroupSender;
import net.garvevo.core.actor.JournalWriter;
import net.garvevo.core.actor.Sleeper;
import net.garvevo.core.actorgroup.DefaultActorGroupAssigner;
import net.garvevo.core.config.SimpleBuilder;
import net.garvevo.core.jug.NormalMessage;
import net.garvevo.core.scheduler.Statistics;

/**
 * Start a host and deliver messages, route a message through several actors, handlers by verb.
 */
class MessagingTest {

	@Test
	void deliversAMessageOnceTheHostHasStarted() throws IOException {
		// This test builds and starts the host itself instead of using `TestActors.start`, so it
		// clears SEEN by hand before starting.
		Config config = new SimpleBuilder().registerActorType("Recorder", TestActors.Recorder.class).build();
		ActorId target = config.createActorId("Recorder");
		ActorId other = config.createActorId("Recorder:other");
		// Fields are put first, then `ask(...).to(...)` adds the one route: the Recorder with the
		// record verb.
		Message message = config.createMessage().put("text", "hi").put("number", 42).put("who", other).ask(target).to(Verbs.record);
		// Sending before `start` must fail, and the same message is sent again once the host is
		// up.
		RuntimeException e = assertThrows(RuntimeException.class, () -> config.getHost().send(new NormalMessage(config, message)));
		assertTrue(e.getMessage().startsWith("Host not yet started"));
		SEEN.clear();
		config.getHost().start();
		config.getHost().send(new NormalMessage(config, message));
		// SEEN is only read after this wait, so the handler has surely run.
		config.getHost().waitForMessagesToFinish();
		Message seen = SEEN.poll();
		assertEquals(target, seen.getTarget());
		assertEquals(Verbs.record, seen.getVerb());
		assertEquals("hi", seen.getString("text"));
		assertEquals(42, seen.getInteger("number"));
		// An ActorId stored as a field comes back equal to the one put in.
		assertEquals(other, seen.getActorId("who"));
		config.getHost().close();
	}

	@Test
	void processesMessagesInSeveralGroups() throws IOException {
		Config config = start(new SimpleBuilder().actorGroups(4).actorGroupAssigner(DefaultActorGroupAssigner::new));
		for (int i = 0; i < 40; i++) {
			send(config, config.createActorId("Recorder"), Verbs.record, "spread");
		}
		config.getHost().waitForMessagesToFinish();
		assertEquals(40, SEEN.size());
		// Grouping statistics by group, more than one of the four groups must have processed
		// messages.
		assertTrue(config.getHost().getActorGroupStatistics().values().stream().filter(s -> s.getMessageCount() > 0).count() > 1);
		config.getHost().close();
	}

	@Test
	void refusesMessagesThatCannotBeDelivered() throws IOException {
		Config config = start(new SimpleBuilder());
		Host host = config.getHost();
		ActorId target = config.createActorId("Recorder");
		// Group 0 has no live host, and group 2 is out of range because SimpleBuilder defaults to
		// a single group here.
		assertRefused("has no live host", () -> send(config, new ActorId("Recorder", "x", 0), Verbs.record, "lost"));
		assertRefused("Message has no routes", () -> host.send(new NormalMessage(config, config.createMessage())));
		// A route whose verb is null is refused at send time.
		assertRefused("Verb missing", () -> host.send(new NormalMessage(config, config.createMessage().ask(target).to(null))));
		assertRefused("invalid ActorGroup", () -> send(config, new ActorId("Recorder", "x", 2), Verbs.record, "lost"));
		host.close();
	}

	private static void assertRefused(String expected, Runnable send) {
		RuntimeException e = assertThrows(RuntimeException.class, send::run);
		assertTrue(e.getMessage().contains(expected), e.getMessage());
	}

	@Test
	void routesOneMessageThroughSeveralActors() throws IOException {
		// The message factory is swapped for TerminalMessage, so TERMINALS counts each message
		// that runs out of routes.
		Config config = start(new SimpleBuilder().message(c -> new TerminalMessage(c.createMessageId()))
				.registerActorType("Sleeper", Sleeper.class).registerActorType("Journal", JournalWriter.class)
				.registerActorType("Sender", ActorGroupSender.class));
		ActorId first = config.createActorId("Recorder:first");
		ActorId last = config.createActorId("Recorder:last");
		// The route has five stops. Recorders use record; the others are sent the built-in Start
		// verb, under which they pass the message along.
		List<ActorId> route = List.of(first, config.createActorId("Sleeper"), config.createActorId("Journal"), config.createActorId("Sender"), last);
		Message message = config.createMessage().keepHistory(true).put("text", "carried");
		for (ActorId target : route) {
			message.ask(target).to(target.getType().equals("Recorder") ? Verbs.record : Actor.Builtin.Start);
		}
		config.getHost().send(new NormalMessage(config, message));
		config.getHost().waitForMessagesToFinish();
		// Only the Recorders add to SEEN, so exactly the first and the last stop appear, in that
		// order.
		assertEquals(List.of(first, last), SEEN.stream().map(Message::getTarget).toList());
		Message atLast = List.copyOf(SEEN).get(1);
		assertEquals("carried", atLast.getString("text"));
		// keepHistory(true) makes the message carry every target it passed, in route order.
		assertEquals(route, atLast.getHistory().stream().map(Route::getTarget).toList());
		assertEquals(1, TestActors.TERMINALS.get());
		// The statistics are those of the group shared by all five actors, so the message count is
		// one per stop.
		assertEquals(5, config.getHost().getStatisticsFor(first).getMessageCount());
		config.getHost().close();
	}

	@Test
	void runsTheHandlerOfTheVerbAndIgnoresOtherVerbs() throws IOException {
		Config config = start(new SimpleBuilder());
		ActorId target = config.createActorId("Recorder");
		// Recorder has no handler for the nothing verb and Plain has none at all, so both messages
		// are delivered but leave SEEN empty.
		send(config, target, Verbs.nothing, "ignored");
		send(config, config.createActorId("Plain"), Verbs.record, "ignored");
		config.getHost().waitForMessagesToFinish();
		assertTrue(SEEN.isEmpty());
		send(config, target, Verbs.record, "handled");
		config.getHost().waitForMessagesToFinish();
		assertEquals("handled", SEEN.poll().getString("text"));
		Statistics stats = config.getHost().getStatisticsFor(target);
		// The two ignored messages count toward the three, and none of them counts as an error.
		assertEquals(3, stats.getMessageCount());
		assertEquals(0, stats.getErrorCount());
		config.getHost().close();
	}
}
