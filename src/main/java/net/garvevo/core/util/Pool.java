package net.garvevo.core.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A pool of at most size items, created when first needed.
 */
public class Pool<T> {
	private int size;
	private PoolItemFactory<T> factory;
	private AtomicInteger created = new AtomicInteger();
	private BlockingQueue<T> items = new LinkedBlockingQueue<>();

	public Pool(int size, PoolItemFactory<T> factory) {
		this.size = size;
		this.factory = factory;
	}

	/**
	 * Take an idle item, create one while fewer than size exist, else wait for one to be returned.
	 * @return
	 * @throws InterruptedException
	 */
	public T acquireItem() throws InterruptedException {
		T item = items.poll();
		if (item != null) {
			return item;
		}
		if (created.getAndUpdate(n -> n < size ? n + 1 : n) < size) {
			return factory.createItem();
		}
		return items.take();
	}

	/**
	 * Give an acquired item back to the pool
	 * @param item
	 * @throws InterruptedException
	 */
	public void returnItem(T item) throws InterruptedException {
		items.put(item);
	}
}
