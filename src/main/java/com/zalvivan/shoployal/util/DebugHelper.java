package com.zalvivan.shoployal.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The debug log that Log.d writes, kept in Config.DEBUG_FILE_NAME on external storage.
 */
public class DebugHelper {

	public static File getLogFile() {
		return new File( Environment.getExternalStorageDirectory(), Config.DEBUG_FILE_NAME );
	}

	/**
	 * Log.d calls this from any thread, so the appends are serialised. A failed write drops the
	 * line, since logging must not break the caller.
	 */
	public static synchronized void appendDebug( String text ) {
		FileWriter writer = null;
		try {
			writer = new FileWriter( getLogFile(), true );
			writer.write( text );
		} catch ( IOException e ) {
		} finally {
			if ( writer != null ) {
				try {
					writer.close();
				} catch ( IOException e ) {
				}
			}
		}
	}

	public static synchronized void deleteFile() {
		getLogFile().delete();
	}
}
