package teldavex;

import android.content.Context;
import android.os.Vibrator;

import ir.teldavex.EmamRezaClock.G;

public class myVibrate {

	static int dot = 200;      // Length of a Morse Code "dot" in milliseconds
	static int dash = 500;     // Length of a Morse Code "dash" in milliseconds
	static int short_gap = 200;    // Length of Gap Between dots/dashes
	static int medium_gap = 500;   // Length of Gap Between Characters
	static int long_gap = 1000;    // Length of Gap Between Words

	public static void shortVibrate() {
		Vibrator v = (Vibrator) G.context.getSystemService(Context.VIBRATOR_SERVICE);
		// Starts at once and vibrates 100 ms. A repeat index of -1 plays the pattern only once.
		long[] pattern = {0, 100};
		v.vibrate(pattern, -1);
	}

	public static void vibrate() {
		Vibrator v = (Vibrator) G.context.getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = {0, 500};
		v.vibrate(pattern, -1);
	}

	public static void vibrate2() {
		Vibrator v = (Vibrator) G.context.getSystemService(Context.VIBRATOR_SERVICE);
		// Gives two 500 ms pulses 300 ms apart, with no repeat.
		long[] pattern = {0, 500, 300, 500};
		v.vibrate(pattern, -1);
	}
}
