package com.melverio.fortconquer.units;

import com.melverio.fortconquer.scenes.UICommonTextureMgr;
import com.melverio.fortconquer.stages.StageDataConstants;

import org.anddev.andengine.entity.sprite.Sprite;

/**
 * The troops pack of the shop: buying it adds CARD_PACK_NUM (8) cards. It has no unit, so every
 * Card member that would touch one is replaced here; it is saved as "__TroopsCard__".
 */
public class TroopsCard extends Card {

	private Sprite sPack;

	public TroopsCard() {
		sPack = new Sprite(0, 0, UICommonTextureMgr.rTroopPack);
		attachChild(sPack);
	}

	@Override
	public void updateView() {
		// Back, pack and front are attached again in this order so the pack sits between them.
		if (mCardBack != null) {
			this.attachChild(mCardBack);
		}

		this.attachChild(sPack);

		if (mCardFront != null) {
			this.attachChild(mCardFront);
		}
	}

	/**
	 * The price of CARD_PACK_NUM cards at the standard level of the current stage, each priced as
	 * Unit.getSellPrice prices a card of that level.
	 */
	@Override
	public int getValue() {
		return (int) (StageDataConstants.getCoinIncrSpeed(getCardStandardLevel())
				* StageDataConstants.CARD_PRICE_BASE) * CARD_PACK_NUM;
	}

	/**
	 * Paid with coins.
	 */
	@Override
	public boolean useCrystalToBuy() {
		return false;
	}

	/**
	 * A pack is never owned, so it is never sold.
	 */
	@Override
	public int getRecycleValue() {
		return 0;
	}

	/**
	 * The copy keeps the id and position, as Card's copy does.
	 */
	@Override
	public Card deepCopy() {
		return deepCopyWithoutScale();
	}

	@Override
	public Card deepCopyWithoutScale() {
		TroopsCard ret = new TroopsCard();
		ret.id = id;
		ret.setPosition(getX(), getY());
		return ret;
	}

	@Override
	public float getWidth() {
		return sPack.getWidth();
	}

	@Override
	public float getHeight() {
		return sPack.getHeight();
	}

	@Override
	public float getBaseWidth() {
		return sPack.getBaseWidth();
	}

	@Override
	public float getBaseHeight() {
		return sPack.getBaseHeight();
	}

	@Override
	public float getWidthScaled() {
		return sPack.getWidthScaled();
	}

	@Override
	public float getHeightScaled() {
		return sPack.getHeightScaled();
	}

	@Override
	public boolean contains(float pX, float pY) {
		return sPack.contains(pX, pY);
	}

	@Override
	public int compareTo(Card another) {
		// Sorts after every card, as Card.compareTo orders a TroopsCard.
		return 1;
	}

	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		return object instanceof TroopsCard;
	}

	@Override
	public void reset() {
		this.setVisible(true);
	}

	@Override
	public String toString() {
		return "__TroopsCard__";
	}
}
