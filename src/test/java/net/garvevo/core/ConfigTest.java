/*
 * Builds Configs through SimpleBuilder and through a bare BaseBuilder, then checks defaults and
 * overrides, the printed summary, and the error text for missing settings and for duplicate or
 * unknown actor types. Actor types are registered one by one, by scanning a sample package, and
 * from a jar compiled while the test runs. `createActorId` is checked for generated and given
 * names, for the group it picks under the fixed and default assigners, and for parsing ids back
 * from strings.
 */
package net.garvevo.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.garvevo.core.TestActors.Plain;
import net.garvevo.core.TestActors.Recorder;
import net.garvevo.core.actor.ActorGroupStats;
import net.garvevo.core.actor.TimeActor;
import net.garvevo.core.actorgroup.DefaultActorGroupAssigner;
import net.garvevo.core.config.BaseBuilder;
import net.garvevo.core.config.SimpleBuilder;
import net.garvevo.sample.helloworld.Greeter;

/**
 * Configure a system, register actor types, name actors and place them in groups.
 */
class ConfigTest {

	@Test
	void buildsAConfigWithOverridesAndPrintsIt() {
		// Only actorGroups and eviction are overridden; the asserts expect every other setting,
		// such as 20 actorGroupThreads, to keep its default.
		Config config = new SimpleBuilder().actorGroups(4).eviction(0)
				.registerActorType("Recorder", Recorder.class).registerActorType("Stats", ActorGroupStats.class).build();
		assertEquals(4, config.getActorGroups());
		assertEquals(0, config.getEviction());
		assertEquals(20, config.getActorGroupThreads());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush makes sure everything printed has reached the byte buffer before it is read
		// back as text.
		config.printConfig(new PrintStream(out, true));
		String text = out.toString();
		// The expected lines include defaults never set here, such as FixedActorGroupAssigner and
		// backpressureLimit 100000, and list each registered type indented as name=simple class
		// name.
		for (String expected : new String[] { "Host: DefaultHost 1", "actorGroups=4", "actorGroupAssigner=FixedActorGroupAssigner",
				"eviction=0", "backpressureLimit=100000", "  Recorder=Recorder", "  Stats=ActorGroupStats" }) {
			assertTrue(text.contains(expected), expected + " in\n" + text);
		}
	}

	@Test
	void namesEveryMissingSetting() {
		// An anonymous BaseBuilder has none of SimpleBuilder's defaults. The test expects `build`
		// to name every missing function in one message, but not the thread count that was set.
		BaseBuilder builder = new BaseBuilder() {}.actorGroupThreads(2);
		RuntimeException e = assertThrows(RuntimeException.class, builder::build);
		assertTrue(e.getMessage().contains("Missing actorGroupAssigner function"), e.getMessage());
		assertTrue(e.getMessage().contains("Missing clock function"), e.getMessage());
		assertTrue(e.getMessage().contains("Missing persister factory function"), e.getMessage());
		assertFalse(e.getMessage().contains("actorGroupThreads"), e.getMessage());
	}

	@Test
	void registersActorTypesOneByOneAndByPackage() {
		BaseBuilder builder = new SimpleBuilder().registerActorType("Recorder", Recorder.class);
		// The same name is refused even with another class, and the message names the type.
		RuntimeException duplicate = assertThrows(RuntimeException.class, () -> builder.registerActorType("Recorder", Plain.class));
		assertEquals("Duplicate type assignment: Recorder", duplicate.getMessage());
		// The failed duplicate leaves the first Recorder in place, and scanning the sample package
		// adds Greeter beside it.
		Config config = builder.registerActorsInPackage("net.garvevo.sample.helloworld").build();
		assertEquals(Set.of("Recorder", "Greeter"), Set.copyOf(config.getActorTypes()));
		assertEquals(Greeter.class, config.getActorClass("Greeter"));
		// Unknown types are rejected when an id is made, not only at build time.
		RuntimeException unknown = assertThrows(RuntimeException.class, () -> config.createActorId("Nobody"));
		assertEquals("Unknown ActorType: Nobody", unknown.getMessage());
	}

