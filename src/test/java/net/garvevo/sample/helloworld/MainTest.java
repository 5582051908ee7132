/*
 * Runs the hello-world program with its console output captured, then checks the output for the
 * greeter's greetings and the final statistics.
 */
package net.garvevo.sample.helloworld;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.junit.jupiter.api.Test;

import net.garvevo.core.TestActors;

/**
 * The example.
 */
class MainTest {

	@Test
	void greetsAndPrintsTheFinalStatistics() {
		String out = TestActors.capture(false, () -> {
			try {
				Main.main(new String[0]);
			} catch (IOException e) {
				// The lambda cannot throw the checked exception that main declares, so it is
				// rethrown unchecked.
				throw new UncheckedIOException(e);
			}
		});
		// Passing the output as the failure message shows the whole capture when a check fails.
		assertTrue(out.contains("Hello, World! (greeting 1 from Greeter:greeter:1)"), out);
		assertTrue(out.contains("Hello, actors! (greeting 3 from Greeter:greeter:1)"), out);
		assertTrue(out.contains("***** Final statistics for ActorGroup 1"), out);
		assertTrue(out.contains("Messages processed=3"), out);
	}
}
