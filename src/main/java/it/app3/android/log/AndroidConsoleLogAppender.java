/*
 * Forwards each log entry to the Android system log, mapping the five Log levels onto verbose,
 * debug, info, warn and error.
 */
package it.app3.android.log;

/**
 * Logging appender that outputs to the Android console.
 */
public class AndroidConsoleLogAppender implements ILogAppender {

	@Override
	public void log(int level, String tag, String message) {
		// Levels outside TRACE to ERROR match no case and are dropped silently.
		switch (level) {
			case Log.TRACE:
				android.util.Log.v(tag, message);
				break;
			case Log.DEBUG:
				android.util.Log.d(tag, message);
				break;
			case Log.INFORMATION:
				android.util.Log.i(tag, message);
				break;
			case Log.WARNING:
				android.util.Log.w(tag, message);
				break;
			case Log.ERROR:
				android.util.Log.e(tag, message);
				break;
		}
	}
}
