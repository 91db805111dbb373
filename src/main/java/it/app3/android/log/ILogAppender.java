/*
 * Sink that receives each log entry Log lets through its level filter.
 */
package it.app3.android.log;

public interface ILogAppender {

	void log(int level, String tag, String message);

}
