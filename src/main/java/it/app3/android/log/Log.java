/*
 * Static logging facade that filters entries by a global minimum level and passes each accepted
 * one, in list order, to every registered appender. The level and the appender list are shared
 * static state; appenders are added through the list returned by getAppenders, and nothing is
 * output until one is.
 */
package it.app3.android.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom logger wrapper.
 */
public final class Log {

	/**
	 * Ordered by severity so a plain integer comparison decides filtering: an entry passes when
	 * its level is at least the current one.
	 */
	public static final int TRACE = 0;
	public static final int DEBUG = 1;
	public static final int INFORMATION = 2;
	public static final int WARNING = 3;
	public static final int ERROR = 4;

	private final static String TAG = "log";

	private static int level = INFORMATION;
	private static List<ILogAppender> appenders = new ArrayList<ILogAppender>();

	public static void setLevel(int level) {
		// Values outside TRACE to ERROR are ignored, keeping the previous level.
		if (level >= TRACE && level <= ERROR)
			Log.level = level;
	}

	public static int getLevel() {
		return Log.level;
	}

	public static List<ILogAppender> getAppenders() {
		return appenders;
	}

	/**
	 * Each isX is true when an entry of that level would be emitted; with the default INFORMATION,
	 * isDebug is false and isWarning is true.
	 */
	public static boolean isTrace() {
		return level <= TRACE;
	}

	public static boolean isDebug() {
		return level <= DEBUG;
	}

	public static boolean isInformation() {
		return level <= INFORMATION;
	}

	public static boolean isWarning() {
		return level <= WARNING;
	}

	public static boolean isError() {
		return level <= ERROR;
	}

	public static void t(String tag, String message) {
		log(TRACE, tag, message);
	}

	public static void d(String tag, String message) {
		log(DEBUG, tag, message);
	}

	public static void i(String tag, String message) {
		log(INFORMATION, tag, message);
	}

	public static void w(String tag, String message) {
		log(WARNING, tag, message);
	}

	public static void e(String tag, final String message) {
		log(ERROR, tag, message);
	}

	public static void e(String tag, Exception ex) {
		// Concatenating with "" turns a null message into the text "null", so the entry is not
		// dropped by the null check in log; each stack frame then becomes its own entry.
		log(ERROR, tag, "" + ex.getMessage());
		StackTraceElement[] stackTraceElements = ex.getStackTrace();
		for (StackTraceElement stackTraceElement : stackTraceElements) {
			log(ERROR, tag, stackTraceElement.toString());
		}
	}

	public static void t(String tag, Exception ex) {
		log(TRACE, tag, "" + ex.getMessage());
		StackTraceElement[] stackTraceElements = ex.getStackTrace();
		for (StackTraceElement stackTraceElement : stackTraceElements) {
			log(TRACE, tag, stackTraceElement.toString());
		}
	}

	/**
	 * Logs package name, version code and device details at INFORMATION; if the package info
	 * cannot be found, only the device lines are written.
	 */
	public static void deviceInfo(Context context) {

		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			Log.i(TAG, "Package name: " + packageInfo.packageName);
			Log.i(TAG, "Version code: " + packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}

		Log.i(TAG, "Device Model Info: " + Build.MANUFACTURER + " " + Build.MODEL + " " + Build.DEVICE);
		Log.i(TAG, "Device OS Info: " + Build.VERSION.RELEASE + " " + Build.VERSION.CODENAME + ", SDK " + Build.VERSION.SDK_INT);
		Log.i(TAG, "Device ROM Info: " + Build.FINGERPRINT);
	}

	/**
	 * Log the message string to all the appenders.
	 */
	private static void log(int level, String tag, String message) {
		if (Log.level <= level && tag != null && message != null) {
			for (ILogAppender appender : appenders) {
				appender.log(level, tag, message);
			}
		}
	}
}
