package obtalor.com.blowfish;

import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import obtalor.com.blowfish.auth.Credentials;
import obtalor.com.blowfish.cache.CacheUtils;
import obtalor.com.blowfish.cache.ResponseCacheEntry;
import obtalor.com.blowfish.exception.BlowFishError;
import obtalor.com.blowfish.exception.ConsumeRawResponseError;
import obtalor.com.blowfish.exception.ConsumeResponseError;
import obtalor.com.blowfish.exception.CreateConnectionError;
import obtalor.com.blowfish.exception.EncodingError;
import obtalor.com.blowfish.exception.GenericStatusCodeError;
import obtalor.com.blowfish.exception.InternalServerError;
import obtalor.com.blowfish.exception.MethodNotAllowedError;
import obtalor.com.blowfish.exception.NetworkError;
import obtalor.com.blowfish.exception.NotFoundError;
import obtalor.com.blowfish.exception.ParseErrorResponseError;
import obtalor.com.blowfish.exception.ParseResponseError;
import obtalor.com.blowfish.exception.RequestStoppedError;
import obtalor.com.blowfish.exception.StatusCodeError;
import obtalor.com.blowfish.exception.UnauthorizedError;
import obtalor.com.blowfish.mime.TypedOutput;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Runs queues of requests, each queue on its own thread. Within a queue, requests run strictly one
 * after another, and a queue's callbacks are dropped once it is stopped.
 */
public class BlowFishClient {
	
	protected final static String TAG = "BlowFishClient";
	
	protected final List<Queue> mQueues;
	
	protected BlowFishClient() {
		mQueues = new CopyOnWriteArrayList<Queue>();
	}
	
	public static BlowFishClient newInstance() {
	    return new BlowFishClient();
	}
	
	/**
	 * Stops all the unfinished running queues
	 */
	public void stopAll() {
		// Holding mQueues makes stopping atomic with the notify methods: once this returns, no
		// onFinish or onError of these queues is delivered.
		synchronized (mQueues) {
			for(Queue queue : mQueues) {
				if(queue != null) {
					queue.stop();
				}
			}
		}
	}
	
	/**
	 * Stop a specific queue
	 */
	public void stop(Queue aQueue) {
		synchronized (mQueues) {
			aQueue.stop();
		}
	}
	
	/**
	 * The callback runs while mQueues is held, so stop and stopAll wait until it returns.
	 */
	protected <T> void notifyFinish(Queue aQueue, Request<T> aRequest, T data, boolean aIsResponseFromCache) {
		synchronized (mQueues) {
			if(!aQueue.isStopped()) {
				aRequest.onFinish(data, aIsResponseFromCache);
			}
		}
	}
	
	protected void notifyError(Queue aQueue, Request<?> aRequest, BlowFishError aBlowFishError) {
		synchronized (mQueues) {
			if(!aQueue.isStopped()) {
				aRequest.onError(aBlowFishError);
			}
		}
	}
	
	/**
	 * Start a request with its own queue
	 * @param aRequest
	 */
	public void start(Request<?> aRequest) {
        Queue queue = Queue.createSyncQueue(null);
        queue.addRequest(aRequest);
        mQueues.add(queue);
        start(queue);
    }
    
	/**
	 * Start an asyn request with its own queue and a specific Handler
	 * @param aRequest
	 * @param aHandler
	 */
    public void start(Request<?> aRequest, Handler aHandler) {
        Queue queue = Queue.createSyncQueue(aHandler);
        queue.addRequest(aRequest);
        mQueues.add(queue);
        start(queue);
    }
	
	/**
	 * Not implemented yet, always throws
	 */
	public void startAll() {
		// TODO start all the queues concurrently
		throw new RuntimeException("NOT implemented yet");
	}
	
