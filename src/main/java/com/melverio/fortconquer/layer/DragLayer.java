/*
 * Moves itself horizontally under touch drags and keeps gliding after release, using a small force
 * model run once per frame. onAreaTouched turns finger motion into the velocity V, and signal
 * records whether a finger is down (0) or not (1). onManagedUpdate adds a spring force and a
 * friction force that opposes V, integrates them into V, and shifts the entity by V times the
 * elapsed time. Every position change calls updateSpring, which subclasses can override to pull
 * the layer back. The base version leaves the spring at zero. Empty hooks report press, release,
 * click and stop to subclasses.
 */
package com.melverio.fortconquer.layer;

import com.melverio.fortconquer.scenes.SmartEntity;

import org.anddev.andengine.input.touch.TouchEvent;

public class DragLayer extends SmartEntity {

	/**
	 * Touch samples use the raw MotionEvent coordinates; prev is the last sample used for
	 * velocity, grab the press-down point, init the starting position.
	 */
	protected final Vector cur = new Vector(0, 0);
	protected final Vector prev = new Vector(0, 0);
	protected final Vector grab = new Vector(0, 0);
	protected final Vector init = new Vector(0, 0);
	protected final Vector spring = new Vector(0, 0);

	/**
	 * Starts at 1 so the layer can glide and report onStop before any touch.
	 */
	protected int signal = 1;

	protected boolean isScrolling = false;
	protected boolean enableDrag = true;

	/**
	 * Combined with P_S, this yields a friction of magnitude 50 along x only.
	 */
	protected final Vector P_F_F = new Vector(50, 0);
	protected final long P_TIME_SENSITIVE = 20;

	protected final Vector P_ZERO = new Vector(0, 0);
	protected final Vector P_V_STOP = new Vector(20, 20);
	protected final Vector P_K = new Vector(30, 0);
	protected final float P_V_ATU = 1300;

	/**
	 * Component-wise mask that zeroes y wherever it is applied, so only horizontal motion
	 * survives: (300, 40) becomes (300, 0).
	 */
	protected final Vector P_S = new Vector(1, 0);
	protected final float P_SENSITIVE = 30;
	protected final float P_S_SENSITIVE = 8;
	protected final Vector P_B_S = new Vector(75, 75);

	protected final Vector F_F = new Vector(0, 0);
	protected final Vector F_S = new Vector(0, 0);
	protected final Vector F_T = new Vector(0, 0);

	protected final Vector V = new Vector(0, 0);
	protected final Vector A = new Vector(0, 0);

	protected final Vector MOVE = new Vector(0, 0);

	protected final Vector temp = new Vector(0, 0);

	/**
	 * Mass for A = F / M, so a net force of 50 gives an acceleration of 500 per second squared.
	 */
	protected final float M = 0.1f;
	protected float D2V = 2.5f;

	protected float delay = 0;

	/**
	 * Delays are in seconds and are counted down by onManagedUpdate while the finger is down.
	 */
	protected final float P_HOLD_DELAY = 0.3f;
	protected final float P_HOLD_DOWN_DELAY = 0.4f;
	protected final float P_NORMAL_DELAY = 50f;

	protected long prevMs = 0;
	protected long curMs = 0;

	public DragLayer(float pX, float pY) {
		super(pX, pY);
		init.reset(pX, pY);
	}

	/**
	 * The spring vector is scaled by P_K, so the base version adds no spring force.
	 */
	protected void updateSpring() {
		spring.reset(0, 0);
	}

	@Override
	public final void setPosition(final float pX, final float pY) {
		super.setPosition(pX, pY);
		updateSpring();
	}

