/*
 * Creates views in code on the context given to setContext and converts design pixels to real
 * pixels with one shared scale factor. The scale is the screen's shorter side over 480: a 720 x
 * 1280 screen gives 1.5, so a 442-wide panel becomes 663 pixels. Every builder sets
 * RelativeLayout.LayoutParams, which setLeftTopMargin later depends on.
 */
package com.game.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Static builders for code-made dialogs. Sizes and margins are design pixels of a 480 pixel high
 * screen and are scaled to the real one. setContext() must run first (FeaturedHelper does it).
 */
public final class LayoutUtil {
	private static Context sContext;
	/**
	 * Stays 1, drawing design pixels unscaled, until setContext runs.
	 */
	private static float sScale = 1f;

	private LayoutUtil() {
	}

	/** Keeps the context the views are made with and takes the scale from its screen. */
	public static void setContext(Context context) {
		sContext = context;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The shorter side is used so the same scale results in portrait and landscape.
		int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
		// A zero-sized display would give a scale of 0 and collapse every view, so the scale falls
		// back to 1.
		sScale = shortSide > 0 ? shortSide / 480f : 1f;
	}

	private static int px(int designPx) {
		// Rounded to the nearest pixel: at scale 1.5, 157 becomes 235.5, which rounds to 236.
		return Math.round(designPx * sScale);
	}

	public static RelativeLayout createRelativeLayout(int w, int h) {
		RelativeLayout layout = new RelativeLayout(sContext);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(px(w), px(h)));
		return layout;
	}

	/** An image view of the given size; drawableRes -1 leaves it empty. */
	public static ImageView createImageView(int w, int h, int drawableRes) {
		ImageView view = new ImageView(sContext);
		view.setLayoutParams(new RelativeLayout.LayoutParams(px(w), px(h)));
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		// -1 is the marker for no image; createClickableImageView uses it and then sets its own
		// drawable.
		if (drawableRes != -1) {
			view.setImageResource(drawableRes);
		}
		return view;
	}

	/** An image view that shows pressedRes while pressed and normalRes otherwise. */
	public static ImageView createClickableImageView(int w, int h, int normalRes, int pressedRes) {
		StateListDrawable states = new StateListDrawable();
		Drawable pressed = sContext.getResources().getDrawable(pressedRes);
		Drawable normal = sContext.getResources().getDrawable(normalRes);
		// A StateListDrawable uses the first entry that matches, and the empty state set matches
		// every state, so the pressed entry must be added first or it would never show.
		states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		states.addState(new int[0], normal);
		ImageView view = createImageView(w, h, -1);
		view.setImageDrawable(states);
		// Marked clickable so the view takes the pressed state even before a click listener is
		// attached.
		view.setClickable(true);
		return view;
	}

	public static TextView createTextView(int textSizePx, int color) {
		TextView view = new TextView(sContext);
		view.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		// COMPLEX_UNIT_PX keeps the size in real pixels, so text scales by the same factor as the
		// layouts rather than with the system font setting.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(textSizePx));
		view.setTextColor(color);
		return view;
	}

	/** Places a child of a RelativeLayout at (left, top) from its parent's top left corner. */
	public static void setLeftTopMargin(View view, int left, int top) {
		// A view without RelativeLayout.LayoutParams makes this cast throw ClassCastException;
		// every view built by this class has them.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.leftMargin = px(left);
		params.topMargin = px(top);
		// Setting the params again makes the view request a new layout with the changed margins.
		view.setLayoutParams(params);
	}
}
