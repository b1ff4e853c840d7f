/*
 * Plain mutable pair of float coordinates, both 0 until set.
 */
package com.melverio.fortconquer.units;

/**
 * A point or offset in pixels.
 */
public class Vector2 {
	public float x;
	public float y;

	public Vector2() {
	}
}
