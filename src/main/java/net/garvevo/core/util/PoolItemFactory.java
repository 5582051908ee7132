package net.garvevo.core.util;

/**
 * Creates the items of a Pool when the pool needs one.
 */
public interface PoolItemFactory<T> {

	/**
	 * @return a new item for the pool
	 */
	T createItem();
}