	/**
	 * Start an added queue (you can call it multiple times)
	 */
	public void start(final Queue aQueue) {
        Log.d(TAG, "queue starting");
        // The outer thread waits on a latch for each request's worker thread, so a queue never has
        // two requests running at once. Stop is checked only between requests, and the current one
        // runs to its end.
        new Thread(new Runnable() {

            public void run() {
                final Queue queue = aQueue;
                while (!queue.isEmpty() && !queue.isStopped()) {
                    final CountDownLatch queueLatch = new CountDownLatch(1);
                    Thread thread = new Thread(new Runnable() {

                        public void run() {
                            // get next request to be executed and pass it to
                            // the executor
                            Request<?> request = queue.getFirst();
                            try {
                                executeRequest(queue, request);
                            } catch (BlowFishError e) {
                                notifyError(queue, request, e);
                                queue.onError();
                                // A failed mandatory request stops the whole queue: the remaining
                                // requests are skipped and onFinish is not called. Other failures
                                // are reported and the queue goes on.
                                if (request.isMandatory()) {
                                    queue.stop();
                                    queue.onStop();

                                }
                            } finally {
                                // Removed after success, failure and a throwing callback alike, so
                                // the loop moves on to the next request.
                                queue.remove(request);
                                queueLatch.countDown();
                            }
                        }
                    });

                    thread.start();
                    Log.d(TAG, "waiting for previous request to finish");
                    try {
                        queueLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();

                    }
                }
                // onFinish is called only when the queue ran empty, not when it was stopped.
                if(!queue.isStopped()) {
			    	queue.onFinish();
				}
				mQueues.remove(queue);
            }
        }).start();

     
    }
	
	/**
	 * Synchronized on the client, so across all of its queues only one request executes at a time.
	 * Order: set up the connection and send the body, then try the before-network cache, then the
	 * network, then the after-network cache as a fallback.
	 */
	protected synchronized <T> void executeRequest(Queue aQueue, Request<T> aRequest) throws NoSuchMethodError, NetworkError, ParseErrorResponseError, ConsumeRawResponseError, StatusCodeError, ConsumeResponseError, ParseResponseError, EncodingError, CreateConnectionError {
		Log.d(TAG, "executing request: " + aRequest.toString());
		
		// connection: prepare
		HttpURLConnection connection = createConnection(aQueue, aRequest);
		try {
			prepareConnection(aQueue, aRequest, connection);
			prepareHeaders(aQueue, aRequest, connection);
			sendRequestBody(aRequest, connection);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CreateConnectionError();
		}
		
		Log.d(TAG, "url: " + connection.getURL().toString());
		
		// Prepare response
        InputStream input = null;
        byte[] data = null;
		boolean fromNetwork = false;
		// The key is built from the full URL, query string included, so GET requests with
		// different parameters are cached apart.
		String key = CacheUtils.getKey(connection.getURL().toString());
		
		// try before network
		data = getCachedDataBeforeNetwork(aRequest, key);
		if(data != null) {
			Log.d(TAG, "found in cache before network with key: " + key);
			consumeRawResponse(aQueue, data, aRequest, true);
			return;
		}
		
		// try from network
		try	{
			// Any code other than 200, or 206 for a resumed download, is treated as an error. A
			// RequestStoppedError while reading makes the method return with neither onError nor
			// onFinish.
			checkHttpStatus(connection.getResponseCode());
			input = connection.getInputStream();
			data = aRequest.consumeInputStream(input, connection);
			fromNetwork = true;
		} catch(StatusCodeError e) {
			if(aRequest.mustParseBodyOnError()) {
				// The error body reaches the request before the error is rethrown and reported. If
				// reading it fails, ParseErrorResponseError replaces the status error.
				aRequest.onErrorResponse(getErrorResponse(connection.getErrorStream()), e.getErrorCode());
			}
			throw e;
		} catch(RequestStoppedError e) {
			// request stopped, just exit
			return;
		} catch (Exception e) {
			// Any other failure, such as a timeout, falls back to the after-network cache.
			// fromNetwork stays false, so that data is not written back.
			e.printStackTrace();
			data = getCachedDataAfterNetwork(aRequest, key);
			if(data == null) {
				throw new NetworkError();
			}
			Log.d(TAG, "found in cache after network with key: " + key);
		}
		
		// after network cache
		if(data != null && fromNetwork) {
			// Only fresh network data is stored, stamped with the current time.
			putResponseInCache(aRequest, data, key);
		}
		
		consumeRawResponse(aQueue, data, aRequest, false);
	}
	
