/*
 * Builds its regions, sprites and child order through the GameDlg hooks, using tGameDlg and the
 * arena's fonts. showArenaCompleteDlg reads the arena's step to tell a win from a loss and updates
 * Player's arena record and experience, guarded by the static ArenaScene.bArenaFinished flag. It
 * then fills and centres four lines of text. clear must run before a fight for that fight's result
 * to be recorded.
 */
package com.melverio.fortconquer.scenes;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.R;
import com.melverio.fortconquer.layer.GameDlg;
import com.melverio.fortconquer.units.Player;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;

/**
 * End-of-fight dialog of the arena. It records the result once per fight (won and lost counts,
 * the run of losses in a row, arena experience) and shows it with the player's record. Its
 * button, registered by the arena as a touch area, goes back to the status scene.
 */
public class ArenaCompleteDlg extends GameDlg {

	/**
	 * Public so the arena can register it as a touch area; pressing it runs the arena's
	 * mUnitSelRunnable.
	 */
	public ComposedAnimatedButton sBtnR;

	private ArenaScene mArena;

	private PlistTextureRegion rBg;
	private PlistComposedTextureRegion rLTitle;
	private PlistComposedTextureRegion rBtn;
	private PlistTextureRegion rLOkay;

	private Sprite sBg;
	private ComposedAnimatedSprite sLTitle;
	private Sprite sLOkay;
	private ChangeableText sTResult;
	private ChangeableText sTRecord;
	private ChangeableText sTLostLasted;
	private ChangeableText sTExp;

	ArenaCompleteDlg(ArenaScene arena) {
		this.mArena = arena;
		init();
	}

	@Override
	protected final void initRegion() {
		super.initRegion();
		rBg = PlistTextureRegionFactory.createFromAsset(tGameDlg, "complete_bg.png");
		rLTitle = PlistTextureRegionFactory.createComposedFromAsset(tGameDlg,
				"z_stage_complete.png", "z_game_over.png");
		rBtn = PlistTextureRegionFactory.createComposedFromAsset(tGameDlg,
				"btn_up.png", "btn_down.png");
		rLOkay = PlistTextureRegionFactory.createFromAsset(tGameDlg, "z_okay.png");
	}

	@Override
	protected void initSprite() {
		sBg = new Sprite(400 - rBg.getWidth() / 2, 33, rBg);
		// Tile 0 is the win title and tile 1 the loss title.
		sLTitle = new ComposedAnimatedSprite(400 - rLTitle.getTileWidth() / 2, 60, rLTitle);

		// Every text starts at x 0; showArenaCompleteDlg sets each x after filling in the text.
		sTResult = new ChangeableText(0, 140, ArenaScene.mFontWhite, "", 48);
		sTRecord = new ChangeableText(0, 180, ArenaScene.mFontWhite, "", 40);
		sTLostLasted = new ChangeableText(0, 215, ArenaScene.mFontWhite, "", 40);
		sTExp = new ChangeableText(0, 255, ArenaScene.mFontGreen, "", 40);

		sBtnR = new ComposedAnimatedButton(400 - rBtn.getTileWidth() / 2, 315, rBtn,
				mArena.mUnitSelRunnable);
		// The label is a child of the button, centred in button-local coordinates.
		sLOkay = new Sprite((rBtn.getTileWidth() - rLOkay.getWidth()) / 2,
				(rBtn.getTileHeight() - rLOkay.getHeight()) / 2, rLOkay);
	}

	@Override
	protected void attachEverything() {
		// sGrayCover is inherited from GameDlg and attached first so it lies under the panel.
		this.attachChild(sGrayCover);
		this.attachChild(sBg);
		this.attachChild(sLTitle);
		this.attachChild(sTResult);
		this.attachChild(sTRecord);
		this.attachChild(sTLostLasted);
		this.attachChild(sTExp);
		this.attachChild(sBtnR);
		sBtnR.attachChild(sLOkay);
	}

	/**
	 * Takes the dialog down before a fight and forgets the last result.
	 */
	void clear() {
		// After detaching, the loop removes registrations until unregisterTouchArea returns false.
		detachSelf();
		// The arena may have registered the button more than once.
		while (mArena.unregisterTouchArea(sBtnR)) {
		}
		// Resetting the flag lets the next showArenaCompleteDlg record its fight.
		ArenaScene.bArenaFinished = false;
	}

	/**
	 * Shows the result of the fight that just ended (the arena's step is STEP_WIN or STEP_LOSE).
	 * The result counts once until clear().
	 */
	void showArenaCompleteDlg() {
		// Any step other than STEP_WIN counts as a loss.
		boolean won = mArena.mCurrentAttackStep == mArena.STEP_WIN;

		// Further calls for the same fight only redraw: showing the dialog twice after a win adds
		// no second win and no extra experience.
		if (!ArenaScene.bArenaFinished) {
			ArenaScene.bArenaFinished = true;
			// A win resets the run of losses to 0 and a loss adds 1, so three losses in a row show
			// 3 and the next win shows 0.
			if (won) {
				Player.updateArenaWon();
				Player.updatePlayerExp(Player.EXP_ARENA_WIN);
				Player.setArenaLostLasted(0);
			} else {
				Player.updateArenaLost();
				Player.updatePlayerExp(Player.EXP_ARENA_LOSE);
				Player.setArenaLostLasted(Player.getArenaLostLasted() + 1);
			}
		}

		sLTitle.setCurrentTileIndex(won ? 0 : 1);

		// The rival's name is cut to 12 characters, as the arena shows it.
		String name = mArena.mEnemyName;
		// Names of 12 characters or fewer are unchanged; a 15-character name keeps its first 12.
		name = name.substring(0, Math.min(name.length(), 12));
		sTResult.setText(AppContext.getString(won ? R.string.arena_result_won
				: R.string.arena_result_lost, name, mArena.mEnemyLevel));
		sTRecord.setText(AppContext.getString(R.string.arena_record,
				Player.getArenaWon(), Player.getArenaLost()));
		sTLostLasted.setText(AppContext.getString(R.string.arena_lost_lasted,
				Player.getArenaLostLasted()));
		// The counts are read after the update above, so they already include this fight; the
		// losses-in-a-row line is only shown while the run is above 0.
		sTLostLasted.setVisible(Player.getArenaLostLasted() > 0);
		// The experience shown is the constant for this result; the level is read after
		// updatePlayerExp, so any level gained is included.
		sTExp.setText(AppContext.getString(R.string.arena_exp,
				won ? Player.EXP_ARENA_WIN : Player.EXP_ARENA_LOSE,
				Player.getPlayerLevel()));

		// Centring happens after setText because each width depends on the new text.
		centre(sTResult);
		centre(sTRecord);
		centre(sTLostLasted);
		centre(sTExp);
		setVisible(true);
	}

	private static void centre(ChangeableText text) {
		text.setPosition(400 - text.getWidth() / 2, text.getY());
	}
}
