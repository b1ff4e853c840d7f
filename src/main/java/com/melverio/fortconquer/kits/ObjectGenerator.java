/*
 * Creates a new object each time newObject is called, for a pool that needs one.
 */
package com.melverio.fortconquer.kits;

/**
 * Makes the objects of a pool.
 */
public interface ObjectGenerator<T> {

	T newObject();
}
