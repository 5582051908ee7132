/*
 * Tests the schedulers under failing handlers, saves and constructors, under backpressure, and
 * under concurrent load with eviction. Also checks the statistics they keep and print, and the
 * order and completeness of host shutdown. Output on System.out or System.err is captured with
 * `TestActors.capture`, and the close and sleep helpers turn checked exceptions into unchecked
 * ones so they can run inside a Runnable.
 */
package net.garvevo.core;

import static net.garvevo.core.TestActors.SEEN;
import static net.garvevo.core.TestActors.STATE;
import static net.garvevo.core.TestActors.capture;
import static net.garvevo.core.TestActors.send;
import static net.garvevo.core.TestActors.start;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import net.garvevo.core.TestActors.Verbs;
import net.garvevo.core.actor.ActorGroupStats;
import net.garvevo.core.actor.TimeActor;
import net.garvevo.core.actorgroup.DefaultActorGroupAssigner;
import net.garvevo.core.config.SimpleBuilder;
import net.garvevo.core.jug.AuditMessageLoad;
import net.garvevo.core.jug.NormalMessage;
import net.garvevo.core.scheduler.Statistics;

/**
 * Survive load and errors, watch statistics, shut down cleanly.
 */
class SchedulerTest {

	@Test
	@Timeout(10)
	void reportsFailuresAndGoesOn() {
		// This registration uses a factory: an anonymous Recorder whose `save` always throws.
		Config config = start(new SimpleBuilder().registerActorType("Unsaved", TestActors.Recorder.class, (c, id) -> new TestActors.Recorder(c, id) {
			@Override
			public void save() {
				throw new IllegalStateException("cannot save");
			}
		}));
		ActorId faulty = config.createActorId("Recorder:faulty");
		ActorId unsaved = config.createActorId("Unsaved");
		// Errors are printed on System.err, so the whole sequence runs while that stream is
		// captured.
		String err = capture(true, () -> {
			send(config, faulty, Verbs.fail, "first");
			send(config, faulty, Verbs.record, "second");
			// Broken's constructor throws, so this message cannot be handled, and an error naming
			// the actor is expected.
			send(config, config.createActorId("Broken:never"), Verbs.record, "lost");
			config.getHost().waitForMessagesToFinish();
			// A failed save at the end of a run leaves the actor able to take later messages.
			send(config, unsaved, Verbs.record, "first");
			config.getHost().waitForMessagesToFinish();
			send(config, unsaved, Verbs.record, "second");
			config.getHost().waitForMessagesToFinish();
			// Both records to the Unsaved actor must be handled even though each save after them
			// fails.
			assertEquals(2, SEEN.stream().filter(m -> m.getTarget().equals(unsaved)).count());
			assertEquals(2, config.getHost().getStatisticsFor(faulty).getErrorCount());
			close(config);
		});
		assertTrue(err.contains("Error in actor Recorder:faulty:1"), err);
		assertTrue(err.contains("IllegalStateException: failing on purpose"), err);
		assertTrue(err.contains("Error in actor Broken:never:1"), err);
		assertTrue(err.contains("IllegalStateException: cannot be built"), err);
		// The fail handler throws before touching count, so only the record message shows, as
		// count 1 with text "second".
		assertTrue(STATE.get(faulty).startsWith("1|second|"));
	}

	@Test
	void backpressureHoldsABurstBack() {
		// A limit of one queued message and a wait of 1 ms make a burst of 20 force the group to
		// sleep, which shows as sleep time in group 1.
		Config config = start(new SimpleBuilder().backpressureLimit(1).backpressureWaitMs(1));
		for (int i = 0; i < 20; i++) {
			send(config, config.createActorId("Recorder"), Verbs.record, "burst");
		}
		config.getHost().waitForMessagesToFinish();
		assertEquals(20, SEEN.size());
		assertTrue(config.getHost().getActorGroupStatistics().get(1).getTotalSleepTime() > 0);
		close(config);
	}