	/**
	 * Only the request's own configuration is looked at; a cache set on the queue configuration is
	 * not used here.
	 */
	protected boolean hasCache(Request<?> aRequest) {
		if(aRequest.getConfiguration() != null && aRequest.getConfiguration().getCache() != null) {
			return true;
		}
		return false;
	}
	
	protected byte[] getCachedDataBeforeNetwork(Request<?> aRequest, String key) {
		if(hasCache(aRequest)) {
			ResponseCacheEntry entry = aRequest.getConfiguration().getCache().getBeforeNetwork(key);
			if(entry != null) {
				return entry.mData;
			}
		}
		return null;
	}
	
	protected byte[] getCachedDataAfterNetwork(Request<?> aRequest, String key) {
		if(hasCache(aRequest)) {
			ResponseCacheEntry entry = aRequest.getConfiguration().getCache().getAfterNetwork(key);
			if(entry != null) {
				return entry.mData;
			}
		}
		return null;
	}
	
	protected void putResponseInCache(Request<?> aRequest, byte[] data, String key) {
		if(hasCache(aRequest) && data != null) {
			ResponseCacheEntry entry = new ResponseCacheEntry(data, System.currentTimeMillis());
			aRequest.getConfiguration().getCache().put(key, entry);
		}
	}
	
	/**
	 * A null error stream also ends up here as ParseErrorResponseError.
	 */
	protected String getErrorResponse(InputStream aInput) throws ParseErrorResponseError {
		String result;
		try {
	        result = parseString(aInput);
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    	throw new ParseErrorResponseError();
	    }
		return result;
	}
	
	/**
	 * Use this method to consume the response, could be from network or cached
	 * 
	 * @throws ConsumeRawResponseError 
	 */
	protected <T> void consumeRawResponse(Queue aQueue, byte[] aData, Request<T> aRequest, boolean aIsResponseFromCache) throws ConsumeRawResponseError, ConsumeResponseError {
		// onResponse always runs, even on a stopped queue; only onFinish goes through the stop
		// check.
		T result = aRequest.parseRawResponse(aData, aIsResponseFromCache);
		aRequest.onResponse(result, aIsResponseFromCache);
		notifyFinish(aQueue, aRequest, result, aIsResponseFromCache);
	}
	
	/**
	 * Prepare connection for each request
	 * 
	 * @param aQueue
	 * @param aRequest
	 * @param aConnection
	 * @throws IOException
	 */
	protected void prepareConnection(Queue aQueue, Request<?> aRequest, HttpURLConnection aConnection) throws IOException {
		
		// The request configuration replaces the queue's as a whole for timeouts, authentication
		// and redirects, with no per-field fallback.
		NetworkConfig config = null;
		if(aRequest.getConfiguration() != null) {
			config = aRequest.getConfiguration();
		} else {
			config = aQueue.getConfiguration();
		}
		
		// set timeouts
	    aConnection.setReadTimeout(config.getReadTimeout());
	    aConnection.setConnectTimeout(config.getConnectionTimeout());
	    
	    // set authenticator
	    if(config.getAuthenticator() != null) {
	    	if(config.isUseAndroidAuthenticator()) {
	    		// setDefault is process-wide, so it affects every later URLConnection, not just
	    		// this one.
	    		Authenticator.setDefault(config.getAuthenticator().getAuthenticator());
	    	} else {
	    		Credentials credentials = config.getAuthenticator().getCredentials();
	    		if(credentials != null && credentials.getUsername() != null && credentials.getPassword() != null) {
	    			// Base64.DEFAULT ends with a newline, which trim drops. Example: user "a" and
	    			// password "b" give the header "Authorization: Basic YTpi".
	    			String base64 = Base64.encodeToString((credentials.getUsername() + ":" + credentials.getPassword()).getBytes("US-ASCII"), Base64.DEFAULT).trim();
	    			aConnection.addRequestProperty("Authorization", "Basic " + base64);
	    		}
	    	}
	    }
	    
	    // followRedirects
	    aConnection.setInstanceFollowRedirects(config.isHandleRedirects());
	}
	
