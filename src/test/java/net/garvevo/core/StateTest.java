/*
 * Checks that `@Save` fields survive eviction and are restored, with the default serializer and
 * with Kryo. Also covers that an actor which is not evicted is still saved, that an actor without
 * `@Save` fields stores nothing, and that the memory persister hides writes until commit. Finally,
 * a message serialized and deserialized must come back with its routes, history and fields.
 */
package net.garvevo.core;

import static net.garvevo.core.TestActors.STATE;
import static net.garvevo.core.TestActors.send;
import static net.garvevo.core.TestActors.start;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Test;

import net.garvevo.core.TestActors.Verbs;
import net.garvevo.core.config.BaseBuilder;
import net.garvevo.core.config.SimpleBuilder;
import net.garvevo.core.persist.memory.MemoryPersisterFactory;
import net.garvevo.core.scheduler.Statistics;
import net.garvevo.core.serialize.kryo.KryoSerializerFactory;

/**
 * Keep actor state across eviction, serialize messages; each with Gson and with Kryo.
 */
class StateTest {

	private static BaseBuilder builder(boolean kryo) {
		BaseBuilder builder = new SimpleBuilder();
		// false keeps SimpleBuilder's default serializer, so each parameterized test runs once per
		// serializer.
		return kryo ? builder.serializerFactory(KryoSerializerFactory::new) : builder;
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void keepsStateAcrossEviction(boolean kryo) throws IOException {
		Config config = start(builder(kryo).eviction(100));
		ActorId id = config.createActorId("Recorder:keeper");
		List<String> notes = new ArrayList<>();
		for (int i = 1; i <= 3; i++) {
			// Each note is padded with 100 spaces so the saved state has some size; the list of
			// notes is kept across the runs.
			notes.add("note " + i + " ".repeat(100));
			send(config, id, Verbs.record, notes.get(i - 1));
			config.getHost().waitForMessagesToFinish();
		}
		// Count 3, the last text and all three notes show that every field was restored after each
		// eviction.
		assertEquals(3 + "|" + notes.get(2) + "|" + notes, STATE.get(id));
		Statistics stats = config.getHost().getStatisticsFor(id);
		assertEquals(3, stats.getActorsRealized());
		assertEquals(3, stats.getActorsEvicted());
		assertEquals(3, stats.getSaveCount());
		// There are three realizations but only two restores, because the first realization finds
		// no saved state.
		assertEquals(2, stats.getRestoreCount());
		config.getHost().close();
	}

	@Test
	void keepsAnActorThatDoesNotAskToGoAndSavesNothingWithoutSaveFields() throws IOException {
		// With eviction 0, the test expects no evictions, yet a save after each of the two rounds.
		Config config = start(new SimpleBuilder().eviction(0));
		ActorId kept = config.createActorId("Recorder");
		ActorId plain = config.createActorId("Plain");
		for (int i = 0; i < 2; i++) {
			send(config, kept, Verbs.record, "again");
			send(config, plain, Verbs.record, "again");
			config.getHost().waitForMessagesToFinish();
		}
		Statistics stats = config.getHost().getStatisticsFor(kept);
		// The statistics belong to the group shared with Plain, so the two realizations are
		// expected to be one per actor.
		assertEquals(2, stats.getActorsRealized());
		assertEquals(0, stats.getActorsEvicted());
		assertEquals(2, stats.getSaveCount());
		assertEquals(0, stats.getRestoreCount());
		// Plain has no `@Save` fields, so nothing is stored under its id string.
		assertNull(config.getPersisterFactory().create(plain).read(plain.toString()));
		config.getHost().close();
	}

	@Test
	void memoryPersisterPublishesOnlyCommittedWrites() {
		MemoryPersisterFactory factory = new MemoryPersisterFactory(null);
		ActorId id = new ActorId("Recorder", "a", 1);
		Persister writer = factory.create(id);
		writer.begin();
		writer.write("a", new byte[] { 1 });
		// The rolled-back write of "a" must never become visible.
		writer.rollback();
		writer.begin();
		writer.write("b", new byte[] { 2 });
		// A second persister for the same id must not see "b" before commit.
		assertNull(factory.create(id).read("b"));
		writer.commit();
		assertNull(factory.create(id).read("a"));
		assertArrayEquals(new byte[] { 2 }, factory.create(id).read("b"));
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void serializesMessagesInEveryPart(boolean kryo) {
		Config config = builder(kryo).registerActorType("Recorder", TestActors.Recorder.class).build();
		ActorId first = config.createActorId("Recorder");
		ActorId who = config.createActorId("Recorder:who");
		String text = "hello".repeat(300);
		Message message = config.createMessage().keepHistory(true).put("text", text).put("number", 7).put("who", who)
				.ask(first).to(Verbs.record).ask(who).to(Actor.Builtin.Start).ask(first).to(Verbs.fail);
		// `popRoute` makes the first route current and, with history kept, records it. That leaves
		// verb record current, Start and fail pending, and `first` in the history.
		message.popRoute();
		Serializer serializer = config.getSerializerFactory().create(first);
		Message back = serializer.deserialize(serializer.serialize(message));
		// Equal `toString` output is a broad check; the asserts after it check each part one by
		// one.
		assertEquals(message.toString(), back.toString());
		assertEquals(message.getMessageId().getTimestamp(), back.getMessageId().getTimestamp());
		assertEquals(Verbs.record, back.getVerb());
		assertEquals(List.of(Actor.Builtin.Start, Verbs.fail), back.getRoutes().stream().map(Route::getVerb).toList());
		assertEquals(List.of(first), back.getHistory().stream().map(Route::getTarget).toList());
		assertEquals(7, back.getInteger("number"));
		assertEquals(who, back.getActorId("who"));
		assertEquals(text, back.getString("text"));
	}
}
