/*
 * Writes tagged, levelled log entries to a size-capped text file in a configurable directory,
 * rotating a full file into numbered archives, and can also echo entries to logcat. setup must run
 * first to store the Application and the log directory. Each level method then checks isLoggable,
 * formats a line with buildStringMessage and appends it through writeToFile. The logcat echo
 * depends on a level read from shared preferences and cached in LogLoader, which setLogLevel
 * discards whenever it stores a new level. All state is static and shared process-wide, and file
 * writes and size changes run under the class lock.
 */
package com.telravio.agent.samsung.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utility class to provide a standard way to write to a log file on the device.
 */
public final class LogUtil {
	
	private static final String TAG = "LogUtil";
	
	public static final String LOG_FILE_NAME = "log.txt";
	
	/**
	 * Byte limits compared against the length of log.txt plus the next message; setLogLevel
	 * switches between them.
	 */
	private static final int LOG_FILE_DEFAULT_SIZE = 1000 * 1024; // 1000KB (1MB)
	private static final int LOG_FILE_MAX_SIZE = 2000 * 1024; // 2000KB (2MB)
	/**
	 * Not persisted: it starts at the default in every process and changes only through
	 * setLogLevel.
	 */
	private static int logFileSize = LOG_FILE_DEFAULT_SIZE;
	/**
	 * Caps the number of files tracked by PREF_LOG_FILE_COUNT at log.txt plus the archives
	 * log_1.txt to log_10.txt.
	 */
	private static final int LOG_FILE_MAX_COUNT = 11;
	
	public static final String PREF_LOG_LEVEL = "LOG_LEVEL";
	public static final String PREF_LOG_FILE_COUNT = "LOG_FILE_COUNT";
	/**
	 * Levels rise with verbosity, so a message is allowed when its level is at or below the
	 * threshold. The logcat echo checks for exactly DEBUG.
	 */
	public static final int LOG_LEVEL_DEBUG = 4;
	private static final int LOG_LEVEL_ERROR = 1;
	private static final int LOG_LEVEL_WARN = 2;
	private static final int LOG_LEVEL_INFO = 3;
	private static final int LOG_LEVEL_VERBOSE = 5;
	
	/**
	 * Set by setup; while it is null, the level methods skip the file and write straight to
	 * logcat.
	 */
	private static Application sApplication;
	private static boolean sIsShared;
	private static String sLogPath;
	
	private LogUtil() {}
	
	/**
	 * Must be called before anything can be logged to a file. A null logPath falls back to the app
	 * files directory, and a missing trailing slash is added so file names can be appended, e.g.
	 * "/data/logs" becomes "/data/logs/".
	 */
	public static void setup(Application app, String logPath, boolean isShared) {
		sApplication = app;
		sLogPath = logPath;
        sIsShared = isShared;

		if (sLogPath == null) {
			sLogPath = app.getFilesDir() + "/";
		} else if (!sLogPath.endsWith("/")) {
			sLogPath += "/";
		}
	}
	
	/**
	 * Replaces a null message with fixed text, so the formatted entry never shows a literal null
	 * from the caller.
	 */
	private static String checkMessage(String msg) {
		String message = msg;
		if(message == null) {
			message = "the message from exception is null";
		}
		return message;
	}

	/**
     * Write an information message to the log.
     * @param tag Text specifying the source section for the log entry.
     * @param msg Text describing the log entry.
     */
	public static void info(final String tag, final String msg) {
		String message = checkMessage(msg);
    	// Without setup the entry goes to logcat only, because isLoggable returns false for a null
    	// Application.
    	if (sApplication == null) {
			Log.i(TAG, "Application context returned null");
			Log.i(tag, message);
    	}
		if (LogUtil.isLoggable(LOG_LEVEL_INFO, sApplication)) {
			String finalMsgString = buildStringMessage(message, tag, LOG_LEVEL_INFO);
			writeToFile(finalMsgString, sApplication);
		}	
		// The logcat echo happens only when the cached preference level is exactly DEBUG. A
		// LogLoader built before setup holds VERBOSE, so it never echoes until setLogLevel
		// discards it.
		if (LogLoader.getInstance().getCurrentLogLevel() == LOG_LEVEL_DEBUG) {
			Log.i(tag, message);
		}
    }

    /**
     * Write an information exception to the log.
     * @param tag Text specifying the source section for the log entry.
     * @param e Exception object.
     */
	public static void info(final String tag, final Throwable e) {
		// A null getMessage() becomes the text "null" through concatenation, so checkMessage's
		// replacement never applies to exception entries.
		String message = e.getMessage();
    	message += "\r\n" + Log.getStackTraceString(e);
    	info(tag, message);
	}

