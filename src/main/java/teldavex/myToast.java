/*
 * Shows a long toast through the shared G.context.
 */
package teldavex;

import android.widget.Toast;

import ir.teldavex.EmamRezaClock.G;

public class myToast {

	public static void showCustomToast(String text) {
		Toast.makeText(G.context, text, Toast.LENGTH_LONG).show();
	}
}
