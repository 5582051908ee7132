package net.garvevo.core.message;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicInteger;

import net.garvevo.core.Config;
import net.garvevo.core.MessageId;

/**
 * A message id made of the config's current time and a number from a counter.
 */
public class DefaultMessageId implements MessageId {
	private static final AtomicInteger counter = new AtomicInteger();
	private Instant timestamp;
	private int unique;

	public DefaultMessageId() {
	}

	public DefaultMessageId(Instant timestamp, int unique) {
		this.timestamp = timestamp;
		this.unique = unique;
	}

	/**
	 * A new id at the config's current time.
	 */
	public DefaultMessageId(Config config) {
		this(config.now(), counter.incrementAndGet());
	}

	@Override
	public Instant getTimestamp() {
		return timestamp;
	}

	@Override
	public int getUnique() {
		return unique;
	}

	@Override
	public String toString() {
		return timestamp + "#" + unique;
	}
}
