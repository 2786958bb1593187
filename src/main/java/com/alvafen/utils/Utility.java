/*
 * Static helpers for dates, image decode sampling, clip counts and file names.
 */
package com.alvafen.utils;

import android.graphics.BitmapFactory;

import com.alvafen.Model.Note;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the notes, their pages and the audio clips.
 */
public class Utility {

	/**
	 * Now, to the second, in a form that new Date(String) parses back.
	 */
	public static String getDate() {
		return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * The largest power of two that still decodes the image at least width by height.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
		// Doubling stops before either side falls below the target. For example, 4000x3000 with a
		// target of 1000x700 gives 2, then 4 (1000, 750), and stops at 8 (500 < 1000), returning
		// 4.
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= width
				&& options.outHeight / (inSampleSize * 2) >= height) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * The note's clip count, 0 while it has no list of clips.
	 */
	public static int getAudioFileArraySize(Note note) {
		return note.getAudioFileArray() == null ? 0 : note.getAudioFileArray().size();
	}

	/**
	 * The file's name without its folder and its extension.
	 */
	public static String getFileName(String path) {
		// With no delimiter, lastIndexOf gives -1, so the whole string is kept.
		String name = path.substring(path.lastIndexOf(Constants.DELIMITER) + 1);
		int period = name.lastIndexOf(Constants.DELIMITER_PERIOD);
		// Requiring period > 0 keeps a name that starts with the period whole.
		return period > 0 ? name.substring(0, period) : name;
	}
}