	/**
	 * Drives the physics for one frame; secondsElapsed is the frame time and scales both the
	 * velocity gain and the move.
	 */
	@Override
	protected final void onManagedUpdate(float secondsElapsed) {
		// if pressed down, stop
		if ((delay <= 0) && (signal == 0)) {
			// Once the hold delay has run out with the finger still down, all motion is cleared,
			// so a held finger stops a glide.
			V.reset(P_ZERO);
			A.reset(P_ZERO);
			F_S.reset(P_ZERO);
		}
		if ((delay >= 0) && (signal == 0)) {
			delay -= secondsElapsed;
		}

		// calculate current spring
		if (spring.greatAbsOr(P_ZERO)) {
			// Example: with P_K (30, 0), a spring of (2, 5) gives F_S = (60, 0).
			F_S.reset(P_K).multiply(spring).multiply(P_S);
		} else {
			F_S.reset(P_ZERO);
		}
		// calculate friction
		if (V.lessEqAbsAnd(P_V_STOP)) {
			F_F.reset(P_ZERO);
		} else {
			// Friction points against the masked velocity: V = (200, 0) gives unit (1, 0), then
			// (50, 0), then (-50, 0).
			F_F.reset(V).multiply(P_S).unit().multiply(P_F_F)
					.multiply(-1.0f);
		}
		// calculate Final
		F_T.reset(P_ZERO);
		F_T.add(F_S);
		F_T.add(F_F);
		// when the force is not big enough to move
		if (F_F.equals(P_ZERO) && F_T.lessEqSqrt(P_F_F)) {
			F_T.reset(P_ZERO);
		}
		// the final total is not big enough to move, then stop
		if (F_T.equals(P_ZERO) && V.lessAbsAnd(P_V_STOP)) {
			V.reset(P_ZERO);
		}
		// calculate A
		A.reset(F_T).divideBy(M);
		// calculate V
		V.add(A.multiply(secondsElapsed));

		// calculate move
		if (spring.greatAbsOr(P_ZERO) && V.sameDirection(F_S)) {
			// While released, a layer moving the way the spring pulls travels at 75 units per
			// second plus F_S toward it, and V is clamped to unit(F_S) times P_V_STOP. For F_S =
			// (60, 0) that is V = (20, 0). While held, it does not move.
			if (signal != 0) {
				MOVE.reset(F_S).unit().multiply(P_B_S).add(F_S).multiply(
						secondsElapsed);
			} else {
				MOVE.reset(P_ZERO);
			}
			V.reset(F_S).unit().multiply(P_V_STOP);
		} else {
			if (F_T.equals(P_ZERO) && V.lessEqAbsAnd(P_V_STOP)) {
				V.reset(P_ZERO);
			}
			// Example: V = (400, 0) over 0.016 s moves 6.4 units.
			MOVE.reset(V).multiply(secondsElapsed);
		}

		// A press that lands during a glide moves the layer in the next frames, so its release is
		// not reported as a click.
		if (MOVE.greatAbsOr(P_ZERO)) {
			isScrolling = true;
		}
		this.setPosition(getX() + MOVE.x, getY() + MOVE.y);

		// onStop runs on every frame in which the layer is released and V is exactly zero, not
		// only once.
		if (V.equals(P_ZERO)) {
			if (signal == 1) {
				onStop();
			}
		}
		super.onManagedUpdate(secondsElapsed);
	}

