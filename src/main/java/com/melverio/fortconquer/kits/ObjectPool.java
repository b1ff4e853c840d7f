package com.melverio.fortconquer.kits;

import java.util.ArrayList;
import java.util.List;

/**
 * A pool of reusable objects. Pools add themselves to _pools, so all of them can be emptied at
 * once (GreedPool.resetAll).
 */
public interface ObjectPool<T> {

	/**
	 * Every pool made so far; the game clears it when it rebuilds its pools.
	 */
	List<ObjectPool<?>> _pools = new ArrayList<ObjectPool<?>>();

	/**
	 * A pooled object, or a new one when the pool is empty.
	 */
	T get();

	/**
	 * Gives obj back for a later get.
	 */
	void put(T obj);

	/**
	 * Drops the pooled objects.
	 */
	void reset();
}
