/*
 * Applies one asset font to a whole view tree. The one-argument form uses DEFAULT_FONT, and the
 * public form loads the asset once. The private overload then walks ViewGroups depth-first and
 * sets the typeface on each TextView leaf.
 */
package teldavex;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class myFontUtils {

	public static final String DEFAULT_FONT = "fonts/iranian_san.ttf";

	public static void overrideFonts(Context context, View v) {
		overrideFonts(context, v, DEFAULT_FONT);
	}

	/**
	 * Sets the asset font on the view and on every TextView under it.
	 */
	public static void overrideFonts(Context context, View v, String font) {
		overrideFonts(v, Typeface.createFromAsset(context.getAssets(), font));
	}

	private static void overrideFonts(View v, Typeface typeface) {
		// A ViewGroup is only recursed into and never gets the typeface itself.
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++)
				overrideFonts(vg.getChildAt(i), typeface);
		} else if (v instanceof TextView) {
			((TextView) v).setTypeface(typeface);
		}
	}
}
