// Stand-in for AndEngine GLES1 (org.anddev.andengine): the root entity with background, touch areas and touch listeners.
package org.anddev.andengine.entity.scene;

import java.util.ArrayList;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.background.IBackground;
import org.anddev.andengine.input.touch.TouchEvent;

import android.util.SparseArray;

public class Scene extends Entity {
	/**
	 * Starts null in this stub, so nothing updates until one is set; AndEngine's Scene starts with
	 * a black ColorBackground.
	 */
	private IBackground mBackground;

	private final ArrayList<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
	private IOnSceneTouchListener mOnSceneTouchListener;
	private IOnAreaTouchListener mOnAreaTouchListener;
	private boolean mOnAreaTouchTraversalBackToFront = true;

	private boolean mTouchAreaBindingEnabled;
	private boolean mOnSceneTouchListenerBindingEnabled;
	private final SparseArray<ITouchArea> mTouchAreaBindings = new SparseArray<ITouchArea>();
	private final SparseArray<IOnSceneTouchListener> mOnSceneTouchListenerBindings = new SparseArray<IOnSceneTouchListener>();

	public IBackground getBackground() {
		return this.mBackground;
	}

	public void setBackground(final IBackground pBackground) {
		this.mBackground = pBackground;
	}

	/** There are no child scenes here, so there is nothing to clear. */
	public void clearChildScene() {
	}

	public void registerTouchArea(final ITouchArea pTouchArea) {
		this.mTouchAreas.add(pTouchArea);
	}

	public boolean unregisterTouchArea(final ITouchArea pTouchArea) {
		return this.mTouchAreas.remove(pTouchArea);
	}

	public void clearTouchAreas() {
		this.mTouchAreas.clear();
	}

	public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener) {
		this.mOnSceneTouchListener = pOnSceneTouchListener;
	}

	public void setOnAreaTouchListener(final IOnAreaTouchListener pOnAreaTouchListener) {
		this.mOnAreaTouchListener = pOnAreaTouchListener;
	}

	public void setOnAreaTouchTraversalFrontToBack() {
		this.mOnAreaTouchTraversalBackToFront = false;
	}

	public void setTouchAreaBindingEnabled(final boolean pTouchAreaBindingEnabled) {
		this.mTouchAreaBindingEnabled = pTouchAreaBindingEnabled;
		if(!pTouchAreaBindingEnabled) {
			this.mTouchAreaBindings.clear();
		}
	}

	public void setOnSceneTouchListenerBindingEnabled(final boolean pOnSceneTouchListenerBindingEnabled) {
		this.mOnSceneTouchListenerBindingEnabled = pOnSceneTouchListenerBindingEnabled;
		if(!pOnSceneTouchListenerBindingEnabled) {
			this.mOnSceneTouchListenerBindings.clear();
		}
	}

	/**
	 * Unlike AndEngine's Scene, no child scene is updated here, so only the background and then
	 * the entity update run.
	 */
	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		if(this.mBackground != null) {
			this.mBackground.onUpdate(pSecondsElapsed);
		}
		super.onManagedUpdate(pSecondsElapsed);
	}

	/**
	 * Offers a touch in this scene's coordinates: to a bound listener or area (moves and ups, when binding
	 * is on), then to the touch areas that contain it (registration order, or reverse when front to back),
	 * each area before the scene's area listener, and last to the scene touch listener.
	 * @return whether someone handled it.
	 */
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		// AndEngine's Scene offers the touch to a child scene first; this stub has no child
		// scenes, so the bindings are checked first.
		final int pointerID = pSceneTouchEvent.getPointerID();
		final boolean isActionDown = pSceneTouchEvent.isActionDown();
		final boolean isActionEnd = pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel();
		final float sceneX = pSceneTouchEvent.getX();
		final float sceneY = pSceneTouchEvent.getY();

		if(!isActionDown) {
			if(this.mOnSceneTouchListenerBindingEnabled) {
				final IOnSceneTouchListener boundListener = this.mOnSceneTouchListenerBindings.get(pointerID);
				if(boundListener != null) {
					if(isActionEnd) {
						this.mOnSceneTouchListenerBindings.remove(pointerID);
					}
					if(boundListener.onSceneTouchEvent(this, pSceneTouchEvent)) {
						return true;
					}
				}
			}
			if(this.mTouchAreaBindingEnabled) {
				final ITouchArea boundArea = this.mTouchAreaBindings.get(pointerID);
				if(boundArea != null) {
					if(isActionEnd) {
						this.mTouchAreaBindings.remove(pointerID);
					}
					if(this.onAreaTouchEvent(pSceneTouchEvent, sceneX, sceneY, boundArea)) {
						return true;
					}
				}
			}
		}

		final ITouchArea[] areas = this.mTouchAreas.toArray(new ITouchArea[this.mTouchAreas.size()]);
		final int count = areas.length;
		for(int i = 0; i < count; i++) {
			final ITouchArea area = areas[this.mOnAreaTouchTraversalBackToFront ? i : count - 1 - i];
			if(this.mTouchAreas.contains(area) && area.contains(sceneX, sceneY)) {
				if(this.onAreaTouchEvent(pSceneTouchEvent, sceneX, sceneY, area)) {
					if(this.mTouchAreaBindingEnabled && isActionDown) {
						this.mTouchAreaBindings.put(pointerID, area);
					}
					return true;
				}
			}
		}

		final IOnSceneTouchListener listener = this.mOnSceneTouchListener;
		if(listener != null && listener.onSceneTouchEvent(this, pSceneTouchEvent)) {
			if(this.mOnSceneTouchListenerBindingEnabled && isActionDown) {
				this.mOnSceneTouchListenerBindings.put(pointerID, listener);
			}
			return true;
		}
		return false;
	}

	private boolean onAreaTouchEvent(final TouchEvent pSceneTouchEvent, final float pSceneX, final float pSceneY, final ITouchArea pTouchArea) {
		final float[] local = pTouchArea.convertSceneToLocalCoordinates(pSceneX, pSceneY);
		if(pTouchArea.onAreaTouched(pSceneTouchEvent, local[0], local[1])) {
			return true;
		}
		return this.mOnAreaTouchListener != null && this.mOnAreaTouchListener.onAreaTouched(pSceneTouchEvent, pTouchArea, local[0], local[1]);
	}

	public static interface ITouchArea {
		public boolean contains(final float pX, final float pY);

		public float[] convertSceneToLocalCoordinates(final float pX, final float pY);

		public float[] convertLocalToSceneCoordinates(final float pX, final float pY);

		/** @param pTouchAreaLocalX, pTouchAreaLocalY the touch in the area's local coordinates. */
		public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY);
	}

	public static interface IOnSceneTouchListener {
		public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent);
	}

	public static interface IOnAreaTouchListener {
		public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final ITouchArea pTouchArea, final float pTouchAreaLocalX, final float pTouchAreaLocalY);
	}
}