	/**
	 * Returns "" or "?" followed by the query. Only GET requests append it.
	 */
	protected String prepareUrl(Request<?> aRequest) {
		StringBuilder sb = new StringBuilder();

		// if no parameter present, no need to modify the path
		if(aRequest.getUrlParameters().isEmpty() == true) {
			return "";
		}
		
		sb.append("?"); 
		sb.append(UrlUtils.createQuery(aRequest.getUrlParameters()));
		
		return sb.toString();
	}
	
	protected void sendRequestBody(Request<?> aRequest, URLConnection aConnection) throws IOException {
		// check to see if need to send a simple request body string, no need to send form parameters
		if(aRequest.getRequestBody() != null) {
			// A non-null request body wins over mime parameters, whatever the method. It is sent
			// as its UTF-8 bytes alone.
			aConnection.setDoOutput(true);
			DataOutputStream output = new DataOutputStream(aConnection.getOutputStream());
			output.write(aRequest.getRequestBody().getBytes("UTF-8"));
			output.flush();
			output.close();
		// check for nothing to send, or GET request
		} else if(aRequest.getMethod() == Request.Method.Get || aRequest.getMethod() == Request.Method.Delete) {
			// don't send anything if this is a GET/DELETE request
		// send mime data and/or forms
		} else {
			aConnection.setDoOutput(true);
			aConnection.setRequestProperty("Content-Type", aRequest.getContentType());
			DataOutputStream output = new DataOutputStream(aConnection.getOutputStream());
			for (TypedOutput typedOutput : aRequest.getMimeParameters()) {
				typedOutput.writeTo(output);
			}
			output.flush();
			output.close();
		}
	}
	
	protected String prepareRequestUri(Queue aQueue, Request<?> aRequest) {
		StringBuilder sb = new StringBuilder();
		
		if(aRequest.getConfiguration() != null) {
			NetworkConfig requestConfig = aRequest.getConfiguration();
			NetworkConfig queueConfig = aQueue.getConfiguration();
			// scheme
			NetworkConfig.Scheme scheme = null;
			if(requestConfig.getScheme() != null) {
				scheme = requestConfig.getScheme();
			} else {
				scheme = queueConfig.getScheme();
			}
			sb.append(scheme.toString());
			// separator
			sb.append("://");
			// host
			String host = null;
			if(requestConfig.getHost() != null) {
				host = requestConfig.getHost();
			} else {
				host = queueConfig.getHost();
			}
			sb.append(host);
			// port
			if(requestConfig.getPort() != 0 || queueConfig != null && queueConfig.getPort() != 0) {
				// port separator
				sb.append(":");
				// port
				int port = 0;
				if(requestConfig.getPort() != 0) {
					port = requestConfig.getPort();
				} else {
					port = queueConfig.getPort();
				}
				sb.append(port);
			}
			// path (base + relative)
			if(requestConfig.getBaseUrl() != null || queueConfig != null && queueConfig.getBaseUrl() != null) {
				String basePath = null;
				if(requestConfig.getBaseUrl() != null) {
					basePath = requestConfig.getBaseUrl();
				} else {
					basePath = queueConfig.getBaseUrl();
				}
				if(basePath.startsWith("/") == false) {
					sb.append("/");
				}
				sb.append(basePath);
			}
			sb.append(aRequest.getPath());
		} else {
			// In this branch the queue configuration must be non-null.
			NetworkConfig queueConfig = aQueue.getConfiguration();
			// scheme
			sb.append(queueConfig.getScheme().toString());
			// separator
			sb.append("://");
			// host
			sb.append(queueConfig.getHost());
			// port
			if(queueConfig.getPort() != 0) {
				// port separator
				sb.append(":");
				// port
				sb.append(queueConfig.getPort());
			}
			// path (base + relative)
			if(queueConfig.getBaseUrl() != null) {
				if(queueConfig.getBaseUrl().startsWith("/") == false) {
					sb.append("/");
				}
				sb.append(queueConfig.getBaseUrl());
			}
			sb.append(aRequest.getPath());
		}
		
		return sb.toString();
	}
	