	@Test
	void registersActorTypesFromAJar(@TempDir Path dir) throws Exception {
		Path source = Files.createDirectories(dir.resolve("src/jarred"));
		Files.writeString(source.resolve("Jarred.java"), "package jarred; @net.garvevo.core.annotation.ActorType(name = \"Jarred\")"
				+ " public class Jarred extends net.garvevo.core.actor.JournalWriter {"
				+ " public Jarred(net.garvevo.core.Config c, net.garvevo.core.ActorId a) { super(c, a); } }");
		Files.writeString(source.resolve("Unmarked.java"), "package jarred; public class Unmarked { }");
		String classPath = Path.of(Actor.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
		// The two sources are compiled against the class-path root that holds Actor, and 0 means
		// the compiler succeeded. Unmarked has no annotation and must not be registered.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classPath, "-d", dir.resolve("classes").toString(),
				source.resolve("Jarred.java").toString(), source.resolve("Unmarked.java").toString()));
		Path jar = dir.resolve("actors.jar");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
			// The package's own directory entry reaches ClassUtilities as an empty name and is
			// skipped there.
			out.putNextEntry(new JarEntry("jarred/"));
			for (String name : new String[] { "jarred/Jarred.class", "jarred/Unmarked.class" }) {
				out.putNextEntry(new JarEntry(name));
				out.write(Files.readAllBytes(dir.resolve("classes").resolve(name)));
			}
		}
		ClassLoader saved = Thread.currentThread().getContextClassLoader();
		// The saved loader is the parent, so jarred.Jarred resolves its Actor superclass from the
		// classes already loaded. Setting the new loader on the thread is what makes the package
		// scan search the jar, and finally restores the old one for later tests.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toUri().toURL() }, saved)) {
			Thread.currentThread().setContextClassLoader(loader);
			Config config = new SimpleBuilder().registerActorsInPackage("jarred").build();
			assertEquals(Set.of("Jarred"), Set.copyOf(config.getActorTypes()));
			assertEquals("jarred.Jarred", config.getActorClass("Jarred").getName());
		} finally {
			Thread.currentThread().setContextClassLoader(saved);
		}
	}

	@Test
	void namesActorsAndPlacesThemInGroups() {
		Config config = new SimpleBuilder().hostNumber(3).registerActorType("Recorder", Recorder.class)
				.registerActorType("Time", TimeActor.class).build();
		ActorId first = config.createActorId("Recorder");
		ActorId second = config.createActorId("Recorder");
		// Generated names are numbers counting up, so two calls in a row differ by one.
		assertEquals(Long.parseLong(first.getName()) + 1, Long.parseLong(second.getName()));
		// A "type:name" string keeps the given name and, with the fixed assigner, lands in group
		// 1.
		assertEquals(new ActorId("Recorder", "bob", 1), config.createActorId("Recorder:bob"));
		// With host number 3, the test expects the host-bound TimeActor to get group -3.
		assertEquals(-3, config.createActorId("Time").getActorGroup());
		assertEquals(first, ActorId.createFromString(first.toString()));
		// Strings with only two parts, or with a group that is not a number, must fail to parse.
		assertThrows(RuntimeException.class, () -> ActorId.createFromString("Recorder:bob"));
		assertThrows(RuntimeException.class, () -> ActorId.createFromString("Recorder:bob:one"));
	}

	@Test
	void defaultAssignerSpreadsActorsByName() {
		// Under DefaultActorGroupAssigner the group is expected to follow from the name.
		// Re-creating an id by name must give the same group, and 40 generated names must reach
		// all of groups 1 to 4.
		Config config = new SimpleBuilder().actorGroups(4).actorGroupAssigner(DefaultActorGroupAssigner::new)
				.registerActorType("Recorder", Recorder.class).registerActorType("Time", TimeActor.class).build();
		Set<Integer> groups = new HashSet<>();
		for (int i = 0; i < 40; i++) {
			ActorId id = config.createActorId("Recorder");
			assertEquals(id.getActorGroup(), config.createActorId("Recorder:" + id.getName()).getActorGroup());
			groups.add(id.getActorGroup());
		}
		assertEquals(Set.of(1, 2, 3, 4), groups);
		// With the default host number, TimeActor gets group -1.
		assertEquals(-1, config.createActorId("Time").getActorGroup());
	}
}