	/**
	 * Handles every touch action and returns true each time, so every touch counts as handled.
	 */
	@Override
	public final boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		cur.reset(event.getMotionEvent().getX(), event.getMotionEvent().getY());
		curMs = System.currentTimeMillis();
		// Press: clears scrolling, starts the hold delay, and restarts velocity sampling from this
		// point.
		if (event.isActionDown()) {
			signal = 0;
			delay = P_HOLD_DOWN_DELAY;
			isScrolling = false;
			prev.reset(cur);
			grab.reset(cur);
			prevMs = curMs;
			onPressDown(event.getX(), event.getY());
		} else if (event.isActionMove()) {
			// With dragging disabled, move events are consumed but ignored.
			if(!enableDrag)
				return true;
			// During a move the delay becomes 50 s, so the hold stop only takes effect if a small
			// step sets it back to 0.3 s.
			delay = P_NORMAL_DELAY;
			// The contains override returns true, so the else branch only runs when a subclass
			// narrows contains.
			if (this.contains(event.getX(), event.getY())) {
				if (!isScrolling) {
					// A drag begins only after the finger has moved more than 30 units
					// horizontally from prev.
					if (temp.reset(cur).minus(prev).multiply(P_S).getLength() > P_SENSITIVE) {
						isScrolling = true;
					}
				}

				if (isScrolling) {
					// A step under 8 units counts as pausing, so the glide stops 0.3 s later
					// unless the finger moves on.
					if (temp.reset(cur).minus(prev).multiply(P_S).getLength() < P_S_SENSITIVE) {
						delay = P_HOLD_DELAY;
					}
					// Samples are taken at least 20 ms apart. 40 units in 40 ms gives 40 * 1000 /
					// (40 * 2.5) = 400, which is added to V, after which V is masked and halved:
					// from rest, V = (200, 0).
					if (curMs - prevMs > P_TIME_SENSITIVE) {
						this.V.add(temp.reset(cur).minus(prev).multiply(1000)
								.divideBy(((curMs - prevMs) * D2V))).multiply(P_S).divideBy(2);
						prev.reset(cur);
						prevMs = curMs;
					}
				}
			} else {
				prev.reset(cur);
				prevMs = curMs;
			}
		} else if (event.isActionUp()) {
			// Release: a press that never scrolled is a click. Otherwise the speed is capped at
			// 1300 while the direction is kept.
			onPressUp(event.getX(), event.getY());

			if (!isScrolling) {
				this.onClick(event.getX(), event.getY());
			} else {
				if (temp.reset(V).getLength() > P_V_ATU) {
					V.unit().multiply(P_V_ATU);
				}
			}
			isScrolling = false;
			// Back to released, which lets the glide run and onStop fire.
			signal = 1;
		}

