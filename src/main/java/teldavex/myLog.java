/*
 * Appends timestamped lines to a text file in the app's files folder, opening it in append mode on
 * every call; G.context must be set before the first call.
 */
package teldavex;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ir.teldavex.EmamRezaClock.G;

public class myLog {

	public static final String FILE_NAME = "log.txt";

	/**
	 * Appends the line, after its time, to the log file in the app's files folder.
	 */
	public static void appendLog(String text) {
		File logFile = new File(G.context.getFilesDir(), FILE_NAME);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		try (FileWriter writer = new FileWriter(logFile, true)) {
			writer.write(time + " " + text + "\n");
		} catch (IOException e) {
			// A failed write is only printed and never reaches the caller.
			e.printStackTrace();
		}
	}
}
