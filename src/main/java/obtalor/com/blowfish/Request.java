/*
 * Abstract base for an HTTP request that carries its configuration, method, path, parameters, body
 * and listeners. Subclasses turn the raw body into T through parseRawResponse and handle it in
 * onResponse. consumeInputStream buffers a response body in memory under a size limit and a stop
 * flag, and reports progress as it reads. Results and errors reach listeners through mHandler:
 * posted and forgotten, or, when listener sync is set, with the caller blocked until the finish
 * listener has run. mStop is an AtomicBoolean, so a stop() on one thread is seen by the thread
 * reading the stream.
 */
package obtalor.com.blowfish;

import android.os.Handler;

import obtalor.com.blowfish.exception.BlowFishError;
import obtalor.com.blowfish.exception.ConsumeInputStreamError;
import obtalor.com.blowfish.exception.ConsumeRawResponseError;
import obtalor.com.blowfish.exception.ConsumeResponseError;
import obtalor.com.blowfish.exception.MaxResponseSizeReachedError;
import obtalor.com.blowfish.exception.RequestStoppedError;
import obtalor.com.blowfish.mime.TypedOutput;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Request<T> {

	protected static final String TAG = "Request";

	/**
	 * 3 * 1024 * 1024 = 3,145,728 bytes; consumeInputStream fails only when the buffered total
	 * goes above this, so a body of exactly 3,145,728 bytes is accepted.
	 */
	public static final int DEFAULT_RESPONSE_MAX_BYTES_SIZE = 3 * 1024 * 1024;
	public static final String DEFAULT_CONTENT_TYPE = "application/x-www-form-urlencoded";
	public static final Method DEFAULT_METHOD = Method.Get;

	public static enum Method {
		Get, Post, Delete, Put;
	}

	protected NetworkConfig mConfiguration;
	protected Method mMethod = DEFAULT_METHOD;
	protected String mPath;
	protected int mResponseMaxBytesSize = DEFAULT_RESPONSE_MAX_BYTES_SIZE;
	protected String mContentType = DEFAULT_CONTENT_TYPE;
	/**
	 * Parts are appended in call order and never deduplicated.
	 */
	protected final List<TypedOutput> mMimeParameters = new ArrayList<TypedOutput>();
	/**
	 * Keyed by name, so adding a name a second time replaces its earlier value.
	 */
	protected final Map<String, String> mUrlParameters = new HashMap<String, String>();
	
	protected boolean mParseBodyOnError = false;
	/**
	 * When true, exceptions from the finish and error listeners are printed rather than thrown on
	 * the handler's thread; progress and stop listeners are not wrapped.
	 */
	protected boolean mCatchCrashOnListeners = false;

	protected Handler mHandler;

	protected OnFinishListener<T> mOnFinishListener;
	protected OnErrorListener mOnErrorListener;

	protected OnStopListener mOnStopListener;
	protected OnProgressListener mOnProgressListener;

	/**
	 * Chooses between onFinishSync, which blocks the caller, and onFinishAsync, which returns at
	 * once.
	 */
	protected boolean mListenerSync;
	protected boolean mMandatory;

	protected String mRequestBody;

	/**
	 * Set by stop() and polled by consumeInputStream; nothing in this class ever sets it back to
	 * false.
	 */
	protected AtomicBoolean mStop = new AtomicBoolean();

	/**
	 * new Handler() binds to the calling thread's Looper, so that thread must have one and every
	 * posted listener runs on it.
	 */
	public Request() {
		mHandler = new Handler();
	}

	public Request(Handler handler) {
		mHandler = handler;
	}

	public NetworkConfig getConfiguration() {
		return mConfiguration;
	}

	public void setConfiguration(NetworkConfig configuration) {
		mConfiguration = configuration;
	}

	public Method getMethod() {
		return mMethod;
	}

	public void setMethod(Method method) {
		mMethod = method;
	}

	public String getPath() {
		return mPath;
	}

	public void setResponseMaxBytesSize(int responseMaxBytesSize) {
		mResponseMaxBytesSize = responseMaxBytesSize;
	}

	public int getResponseMaxBytesSize() {
		return mResponseMaxBytesSize;
	}

	public void setRequestBody(String requestBody) {
		mRequestBody = requestBody;
	}

	public String getRequestBody() {
		return mRequestBody;
	}

	public void setPath(String path) {
		mPath = path;
	}

	public String getContentType() {
		return mContentType;
	}

	public void setContentType(String contentType) {
		mContentType = contentType;
	}

	public void clearUrlParameters() {
		mUrlParameters.clear();
	}

	/**
	 * Returns the backing map itself, so edits made through it change the request's parameters.
	 */
	public Map<String, String> getUrlParameters() {
		return mUrlParameters;
	}

	public void addUrlParameter(String name, String value) {
		mUrlParameters.put(name, value);
	}

	public List<TypedOutput> getMimeParameters() {
		return mMimeParameters;
	}

	public void addMimeParameters(TypedOutput mimeParameters) {
		mMimeParameters.add(mimeParameters);
	}

	public boolean mustParseBodyOnError() {
		return mParseBodyOnError;
	}
	
	public void setParseBodyOnError(boolean parseBodyOnError) {
		mParseBodyOnError = parseBodyOnError;
	}
	
	public void setOnFinishListener(OnFinishListener<T> onFinishListener) {
		mOnFinishListener = onFinishListener;
	}

	public void setOnErrorListener(OnErrorListener onErrorListener) {
		mOnErrorListener = onErrorListener;
	}

	public void setOnStopListener(OnStopListener onStopListener) {
		mOnStopListener = onStopListener;
	}

	public void setOnProgressListener(OnProgressListener onProgressListener) {
		mOnProgressListener = onProgressListener;
	}

	public boolean isListenerSync() {
		return mListenerSync;
	}

	public void setListenerSync(boolean listenerSync) {
		mListenerSync = listenerSync;
	}

	public boolean isMandatory() {
		return mMandatory;
	}

	public void setMandatory(boolean mandatory) {
		mMandatory = mandatory;
	}
	
	public void setCatchCrashOnListeners(boolean catchCrashOnListeners) {
		mCatchCrashOnListeners = catchCrashOnListeners;
	}
	
	public boolean isCatchCrashOnListeners() {
		return mCatchCrashOnListeners;
	}

	/**
	 * Only raises the flag; the download ends at its next check. The stop listener is posted, not
	 * called inline. Not synchronized, so it does not wait for onFinishSync's listener.
	 */
	public void stop() {
		
		mStop.set(true);

		if (mOnStopListener != null) {

			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mOnStopListener.onStop();
				}
			});
		}
	}

	public synchronized void onFinish(final T response, final boolean fromCache) {

		if (isListenerSync()) {
			onFinishSync(response, fromCache);
		} else {
			onFinishAsync(response, fromCache);
		}
	}

	/**
	 * Reports the running total of buffered bytes, not the size of the last chunk: 4096 and then
	 * 8192 when each read fills the buffer.
	 */
	public void onProgress(final int bytesDownloaded) {

		if (mOnProgressListener != null) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mOnProgressListener.onProgress(bytesDownloaded);
				}
			});
		}
	}

	public abstract void onResponse(T response, boolean fromCache) throws ConsumeResponseError;

	/**
	 * Receives the whole buffered body; fromCache is passed through unchanged.
	 */
	public abstract T parseRawResponse(byte[] response, boolean fromCache) throws ConsumeRawResponseError;
	
	/**
	 * Does nothing by default; a subclass overrides it to consume an error body together with its
	 * status code.
	 */
	public void onErrorResponse(String error, int statusCode) throws ConsumeResponseError {

	}

	/**
	 * Returns as soon as the runnable is posted; the listener runs later on the handler's thread,
	 * and nothing happens if no listener is set.
	 */
	protected synchronized void onFinishAsync(final T response, final boolean fromCache) {

		if (mOnFinishListener != null) {

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mCatchCrashOnListeners) {
						try {
							mOnFinishListener.onFinish(response, fromCache);
						}catch(Exception e) {
							e.printStackTrace();
						}
					}else {
						mOnFinishListener.onFinish(response, fromCache);
					}					
				}
			});
		}
	}

	/**
	 * The latch is counted down only after the listener returns, or after a caught exception, so
	 * the caller resumes once the callback is done. The monitor stays held while waiting, so
	 * onError or onFinish from another thread waits for it.
	 */
	protected synchronized void onFinishSync(final T response, final boolean fromCache) {

		if (mOnFinishListener != null) {

			final CountDownLatch latch = new CountDownLatch(1);

			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					
					if (mCatchCrashOnListeners) {
						try {
							mOnFinishListener.onFinish(response, fromCache);
							latch.countDown();
						}catch(Exception e) {
							e.printStackTrace();
							latch.countDown();
						}
					}else {
						mOnFinishListener.onFinish(response, fromCache);
						latch.countDown();
					}
				}
			});
			
			try {
				// On interrupt the stack trace is printed and the method returns without waiting
				// any longer.
				latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	protected synchronized void onError(final BlowFishError error) {

		if (mOnErrorListener != null) {

			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (mCatchCrashOnListeners) {
						try {
							mOnErrorListener.onError(error);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						mOnErrorListener.onError(error);
					}					
				}
			});
		}
	}

	/**
	 * Reads 4096-byte chunks into memory, checking the size limit after each write, and returns
	 * all bytes once the stream reports end (-1).
	 */
	protected byte[] consumeInputStream(InputStream inputStream, HttpURLConnection connection) throws MaxResponseSizeReachedError, ConsumeInputStreamError, RequestStoppedError {

		ByteArrayOutputStream output = null;
		int bytesRead = 0;

		try {
			output = new ByteArrayOutputStream();
		} catch (Exception e) {
			e.printStackTrace();
			throw new ConsumeInputStreamError();
		}
		
		try {
			
			final byte[] buffer = new byte[4096];

			try {
				bytesRead = inputStream.read(buffer, 0, buffer.length);	
			} catch (Exception e) {
				e.printStackTrace();
				throw new ConsumeInputStreamError();
			}
			
			// The stop flag is checked before each write, so at most one chunk that was already
			// read is dropped after a stop.
			while (bytesRead != -1 && !mStop.get()) {
			
				output.write(buffer, 0, bytesRead);

				// Checked after writing: with a 10,000-byte limit, reads of 4096, 4096 and 4096
				// give 12,288 on the third chunk and throw.
				if (output.size() > mResponseMaxBytesSize) {
					throw new MaxResponseSizeReachedError();
				} else {
					onProgress(output.size());
				}
				
				try {
					bytesRead = inputStream.read(buffer, 0, buffer.length);				
				} catch (Exception e) {
					e.printStackTrace();
					throw new ConsumeInputStreamError();
				}
			}

			// A stop seen after the last read still throws, and the buffered bytes are discarded.
			if (mStop.get()) {
				throw new RequestStoppedError();
			}

			return output.toByteArray();
			
		} finally {
			
			try {
				if (output != null) output.flush();				
			} catch (Exception e) {
				/*
				 * Ignore
				 */
			}
		}
	}

	@Override
	public String toString() {
		return "Request [mConfiguration=" + mConfiguration + ", mPath=" + mPath + ", mMethod=" + mMethod + ", mResponseMaxBytesSize=" + mResponseMaxBytesSize + ", mContentType=" + mContentType + ", mMimeParameters=" + mMimeParameters + ", mHandler=" + mHandler
				+ ", mOnFinishListener=" + mOnFinishListener + ", mOnErrorListener=" + mOnErrorListener + ", mOnStopListener=" + mOnStopListener + ", mOnProgressListener=" + mOnProgressListener + ", mListenerSync=" + mListenerSync
				+ ", mMandatory=" + mMandatory + ", mParseBodyOnError=" + mParseBodyOnError + ", mCatchCrashOnListeners=" + mCatchCrashOnListeners + ", mRequestBody=" + mRequestBody + "]";
	}
}
