/*
 * Fetches one remote file over HTTP with Basic authentication and writes it byte for byte to a
 * local path. The URL is either given directly or built through URLWithParams from two ids.
 * download() blocks the calling thread and signals failure by logging and returning null.
 */
package com.elverex.download;

import android.util.Base64;

import com.elverex.ElverexApp;

import it.app3.android.log.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

	protected static final String TAG = FileDownloader.class.getSimpleName();
	
	protected static final String PROTOCOL_CONTENT_TYPE = "application/octet-stream";
	
	protected final String mUrl;
	protected final String mFilePath;
	protected final DownloadListener mDownloadListener;
	
	public FileDownloader(long id, long attachmentId, String filePath, DownloadListener downloadListener) {
		// With no parameters added, create() still appends a bare '?': ids 5 and 7 give the Upload
		// base followed by /E5/A7?.
		mUrl = new URLWithParams("/E"+id+"/A"+attachmentId).create();
		mFilePath = filePath;
		mDownloadListener = downloadListener;
	}
	
	public FileDownloader(String url, String filePath, DownloadListener downloadListener) {
		mUrl = url;
		mFilePath = filePath;
		mDownloadListener = downloadListener;
	}
	
	private void setJellyBeanAuth(HttpURLConnection conn) {
		// NO_WRAP keeps Base64 from appending a line break, which would corrupt the header value.
		conn.setRequestProperty("Authorization", "Basic "+
			  Base64.encodeToString((ElverexApp.getUsername()+":"+ElverexApp.getPassword()).getBytes(), Base64.NO_WRAP));
	}
	
	public File download() {
		
		FileOutputStream output = null;
		HttpURLConnection conn = null;

		try {
			URL url = new URL(mUrl);
			conn = (HttpURLConnection) url.openConnection();
			setJellyBeanAuth(conn);
			// getInputStream sends the request; an HTTP error status makes it throw, which lands
			// in the catch below.
			InputStream input = new BufferedInputStream(conn.getInputStream());
			File file = new File(mFilePath);
			output = new FileOutputStream(file);
			byte data[] = new byte[1024];
			int count;
			// read returns -1 at end of stream, which ends the loop; each pass copies up to 1024
			// bytes.
			while( (count = input.read(data)) > 0 ) {
				output.write(data, 0, count);
			}
			return file;
		}
		catch(Exception e) {
			Log.e(TAG, e);
		}
		finally {
			try {
				if (output != null)
					output.close();
				if (conn != null)
					conn.disconnect();
			} catch (Exception e) {
			}
		}
		return null;
	}

	public static interface DownloadListener {
		public void onError(String message);
		public void onFinish(File file);
	}
	
}
