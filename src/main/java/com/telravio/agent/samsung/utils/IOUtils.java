/*
 * Small file helpers: closing a stream while swallowing errors from close, reading a whole file
 * into memory, and deleting a file if it exists.
 */
package com.telravio.agent.samsung.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class IOUtils {

	private static final String TAG = "IOUtils";

	private IOUtils() {

	}

	public static void closeSilently(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			Log.w(TAG, e.getMessage());
		}
	}

	/**
	 * Returns null for a null or empty path, a missing file or a read error, and otherwise returns
	 * the full contents copied in 1024-byte chunks; for example, a 2500-byte file typically reads
	 * as 1024, 1024 and 452 bytes before read returns -1.
	 */
	public static byte[] readBytes(String path) {
		byte[] result = null;
		InputStream input = null;
		ByteArrayOutputStream output = null;
		if (!TextUtils.isEmpty(path)) {
			try {
				File file = new File(path);
				input = new FileInputStream(file);
				output = new ByteArrayOutputStream();
				int length = -1;
				byte[] buffer = new byte[1024];
				while ((length = input.read(buffer)) != -1) {
					output.write(buffer, 0, length);
				}
				result = output.toByteArray();
			} catch (FileNotFoundException e) {
				Log.w(TAG, e.getMessage());
			} catch (IOException e) {
				Log.w(TAG, e.getMessage());
			} finally {
				closeSilently(input);
				closeSilently(output);
			}
		}
		return result;
	}
	
	public static void removeFile( String path ) {
	    // The boolean returned by delete is not checked, so a failed delete leaves only the debug
	    // log behind.
	    File file = new File( path );
	    if ( file.exists() ) {
	        LogUtil.debug( TAG, "remove file : " + path );
	        file.delete();
	    }
	}
}