	/**
     * Write a warning message to the log.
     * @param tag Text specifying the source section for the log entry.
     * @param msg Text describing the log entry.
     */
	public static void warning(final String tag, final String msg) {
		String message = checkMessage(msg);
    	if (sApplication == null) {
    		Log.w(TAG, "Application context returned null");
    		Log.w(tag, message);
    	}
    	if (LogUtil.isLoggable(LOG_LEVEL_WARN, sApplication)) {
			String finalMsgString = buildStringMessage(message, tag, LOG_LEVEL_WARN);
			writeToFile(finalMsgString, sApplication);
    	}   
   		if (LogLoader.getInstance().getCurrentLogLevel() == LOG_LEVEL_DEBUG) {
			Log.w(tag, message);
		}
	}

    /**
     * Write a warning exception to the log.
     * @param tag Text specifying the source section for the log entry.
     * @param e Exception object.
     */
	public static void warning(final String tag, final Throwable e) {
		String message = e.getMessage();
    	message += "\r\n" + Log.getStackTraceString(e);
    	warning(tag, message);
	}

    /**
     * Write a warning message and exception to the log.
     * @param tag Text specifying the source section for the log entry.
     * @param msg Text describing the log entry.
     * @param e Exception object.
     */
	public static void warning(final String tag, final String msg, final Throwable e) {
		// Produces two separate entries: the caller's message first, then the exception message
		// with its stack trace.
		warning(tag, msg);
		String message = e.getMessage();
    	message += "\r\n" + Log.getStackTraceString(e);
    	warning(tag, message);
	}
	
    /**
     * Write an error message to the log.
     * @param tag Text specifying the source section for the log entry.
     * @param msg Text describing the log entry.
     */
	public static void error(final String tag, final String msg) {
		String message = checkMessage(msg);
    	if (sApplication == null) {
    		Log.w(TAG, "Application context returned null");
    		Log.e(tag, message);
    	}
    	if (LogUtil.isLoggable(LOG_LEVEL_ERROR, sApplication)) {
			String finalMsgString = buildStringMessage(message, tag, LOG_LEVEL_ERROR);
			writeToFile(finalMsgString, sApplication);
    	}
  		if (LogLoader.getInstance().getCurrentLogLevel() == LOG_LEVEL_DEBUG) {
			Log.e(tag, message);
		}    	
	}

    /**
     * Write an error message and exception to the log.
     * @param tag Text specifying the source section for the log entry.
     * @param msg Text describing the log entry.
     * @param e Exception object.
     */
	public static void error(final String tag, final String msg, final Throwable e) {
		error(tag, msg);
		String message = e.getMessage();
    	message += "\r\n" + Log.getStackTraceString(e);
    	error(tag, message);
	}

    /**
     * Write an error exception to the log.
     * @param tag Text specifying the source section for the log entry.
     * @param e Exception object.
     */
	public static void error(final String tag, final Throwable e) {
		String message = e.getMessage();
    	message += "\r\n" + Log.getStackTraceString(e);
    	error(tag, message);
	}

	/**
     * Write a debugging message to the log.
     * @param tag Text specifying the source section for the log entry.
     * @param msg Text describing the log entry.
     */
	public static void debug(final String tag, final String msg) {
		String message = checkMessage(msg);
		if (sApplication == null) {
    		Log.w(TAG, "Application context returned null");
    		Log.d(tag, message);
    	}		
    	// Unlike the other levels, debug echoes to logcat whenever the file write is allowed,
    	// whatever level is stored.
    	if (LogUtil.isLoggable(LOG_LEVEL_DEBUG, sApplication)) {
			String finalMsgString = buildStringMessage(message, tag, LOG_LEVEL_DEBUG);
			writeToFile(finalMsgString, sApplication);
			Log.d(tag, message);
    	}
	}
	
	/**
     * Write a debugging exception to the log.
     * @param tag Text specifying the source section for the log entry.
     * @param e Exception object.
     */
	public static void debug(final String tag, final Throwable e) {
		String message = e.getMessage();
    	message += "\r\n" + Log.getStackTraceString(e);
    	debug(tag, message);
	}