		return true;
	}

	
	@Override
	public void setVisible(boolean visible) {
		// A hidden layer also stops updating, so it neither glides nor reports onStop.
		super.setVisible(visible);
		setIgnoreUpdate(!visible);
	}
	
	public boolean isEnableDrag() {
		return enableDrag;
	}

	public void setEnableDrag(boolean enableDrag) {
		this.enableDrag = enableDrag;
	}

	@Override
	public boolean contains(float pX, float pY) {
		return true;
	}

	/**
	 * The four hooks are empty here; subclasses override the ones they need.
	 */
	protected void onClick(float x, float y) {

	}

	protected void onPressUp(float x, float y) {

	}

	protected void onPressDown(float x, float y) {

	}

	protected void onStop() {

	}

	/**
	 * Mutable 2D vector whose operations change this instance and return it, so the layer can
	 * reuse its vector fields in chains that begin with reset.
	 */
	public static class Vector {
		public float x = 0;

		public float y = 0;

		public Vector(float x, float y) {
			this.x = x;
			this.y = y;
		}

		/**
		 * sum the value to the two variables;
		 * 
		 * @param value
		 * @return this vector
		 */
		public Vector add(float value) {
			this.x += value;
			this.y += value;
			return this;
		}

		/**
		 * sum the value to the x variables
		 * 
		 * @param value
		 * @return this vector
		 */
		public Vector addX(float value) {
			this.x += value;
			return this;
		}

		/**
		 * sum the value to the y variables;
		 * 
		 * @param value
		 * @return this vector
		 */
		public Vector addY(float value) {
			this.y += value;
			return this;
		}

		/**
		 * Sum the value from other Vector.
		 * 
		 * @param vec
		 * @return this vector
		 */
		public Vector add(Vector vec) {
			this.x += vec.x;
			this.y += vec.y;
			return this;
		}

		public float getLength() {
			return (float) Math.sqrt(x * x + y * y);
		}

		/**
		 * Minus the value from other Vector.
		 * 
		 * @param vec
		 * @return this vector
		 */
		public Vector minus(Vector vec) {
			this.x -= vec.x;
			this.y -= vec.y;
			return this;
		}

		/**
		 * Divide by the value.
		 * 
		 * @param value
		 * @return this vector
		 */
		public Vector divideBy(float value) {
			this.x /= value;
			this.y /= value;
			return this;
		}

		/**
		 * Multiply by the value.
		 * 
		 * @param value
		 * @return this vector
		 */
		public Vector multiply(float value) {
			this.x *= value;
			this.y *= value;
			return this;
		}

		/**
		 * Multiple values of the x and y component, respectively.
		 * 
		 * @param value1
		 *            value of x multiply by
		 * @param value2
		 *            value of y multiply by
		 * @return this vector
		 */
		public Vector multiply(float value1, float value2) {
			this.x *= value1;
			this.y *= value2;
			return this;
		}

		/**
		 * Multiple values of the x and y component from other Vector.
		 * 
		 * @param vec
		 * @return this vector
		 */
		public Vector multiply(Vector vec) {
			this.x *= vec.x;
			this.y *= vec.y;
			return this;
		}

		/**
		 * Reset the x and y component with given values.
		 * 
		 * @param x
		 * @param y
		 * @return this vector
		 */
		public Vector reset(float x, float y) {
			this.x = x;
			this.y = y;
			return this;
		}

		/**
		 * Copy the values of other Vector
		 * 
		 * @param vec
		 * @return this vector
		 */
		public Vector reset(Vector vec) {
			this.x = vec.x;
			this.y = vec.y;
			return this;
		}

		/**
		 * A zero component stays zero, so (0, 0) stays (0, 0) instead of becoming NaN.
		 */
		public Vector unit() {
			float length = (float) Math.sqrt(x * x + y * y);
			x = (x == 0) ? 0 : (x / length);
			y = (y == 0) ? 0 : (y / length);
			return this;
		}

		/**
		 * Compares the ratios x/y and y/x, falling back to the sign of a component when the other
		 * is zero: (3, 0) against (5, 0) gives 1 = 1 and 0 = 0, so true, while (-3, 0) against (5,
		 * 0) gives -1 against 1, so false.
		 */
		public boolean sameDirection(Vector focus) {
			float x1 = (y == 0) ? ((x == 0) ? 0 : x / Math.abs(x)) : x / y;
			float x2 = (focus.y == 0) ? ((focus.x == 0) ? 0 : focus.x
					/ Math.abs(focus.x)) : focus.x / focus.y;

			if (x1 == x2) {

				float y1 = (x == 0) ? ((y == 0) ? 0 : y / Math.abs(y)) : y / x;
				float y2 = (focus.x == 0) ? ((focus.y == 0) ? 0 : focus.y
						/ Math.abs(focus.y)) : focus.y / focus.x;
				return y1 == y2;
			}

			return false;
		}

		/**
		 * "And" requires both components to meet the test and "Or" either one; "Abs" compares
		 * magnitudes.
		 */
		public boolean lessEqAbsAnd(Vector focus) {
			return (Math.abs(x) <= Math.abs(focus.x))
					&& (Math.abs(y) <= Math.abs(focus.y));
		}

		public boolean lessAbsAnd(Vector focus) {
			return (Math.abs(x) < Math.abs(focus.x))
					&& (Math.abs(y) < Math.abs(focus.y));
		}

		public boolean greatEqAbsAnd(Vector focus) {
			return (Math.abs(x) >= Math.abs(focus.x))
					&& (Math.abs(y) >= Math.abs(focus.y));
		}

		/**
		 * Compares squared lengths, which avoids a square root.
		 */
		public boolean lessEqSqrt(Vector focus) {
			return Math.pow(x, 2) + Math.pow(y, 2) <= Math.pow(focus.x, 2)
					+ Math.pow(focus.y, 2);
		}

		/**
		 * Unlike greatAbsOr, this compares signed values.
		 */
		public boolean greatOr(Vector focus) {
			return x > focus.x || y > focus.y;
		}

		public boolean greatAbsOr(Vector focus) {
			return Math.abs(x) > Math.abs(focus.x)
					|| Math.abs(y) > Math.abs(focus.y);
		}

		@Override
		public String toString() {
			return "Vector [x=" + x + ", y=" + y + "]";
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + Float.floatToIntBits(x);
			result = prime * result + Float.floatToIntBits(y);
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Vector other = (Vector) obj;
			// Comparing bit patterns follows Float.equals: 0.0 and -0.0 differ, and NaN equals
			// NaN.
			if (Float.floatToIntBits(x) != Float.floatToIntBits(other.x))
				return false;
			if (Float.floatToIntBits(y) != Float.floatToIntBits(other.y))
				return false;
			return true;
		}
	}
}