	protected final HttpURLConnection createConnection(Queue aQueue, Request<?> aRequest) throws NoSuchMethodError, CreateConnectionError {

		HttpURLConnection connection = null;
		try {
			String requestUri = prepareRequestUri(aQueue, aRequest);

			Log.d(TAG, "request uri: " + requestUri);
			
			// open connection with a different request type
			if(Request.Method.Get.equals(aRequest.getMethod())) {
				String preparedUrl = prepareUrl(aRequest);
				connection = (HttpURLConnection) (new URL(requestUri + preparedUrl)).openConnection();
				connection.setRequestMethod("GET");
			} else if(Request.Method.Post.equals(aRequest.getMethod())) {
				connection = (HttpURLConnection) (new URL(requestUri)).openConnection();
				connection.setRequestMethod("POST");
			} else if(Request.Method.Put.equals(aRequest.getMethod())) {
				connection = (HttpURLConnection) (new URL(requestUri)).openConnection();
				connection.setRequestMethod("PUT");
			} else if(Request.Method.Delete.equals(aRequest.getMethod())) {
				connection = (HttpURLConnection) (new URL(requestUri)).openConnection();
				connection.setRequestMethod("DELETE");
			} else {
				// NoSuchMethodError is an Error, not an Exception, so the catch below does not
				// wrap it and it leaves this method unchanged.
				throw new NoSuchMethodError();
			}

			connection.setDoInput(true);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CreateConnectionError();
		}
		
		return connection;
	}
	
	/**
	 * Set headers for a request, taken from the request configuration and then from the queue configuration
	 * 
	 * @param aQueue
	 * @param aRequest
	 * @param aConnection
	 */
	protected void prepareHeaders(Queue aQueue, Request<?> aRequest, HttpURLConnection aConnection) {
		
		// setRequestProperty replaces any earlier value, so a queue header overrides a request
		// header with the same key, including Accept-Encoding.
		if(aRequest.getConfiguration() != null) {
			if(aRequest.getConfiguration().isEnableGzipCompression() == false) {
				aConnection.setRequestProperty("Accept-Encoding", "identity");
			}
			for (Header header : aRequest.getConfiguration().getHeaders()) {
				Log.d(TAG, "header " + header.getKey() + ": " + header.getValue());
				aConnection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		if(aQueue.getConfiguration() != null) {
			for (Header header : aQueue.getConfiguration().getHeaders()) {
				Log.d(TAG, "header " + header.getKey() + ": " + header.getValue());
				aConnection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
	}
	
	/**
	 * Checks the http status code
	 * 
	 * Override this method to add extra status code checks. If you override make sure you call this super method.
	 * 
	 * @param aStatusCode
	 * @throws StatusCodeError
	 */
	protected void checkHttpStatus(int aStatusCode) throws StatusCodeError {
		
		Log.d(TAG, "status code: " + aStatusCode);
		
		// 401, 404, 405 and 500 have their own errors; every other code other than 200 and 206 (the
		// partial content of a resumed download) is carried in GenericStatusCodeError.
		if(HttpURLConnection.HTTP_OK != aStatusCode && HttpURLConnection.HTTP_PARTIAL != aStatusCode) {
			if(aStatusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
				throw new UnauthorizedError();
			} else if(aStatusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
				throw new InternalServerError();
			} else if(aStatusCode == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new NotFoundError();
			} else if(aStatusCode == HttpURLConnection.HTTP_BAD_METHOD) {
				throw new MethodNotAllowedError();
			} else {
				throw new GenericStatusCodeError(aStatusCode);
			}
		}
	}
	
	/**
	 * Parse server response to a String
	 * 
	 * @param aServerResponse
	 * @return
	 * @throws IOException
	 * @throws UnsupportedEncodingException
	 */
	protected String parseString(InputStream aServerResponse) throws IOException, UnsupportedEncodingException {
		
		// Reads to the end of the stream in 4 KB chunks. toString decodes with the platform
		// default charset, and the stream is not closed here.
		byte[] buffer = new byte[4096];
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			int read = aServerResponse.read(buffer, 0, buffer.length);
			while(read != -1) {
				output.write(buffer, 0, read);
				read = aServerResponse.read(buffer, 0, buffer.length);
			}
			return output.toString();
		} finally {
			output.flush();
		}
	}
	
}