	/**
     * Write a verbose message to the log.
     * @param tag Text specifying the source section for the log entry.
     * @param msg Text describing the log entry.
     */
	public static void verbose(final String tag, final String msg) {
		String message = checkMessage(msg);
    	if (sApplication == null) {
    		Log.w(TAG, "Application context returned null");
    		Log.v(tag, message);
    	}
    	// Verbose entries reach logcat only in the no-Application case above.
    	if (LogUtil.isLoggable(LOG_LEVEL_VERBOSE, sApplication)) {
			String finalMsgString = buildStringMessage(message, tag, LOG_LEVEL_VERBOSE);
			writeToFile(finalMsgString, sApplication);
    	}
	}
	
	/**
     * Write a verbose exception to the log.
     * @param tag Text specifying the source section for the log entry.
     * @param e Exception object.
     */
	public static void verbose(final String tag, final Throwable e) {
		String message = e.getMessage();
    	message += "\r\n" + Log.getStackTraceString(e);
    	verbose(tag, message);
	}

	/**
     * Get whether the specified log level is at or above the setting currently in effect.
     * @param logLevel The log level being requested.
     * @param context Application object to get environment properties.
     */
	public static boolean isLoggable(final int logLevel, Application context) {
		// The threshold is fixed at VERBOSE, so every defined level passes whenever context is
		// non-null; for example DEBUG gives 4 <= 5, which is allowed. A null context always blocks
		// file output.
		boolean isAllowed = false;
		if (context != null) {
            int setLogLevel = LOG_LEVEL_VERBOSE;
			isAllowed = logLevel <= setLogLevel ? true : false;
		}else{
			isAllowed = false;
		}
		return isAllowed;
	}
	
	/**
     * Store the log level in shared preferences and set the log file size accordingly.
     * @param isDebug Whether the debug log level and the larger log file size are used.
     */
	public static void setLogLevel(boolean isDebug) {
		// Requires setup first, because the preferences are obtained from sApplication.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(sApplication);
		SharedPreferences.Editor sharedPrefEdit = sharedPref.edit(); 
		// Dropping the cached LogLoader makes the next getInstance read PREF_LOG_LEVEL again
		// instead of returning the old value.
		LogLoader.logLevelChange();
		if (isDebug) {
			sharedPrefEdit.putInt(PREF_LOG_LEVEL, LOG_LEVEL_DEBUG);
			setLogFileSizeToMax();
		} else {
			sharedPrefEdit.putInt(PREF_LOG_LEVEL, LOG_LEVEL_INFO);
			setLogFileSizeToDefault();
		}
		// commit writes synchronously, so the stored level is on disk by the time this method
		// returns.
		sharedPrefEdit.commit();	
	}
	
	/**
	 * Synchronized on the same class lock as writeToFile, so the limit cannot change between a
	 * size check and its write.
	 */
	private static synchronized void setLogFileSizeToMax() {
		logFileSize = LOG_FILE_MAX_SIZE;
	}
	
	private static synchronized void setLogFileSizeToDefault() {
		logFileSize = LOG_FILE_DEFAULT_SIZE;
	}
	
	/**
	 * Builds one comma-separated line: level letter, UTC timestamp with milliseconds and a +0000
	 * offset, tag, then message, e.g. "W,<timestamp>,Net,timeout". An unknown level gets a space
	 * as its letter.
	 */
	private static String buildStringMessage(String message, String tag, int logLevel) {
		StringBuilder msgBuilder = new StringBuilder();		
		switch(logLevel) {
			case LOG_LEVEL_DEBUG:
				msgBuilder.append('D');
				break;
			case LOG_LEVEL_INFO:
				msgBuilder.append('I');
				break;
			case LOG_LEVEL_WARN:
				msgBuilder.append('W');
				break;
			case LOG_LEVEL_ERROR:
				msgBuilder.append('E');
				break;
			case LOG_LEVEL_VERBOSE:
				msgBuilder.append('V');
				break;
			default:
				msgBuilder.append(' ');
				break;
		}
		msgBuilder.append(',');
		//get current time in UTC
		String utcTime = null;
		// A fresh formatter per call means no SimpleDateFormat instance is shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		utcTime = sdf.format(new Date());
		msgBuilder.append(utcTime);
		msgBuilder.append(',');
		msgBuilder.append(tag);
		msgBuilder.append(',');
		msgBuilder.append(message);
		return msgBuilder.toString();
	}
	
