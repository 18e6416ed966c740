/*
 * Reads a whole text file from the app's assets into one string, logging rather than throwing on
 * I/O errors.
 */
package com.am.amutils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetsUtils {

	public static String getAllFileData(Context context, String fileName) {

		InputStream is = null;
		BufferedReader reader = null;
		// Stays empty if opening or any read fails, since it is assigned only after the whole file
		// is read; line terminators are dropped.
		String fileData = "";
		try {
			is = getFileInputStream(context, fileName);
			reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			for (String str = null; (str = reader.readLine()) != null;) {
				sb.append(str);
			}
			fileData = sb.toString();
		} catch (IOException e) {
			Log.e(Utils.TAG, "", e);
		} finally {
			// Reader and stream are closed in separate try blocks, so a failure closing one still
			// lets the other close.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.e(Utils.TAG, "", e);
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(Utils.TAG, "", e);
				}
			}
		}
		return fileData;
	}

	public static InputStream getFileInputStream(Context context, String fileName) throws IOException {
		return context.getAssets().open(fileName);
	}

}
