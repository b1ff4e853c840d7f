/*
 * Reads commands from standard input line by line and maps each to a GameDriver call until quit or
 * the end of input. screen walks the current scene and then the HUD depth-first, printing one line
 * per visible entity with its class, scene position, scaled size and, for text or sprites, the
 * string or texture frame; a hidden entity hides its whole subtree. Output goes to the System.out
 * captured when the session was built, and is flushed after each command so a driving process sees
 * replies at once.
 */
package com.melverio.fortconquer.launcher;

import com.melverio.andplugin.PlistTexture;
import com.melverio.fortconquer.GameDriver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Locale;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.IBackground;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The interactive session (not a test: surefire does not pick up this name). It builds
 * GameActivity and reads commands from standard input, one per line:
 * tick S, tap X Y, drag X1 Y1 X2 Y2, back, screen, quit. See the README's Play section.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaySession {

	private GameDriver mDriver;
	private final PrintStream mOut = System.out;

	@Test
	public void play() throws Exception {
		// A plain driver instead of startToMenu, so the session starts at once and the user ticks
		// through the opening scenes.
		mDriver = new GameDriver();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			// Trimmed then split on whitespace; an empty line yields one empty word, which is
			// skipped below.
			String[] words = line.trim().split("\\s+");
			String command = words[0].toLowerCase(Locale.US);
			if (command.length() == 0) {
				continue;
			}
			try {
				if (command.equals("quit")) {
					break;
				} else if (command.equals("tick") && words.length == 2) {
					mDriver.tick(Float.parseFloat(words[1]));
				} else if (command.equals("tap") && words.length == 3) {
					mDriver.tap(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
				} else if (command.equals("drag") && words.length == 5) {
					mDriver.drag(Float.parseFloat(words[1]), Float.parseFloat(words[2]),
							Float.parseFloat(words[3]), Float.parseFloat(words[4]));
				} else if (command.equals("back")) {
					mDriver.back();
				} else if (command.equals("screen")) {
					screen();
				} else {
					System.err.println("unknown command: " + line.trim());
				}
			} catch (NumberFormatException e) {
				System.err.println("bad number in: " + line.trim());
			}
			mOut.flush();
		}
	}

	/** Prints the current scene's class and the visible entities of the scene, then the HUD. */
	private void screen() {
		Scene scene = mDriver.scene();
		// Scene entities are listed in scene coordinates: screen = scene - camera offset.
		Camera camera = mDriver.engine.getCamera();
		mOut.println("scene " + (scene == null ? "none" : className(scene))
				+ String.format(Locale.US, " camera %.0f,%.0f", camera.getMinX(), camera.getMinY()));
		if (scene != null) {
			IBackground background = scene.getBackground();
			if (background instanceof SpriteBackground) {
				mOut.println("background " + describe(((SpriteBackground) background).getSprite()));
			}
			printChildren(scene, 1);
		}
		HUD hud = camera.getHUD();
		if (hud != null && hud.isVisible()) {
			mOut.println("hud");
			printChildren(hud, 1);
		}
	}

	private void printChildren(IEntity pParent, int pDepth) {
		for (int i = 0; i < pParent.getChildCount(); i++) {
			IEntity child = pParent.getChild(i);
			// Skipping here also skips the children, even visible ones.
			if (!child.isVisible()) {
				continue;
			}
			StringBuilder indent = new StringBuilder();
			for (int d = 0; d < pDepth; d++) {
				indent.append("  ");
			}
			mOut.println(indent + describe(child));
			printChildren(child, pDepth + 1);
		}
	}

	/** Class, position on screen (of its top-left corner), size and what it shows. */
	private static String describe(IEntity pEntity) {
		StringBuilder s = new StringBuilder(className(pEntity));
		// The local origin mapped to scene coordinates, so parents' positions and transforms are
		// included.
		float[] pos = pEntity.convertLocalToSceneCoordinates(0, 0);
		s.append(String.format(Locale.US, " at %.0f,%.0f", pos[0], pos[1]));
		if (pEntity instanceof RectangularShape) {
			// The far corner through the same transform, so the parents' scales count too.
			RectangularShape shape = (RectangularShape) pEntity;
			float[] end = pEntity.convertLocalToSceneCoordinates(shape.getWidth(), shape.getHeight());
			// abs keeps sizes positive when a flip or negative scale puts the far corner above or
			// left of the origin.
			s.append(String.format(Locale.US, " size %.0fx%.0f", Math.abs(end[0] - pos[0]),
					Math.abs(end[1] - pos[1])));
		}
		if (pEntity instanceof Text) {
			s.append(" text \"").append(((Text) pEntity).getText()).append('"');
		} else if (pEntity instanceof BaseSprite) {
			s.append(describeRegion(((BaseSprite) pEntity).getTextureRegion()));
		}
		return s.toString();
	}

	private static String describeRegion(BaseTextureRegion pRegion) {
		if (pRegion == null) {
			return "";
		}
		String name = null;
		// A PlistTexture may name the frame at this region's position and size; if it gives null,
		// or the texture is of another kind, the raw region is printed.
		if (pRegion.getTexture() instanceof PlistTexture) {
			name = ((PlistTexture) pRegion.getTexture()).getFrameName(
					pRegion.getTexturePositionX(), pRegion.getTexturePositionY(),
					pRegion.getWidth(), pRegion.getHeight());
		}
		StringBuilder s = new StringBuilder();
		if (name != null) {
			s.append(" frame ").append(name);
		} else {
			s.append(String.format(Locale.US, " region %d,%d %dx%d",
					pRegion.getTexturePositionX(), pRegion.getTexturePositionY(),
					pRegion.getWidth(), pRegion.getHeight()));
		}
		// Tiled regions also print the current tile index.
		if (pRegion instanceof TiledTextureRegion) {
			s.append(" tile ").append(((TiledTextureRegion) pRegion).getCurrentTileIndex());
		}
		return s.toString();
	}

	/** The simple class name; an anonymous class is named by its superclass. */
	private static String className(Object pObject) {
		Class<?> cls = pObject.getClass();
		// An anonymous class has an empty simple name, so the loop climbs to the first named
		// superclass.
		while (cls.isAnonymousClass()) {
			cls = cls.getSuperclass();
		}
		return cls.getSimpleName();
	}
}
