/*
 * Writes timestamped log lines to a text file, optionally keeping it near a line limit. The
 * constructors either delete an existing file or count its lines. log formats each entry, and
 * append trims the oldest lines when the tracked count reaches maxLines, then opens, writes and
 * closes the file for every entry. linesCount is the in-memory mirror of the file's line count
 * that the trimming decision relies on.
 */
package it.app3.android.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logger appender that outputs to a text file.
 */
public class AndroidFileLogAppender implements ILogAppender {

	public enum WriteMode {
		Append, OverWrite;
	}

	public static final int DEFAULT_MAX_LINES = 2000;
	/**
	 * Sentinel for maxLines that turns trimming off.
	 */
	public static final int INFINITE_MAX_LINES = -1;
	/**
	 * Number of oldest lines dropped per trim, so at the limit trimming happens once every twenty
	 * writes rather than on each write.
	 */
	public static final int LINES_BUFFER_SIZE = 20;

	protected final int maxLines;
	protected final WriteMode writeMode;
	protected final String fileName;
	protected final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
	protected String path;
	protected int linesCount = 0;

	/**
	 * Appends with no line limit; unlike the other constructors it neither deletes nor counts an
	 * existing file, so linesCount starts at 0.
	 */
	public AndroidFileLogAppender(String fileName, String path) {
		this.writeMode = WriteMode.Append;
		this.fileName = fileName;
		this.maxLines = INFINITE_MAX_LINES;
		this.path = path;
	}

	public AndroidFileLogAppender(String fileName, String path, WriteMode writeMode) {
		this(fileName, path, writeMode, INFINITE_MAX_LINES);
	}

	public AndroidFileLogAppender(String fileName, String path, WriteMode writeMode, int maxLines) {
		this.fileName = fileName;
		this.writeMode = writeMode;
		this.maxLines = maxLines;
		this.path = path;

		File file = new File(path, fileName);

		if (writeMode.equals(WriteMode.OverWrite)) {
			// Delete existing log file.
			if (file.exists()) {
				file.delete();
			}
		} else {
			// count line number, if the log file exists.
			if (file.exists()) {
				countLines(file);
			}
		}
	}

	public WriteMode getWriteMode() {
		return writeMode;
	}

	/** Get the number lines in the log file. */
	public int getLinesCount() {
		return linesCount;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/** Delete the log file. */
	public void delete() {
		File file = new File(this.path, this.fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	@Override
	public void log(int level, String tag, String message) {
		// The line is the timestamp, a space, the level letter, a slash, the tag, a colon and the
		// message.
		append(dateFormat.format(getCurrentDate()) + " " + getLevelTag(level) + "/" + tag + ": " + message);
	}

	protected Date getCurrentDate() {
		return new Date();
	}

	/**
	 * Unknown levels return null, which the concatenation in log prints as the text "null".
	 */
	protected String getLevelTag(int level) {
		switch (level) {
			case Log.TRACE:
				return "T";
			case Log.DEBUG:
				return "D";
			case Log.INFORMATION:
				return "I";
			case Log.WARNING:
				return "W";
			case Log.ERROR:
				return "E";
		}
		return null;
	}

	protected void append(String data) {
		File file = new File(path, fileName);

		// Example: with maxLines 2000 and linesCount 2000, the 20 oldest lines are removed, the
		// recount gives 1980 and this write raises it to 1981.
		if (file.exists() && maxLines != INFINITE_MAX_LINES && linesCount >= maxLines) {
			try {
				removeLines(file, LINES_BUFFER_SIZE);
				countLines(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			if (!file.exists()) {
				file.createNewFile();
				// A newly created file is empty, so the count restarts.
				linesCount = 0;
			}

			OutputStream fout = new FileOutputStream(file, true);
			fout.write((data + "\n").getBytes());
			fout.close();

			linesCount++;

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void countLines(File file) {
		try (LineNumberReader lnr = new LineNumberReader(new FileReader(file))) {
			// LineNumberReader counts line terminators while skipping; each append ends with "\n",
			// so this equals the number of entries written.
			lnr.skip(Long.MAX_VALUE);
			linesCount = lnr.getLineNumber();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies every line after the first linesToRemove into a ".tmp" sibling, then swaps it in. A
	 * file shorter than linesToRemove ends up empty.
	 */
	protected void removeLines(File file, int linesToRemove) throws IOException {
		File tmpFile = new File(file.getAbsolutePath() + ".tmp");
		BufferedReader br = new BufferedReader(new FileReader(file));
		PrintWriter pw = new PrintWriter(new FileWriter(tmpFile));

		int counter = 0;
		String line;
		while ((line = br.readLine()) != null) {
			if (counter++ < linesToRemove)
				continue;

			pw.println(line);
			pw.flush();
		}
		pw.close();
		br.close();

		file.delete();
		tmpFile.renameTo(file);
	}
}
