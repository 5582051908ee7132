package net.garvevo.core.persist.memory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.garvevo.core.ActorId;
import net.garvevo.core.Config;
import net.garvevo.core.Persister;
import net.garvevo.core.persist.PersisterFactory;

/**
 * Keeps the persisted files in memory, in one store shared by every persister of this factory.
 */
public class MemoryPersisterFactory implements PersisterFactory {
	private Map<String,byte[]> store = new ConcurrentHashMap<>();

	public MemoryPersisterFactory(Config config) {
	}

	@Override
	public Persister create(ActorId actorId) {
		return new MemoryPersister();
	}

	@Override
	public void close() {
		store.clear();
	}

	/**
	 * Stages its writes between begin and commit; a rollback drops them.
	 */
	public class MemoryPersister implements Persister {
		private Map<String,byte[]> batch = new HashMap<>();

		@Override
		public void begin() {
			batch.clear();
		}

		@Override
		public void commit() {
			store.putAll(batch);
			batch.clear();
		}

		@Override
		public void rollback() {
			batch.clear();
		}

		@Override
		public void write(String filename, byte[] bytes) {
			batch.put(filename, bytes);
		}

		@Override
		public byte[] read(String filename) {
			return store.get(filename);
		}
	}
}