	/**
	 * Appends one line to log.txt, first rotating the file into a numbered archive when the append
	 * would reach logFileSize. The class lock keeps concurrent entries and rotations from
	 * interleaving, and the recursive calls after a rename re-enter that same lock.
	 */
	private synchronized static void writeToFile(String message, Application appInstance) {
		File logDirectory = new File(sLogPath);
		// Creates the directory and any missing parents before the file is opened.
		if (!logDirectory.exists()) {
			logDirectory.mkdirs();
		}
		File logFile = new File(sLogPath + LOG_FILE_NAME);
        try {
            if (!logFile.exists()) {
                // In shared mode, openFileOutput creates an empty log.txt in the app's files
                // directory with world-readable mode and closes it at once.
                if (sIsShared){
                    FileOutputStream fos;
                    fos = appInstance.openFileOutput(LOG_FILE_NAME, Context.MODE_WORLD_READABLE);
                    fos.close();
                } else {
                    logFile.createNewFile();
                }
			}
			// Sizes are counted in bytes of the platform default charset. With the 1024000-byte
			// default, a 1023900-byte log.txt and a 150-byte message give 1024050, which is not
			// below the limit, so the file rotates instead of growing.
			if (logFile.length()+ message.getBytes().length < logFileSize) {
				//if size not greater than max, continue to write
				BufferedWriter bufWritter = new BufferedWriter(new FileWriter(logFile,true));
				// The writer was opened in append mode, so existing entries are kept. newLine adds
				// the platform separator, and the finally block closes the writer, which flushes
				// the buffer, even if append fails.
				try {
					bufWritter.append(message);
					bufWritter.newLine();
				} finally {
					bufWritter.close();
				}
			} else {
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appInstance);
				// Defaults to 1 when unset, so the first rotation produces log_1.txt; the value is
				// the number of the next archive to create.
				int fileCount = sharedPref.getInt(PREF_LOG_FILE_COUNT, 1);
				
				//if greater than max, check current log file count
				// if count+1 > LOG_FILE_MAX_COUNT, then delete oldest file, rename others and set log.txt
				if (fileCount+1 > LOG_FILE_MAX_COUNT) {
					
					// delete oldest log file
					File firstLogFile = new File(sLogPath + "log_1.txt");
					// Once the count reaches 11, log_1.txt is dropped, log_2 to log_10 each move
					// down one number, and log.txt becomes log_10.txt. The count stays at 11, so
					// every later rotation repeats this shift.
					firstLogFile.delete();
					
					//rename other log files
					for (int i = 2; i < LOG_FILE_MAX_COUNT; i++) {
						File srcFile = new File(sLogPath + "log_"+i+".txt");
						File destFile = new File(sLogPath + "log_"+(i-1)+".txt");
						// When a source file is missing, renameTo returns false and that number is
						// simply left absent.
						srcFile.renameTo(destFile);
					}
					
					// Rename current log file
					logFile.renameTo(new File(sLogPath + "log_"+(fileCount-1)+".txt"));
					
					//write current message to log.txt
					writeToFile(message, appInstance);
				} else {	
					//increment log file count by 1
					SharedPreferences.Editor editor = sharedPref.edit();
					// Only staged in the editor; commit runs after the new log.txt has received
					// the message.
					editor.putInt(PREF_LOG_FILE_COUNT, fileCount+1);
					
					// Rename current log file
					logFile.renameTo(new File(sLogPath + "log_" + fileCount + ".txt"));
					
					// Write current message to new log file named log.txt
					writeToFile(message, appInstance);
					editor.commit();
				}
			}	
                
        } catch (IOException e) {
			// Failures are reported to logcat only; the entry is lost and the caller is not told.
			Log.w(TAG, "Error writing to log file ");
			e.printStackTrace();
		}
	}
	
    /**
     * Caches the preference log level used for the logcat echo. The value is read once, at
     * construction, and kept until logLevelChange discards the instance.
     */
    private final static class LogLoader{
    	private static LogLoader mLogLoder = null;
    	private int mCurrentLogLevel=-1;
    	
		private LogLoader() {
    	    // With no Application, or with no stored level, the level defaults to VERBOSE, which
    	    // never matches the callers' DEBUG check.
    	    mCurrentLogLevel = sApplication == null ? LOG_LEVEL_VERBOSE : PreferenceManager
    	            .getDefaultSharedPreferences(sApplication).getInt(PREF_LOG_LEVEL, LOG_LEVEL_VERBOSE);
		}
    	
		public int getCurrentLogLevel() {
			return mCurrentLogLevel;
		}
		
    	/**
    	 * Created lazily under the LogLoader class lock, so only one instance is built at a time.
    	 */
    	public synchronized static LogLoader getInstance() {
    		if(mLogLoder == null) {
    			mLogLoder = new LogLoader();
    		}
		   return mLogLoder;
    	}

    	public synchronized static void logLevelChange(){
    		mLogLoder = null;
    	}
    }
}
