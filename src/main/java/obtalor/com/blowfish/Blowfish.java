package obtalor.com.blowfish;

import android.os.Handler;

/**
 * Static front to one shared client created on first use. Every call goes to that client, so
 * stopAll reaches all queues started through this class.
 */
public class Blowfish {
	
	protected static BlowFishClient mClient;
	
	protected static synchronized BlowFishClient getClient() {
		if(mClient == null) {
			mClient = BlowFishClient.newInstance();
		}
		return mClient;
	}
	
	/**
	 * Create a synchronous queue
	 */
	public static Queue createSyncQueue() {
		return Queue.createSyncQueue();
	}
	
	/**
	 * Create a synchronous queue with a handler
	 */
	public static Queue createSyncQueue(Handler aHandler) {
		return Queue.createSyncQueue(aHandler);
	}
	
	/**
	 * Start a request with its own queue
	 * @param aRequest
	 */
	public static void start(Request<?> aRequest) {
		getClient().start(aRequest);
	}
	
	/**
	 * Start an asyn request with its own queue and a specific Handler
	 * @param aRequest
	 * @param aHandler
	 */
	public static void start(Request<?> aRequest, Handler aHandler) {
		getClient().start(aRequest, aHandler);
	}
	
	/**
	 * Start an added queue (you can call it multiple times)
	 */
	public static void start(Queue aQueue) {
		getClient().start(aQueue);
	}
	
	/**
	 * Stop a specific queue
	 */
	public static void stop(Queue aQueue) {
		getClient().stop(aQueue);
	}
	
	/**
	 * Stops all the unfinished running queues
	 */
	public static void stopAll() {
		getClient().stopAll();
	}
	
}
