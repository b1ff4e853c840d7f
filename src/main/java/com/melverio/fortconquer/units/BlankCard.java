/*
 * Represents an empty card slot: a card sized by a single tiled sprite, shown short or long
 * through its tile index, never hit by touch and equal to any other blank card. Instances come
 * from two pools built by initPool, and cards from the automatic pool put themselves back into it
 * whenever they are detached.
 */
package com.melverio.fortconquer.units;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.fortconquer.kits.GreedPool;
import com.melverio.fortconquer.kits.ObjectGenerator;
import com.melverio.fortconquer.kits.ObjectPool;
import com.melverio.fortconquer.scenes.UICommonTextureMgr;

public class BlankCard extends Card {

	
	public static final int SHORT = 0;
	public static final int LONG = 1;
	
	private int type = SHORT;

	public static ObjectPool<BlankCard> POOL;
	public static ObjectPool<BlankCard> AUTO_POOL;
	
	/**
	 * Both pools are null until this runs, so calling either get method earlier throws
	 * NullPointerException.
	 */
	public static void initPool() {
		POOL = new GreedPool<BlankCard>(new ObjectGenerator<BlankCard>() {
			@Override
			public BlankCard newObject() {
				return new BlankCard();
			}
		}, 0);

		AUTO_POOL = new GreedPool<BlankCard>(new ObjectGenerator<BlankCard>() {
			@Override
			public BlankCard newObject() {
				return new BlankCard() {
					@Override
					public void onDetached() {
						AUTO_POOL.put(this);
					}
				};
			}
		}, 0) {
			@Override
			public BlankCard get() {
				// Draws again while the card still has a parent, so the card returned is always
				// unattached.
				BlankCard bc = super.get();
				while (bc.hasParent()) {
					bc = super.get();
				}
				return bc;
			}

		};
	}
	
	public static BlankCard get(boolean auto) {
		return auto ? AUTO_POOL.get() :  POOL.get();
	}
	
	public static BlankCard get() {
		return get(false);
	}
	
	
	private ComposedAnimatedSprite sBlank;
	
	private BlankCard() {
		sBlank = new ComposedAnimatedSprite(0, 0, UICommonTextureMgr.rCardBlank);
		attachChild(sBlank);
	}

	@Override
	public void onDetached() {
		super.onDetached();
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
		updateView();
	}
	
	@Override
	public void updateView() {
		// Attaches back, blank frame and front in that order so the blank draws between them; type
		// serves directly as the tile index, SHORT 0 and LONG 1.
		if (mCardBack != null) {
			this.attachChild(mCardBack);
		}
		
		this.attachChild(sBlank);
		sBlank.setCurrentTileIndex(type);
		
		if (mCardFront != null) {
			this.attachChild(mCardFront);
		}
	}
	
	@Override
	public float getWidth() {
		return sBlank.getWidth();
	}

	@Override
	public float getHeight() {
		return sBlank.getHeight();
	}

	@Override
	public float getBaseWidth() {
		return sBlank.getBaseWidth();
	}

	@Override
	public float getBaseHeight() {
		return sBlank.getBaseHeight();
	}

	@Override
	public float getWidthScaled() {
		return sBlank.getWidthScaled();
	}

	@Override
	public float getHeightScaled() {
		return sBlank.getHeightScaled();
	}

	@Override
	public boolean contains(float pX, float pY) {
		return false;
	}

	@Override
	public int compareTo(Card another) {
		// Reports itself as the greater card, except to another blank card, which it equals.
		return another instanceof BlankCard ? 0 : 1;
	}

	@Override
	public boolean equals(Object object) {
		// Equality is by class alone: any two blank cards are equal whatever their type.
		if (object == null) {
			return false;
		}
		if (!(object instanceof BlankCard)) {
			return false;
		}

		return true;
	}
	
	@Override
	public String toString() {
		return null;
	}

	@Override
	public int getValue() {
		return 0;
	}
}
