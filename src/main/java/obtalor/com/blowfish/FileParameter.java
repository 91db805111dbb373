/*
 * Describes a file to send: the File itself, the file name to report and its MIME type, each
 * replaceable after construction through a setter.
 */
package obtalor.com.blowfish;

import java.io.File;

public final class FileParameter {

	public File getFile() {
		return mFile;
	}

	public String getFileName() {
		return mFileName;
	}

	public String getMimeType() {
		return mMimeType;
	}

	private File mFile;
	private String mFileName;
	private String mMimeType;
	
	public void setFile(File aFile) {
		this.mFile = aFile;
	}

	public void setFileName(String aFileName) {
		this.mFileName = aFileName;
	}

	public void setMimeType(String aMimeType) {
		this.mMimeType = aMimeType;
	}
	
	/**
	 * No argument is checked, so any of the three may be null.
	 */
	public FileParameter(File aFile, String aFileName, String aMimeType) {
		mFile = aFile;
		mFileName = aFileName;
		mMimeType = aMimeType;
	}

	@Override
	public String toString() {
		return "FileParameter [mFile=" + mFile + ", mFileName=" + mFileName
				+ ", mMimeType=" + mMimeType + "]";
	}
	
}