	@Test
	void processesEachMessageOnceUnderLoadAndEviction() throws Exception {
		// Eviction after 100, two groups and four threads per group put concurrency and eviction
		// under test together.
		Config config = start(new SimpleBuilder().eviction(100).actorGroups(2).actorGroupThreads(4)
				.actorGroupAssigner(DefaultActorGroupAssigner::new));
		List<ActorId> actors = new ArrayList<>();
		for (int i = 0; i < 40; i++) {
			actors.add(config.createActorId("Recorder"));
		}
		List<Callable<Void>> senders = new ArrayList<>();
		for (int s = 0; s < 4; s++) {
			senders.add(() -> {
				// Four senders each send 500 messages round-robin over 40 actors: 2000 messages in
				// all, 50 per actor.
				for (int i = 0; i < 500; i++) {
					send(config, actors.get(i % actors.size()), Verbs.record, "load");
				}
				return null;
			});
		}
		ExecutorService pool = Executors.newFixedThreadPool(4);
		for (Future<Void> sender : pool.invokeAll(senders)) {
			sender.get();
		}
		pool.shutdown();
		config.getHost().waitForMessagesToFinish();
		// The first field of each STATE entry is that Recorder's saved count. A sum of 2000 shows
		// no message was lost or handled twice, even with counts restored after eviction.
		assertEquals(2000, STATE.values().stream().mapToInt(state -> Integer.parseInt(state.split("\\|")[0])).sum());
		long evicted = 0;
		for (Statistics stats : config.getHost().getActorGroupStatistics().values()) {
			evicted += stats.getActorsEvicted();
			// With all messages finished, no group may report any load left.
			assertEquals(0, stats.getMessageLoad());
		}
		// At least one eviction per actor is expected across both groups.
		assertTrue(evicted >= actors.size());
		for (ActorGroup group : config.getHost().getActorGroups()) {
			// An audit message goes straight to each group's scheduler, bypassing `Host.send`,
			// before the host closes.
			group.getScheduler().addMessage(new AuditMessageLoad());
		}
		close(config);
	}

	@Test
	void showsLiveStatisticsPeriodicallyAndOnceAtClose() throws InterruptedException {
		// The Stats actor is registered and then started with the built-in Start verb, which makes
		// it print statistics.
		Config config = start(new SimpleBuilder().registerActorType("Stats", ActorGroupStats.class));
		ActorId recorder = config.createActorId("Recorder");
		String out = capture(false, () -> {
			config.getHost().send(new NormalMessage(config, config.createMessage().ask(config.createActorId("Stats")).to(Actor.Builtin.Start)));
			for (int i = 0; i < 5; i++) {
				send(config, recorder, Verbs.record, "counted");
			}
			config.getHost().waitForMessagesToFinish();
			Statistics stats = config.getHost().getStatisticsFor(recorder);
			// `getStatisticsFor` is expected to return the very object held for the actor's group,
			// group 1 here.
			assertSame(stats, config.getHost().getActorGroupStatistics().get(1));
			assertEquals(1, stats.getActorsRealized());
			assertEquals(5, stats.getMessageCount());
			assertTrue(stats.getMaxMessageLoad() >= 1);
			assertEquals(0, stats.getMessageLoad());
			// The 3.5 s pause is long enough for the test to expect at least one periodic report
			// before close.
			sleep(3500);
			close(config);
		});
		int periodic = out.lastIndexOf("***** Periodic statistics for ActorGroup 1");
		int last = out.indexOf("***** Final statistics for ActorGroup 1");
		// At least one periodic report must come before the final one, and the final report must
		// appear exactly once.
		assertTrue(periodic >= 0 && last > periodic, out);
		assertEquals(last, out.lastIndexOf("***** Final statistics for ActorGroup 1"), out);
		assertTrue(out.substring(last).contains("Messages processed=5"), out);
	}

	@Test
	@Timeout(10)
	void closeClosesHostBoundActorsAndStopsEveryThread() throws InterruptedException {
		// A snapshot of the live threads lets the end of the test find those the host started.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		ConcurrentLinkedQueue<String> events = new ConcurrentLinkedQueue<>();
		Config config = start(new SimpleBuilder().registerActorType("Time", TimeActor.class, (c, id) -> new TimeActor(c, id) {
			@Override
			public void close() {
				// This records whether group 1 was already closing; the expected false means
				// host-bound actors close before the groups start to close.
				events.add("Time closed while group 1 closing=" + c.getHost().getActorGroupStatistics().get(1).isClosing());
			}
		}).registerActorType("Failing", TimeActor.class, (c, id) -> new TimeActor(c, id) {
			@Override
			public void close() throws IOException {
				events.add("Failing closed");
				throw new IOException("cannot close");
			}
		}));
		// A verb without a handler just makes the host create each Time actor so that it exists at
		// close.
		config.getHost().send(new NormalMessage(config, config.createMessage().ask(config.createActorId("Time")).to(Verbs.nothing)));
		config.getHost().send(new NormalMessage(config, config.createMessage().ask(config.createActorId("Failing")).to(Verbs.nothing)));
		send(config, config.createActorId("Recorder"), Verbs.record, "before close");
		// A host-bound actor that fails to close holds the close back no longer.
		capture(true, () -> close(config));
		assertEquals(Set.of("Time closed while group 1 closing=false", "Failing closed"), Set.copyOf(events));
		assertEquals(1, SEEN.size());
		// Each thread started since the snapshot gets up to 2 s to end and must not be alive
		// afterwards.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread)) {
				thread.join(2000);
				assertFalse(thread.isAlive(), thread.getName());
			}
		}
	}

	/**
	 * The IOException is wrapped so that close can run inside the Runnable passed to `capture`.
	 */
	private static void close(Config config) {
		try {
			config.getHost().close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
