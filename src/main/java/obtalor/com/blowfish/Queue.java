/*
 * Keeps an ordered list of requests plus a stop flag, and posts queue-level outcomes to a listener
 * through an Android Handler. Methods that read or change the list, and stop, are synchronized on
 * the queue itself. The configuration, handler and listener setters are not. Callers add requests
 * at the tail and take them from the head with getFirst or pop. The onFinish, onError and onStop
 * methods only post to the listener. Only onBlockingFinish waits until that callback has run.
 */
package obtalor.com.blowfish;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class Queue {

    protected final List<Request<?>> mRequests = new ArrayList<Request<?>>();
    protected Handler mHandler;
    protected QueueListener mListener;
    protected NetworkConfig mConfiguration;
    /**
     * Readable without the lock; nothing here sets it back to false, so a stopped queue stays
     * stopped.
     */
    protected final AtomicBoolean stopped = new AtomicBoolean(false);

    /**
     * Private, so queues come from createSyncQueue.
     */
    private Queue(Handler handler) {
        this.mHandler = handler;
    }

    public NetworkConfig getConfiguration() {
        return mConfiguration;
    }

    public void setConfiguration(NetworkConfig configuration) {
        this.mConfiguration = configuration;
    }

    public synchronized void addRequest(Request<?> r) {
        mRequests.add(r);
    }

    public synchronized boolean isEmpty() {
        return mRequests.isEmpty();
    }

    public synchronized int size() {
        return mRequests.size();
    }

    /*
     * Stop mechanism
     */
    public synchronized void stop() {
        // Only requests in the list at this moment are stopped; a request added afterwards is not,
        // though isStopped already reports true.
        stopped.set(true);
        for (Request<?> r : mRequests)
            r.stop();
    }

    public boolean isStopped() {
        return stopped.get();
    }

    /*
     * List control
     */
    public synchronized Request<?> getFirst() {
        if (mRequests.isEmpty())
            return null;
        // Peeks at the head without removing it; pop below removes it, giving first-in first-out
        // order with addRequest.
        return mRequests.get(0);
    }

    public synchronized void remove(Request<?> r) {
        // Removes the first element equal to r, if any; an absent request leaves the list
        // unchanged.
        mRequests.remove(r);
    }

    public synchronized Request<?> pop() {
        if (mRequests.isEmpty())
            return null;
        return mRequests.remove(0);
    }

    /*
     * Handler and listener
     */
    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public void setListener(QueueListener l) {
        this.mListener = l;
    }

    /*
     * onStop, onFinish, onError
     */
    protected void onStop() {
        if (mListener != null) {
            // Every callback is skipped when no listener is set, and the field is read again when
            // the Runnable runs on the handler's thread.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mListener.onStop();

                }
            });
        }
    }

    protected void onFinish() {
        if (mListener != null) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mListener.onFinish();
                }
            });
        }
    }

    protected void onBlockingFinish() {
        if (mListener != null) {
            // Blocks the calling thread until the handler's thread has run onFinish, so it must
            // not be called on that thread or the latch is never counted down.
            final CountDownLatch latch = new CountDownLatch(1);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mListener.onFinish();
                    latch.countDown();
                }
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                // An interrupt ends the wait early; the posted onFinish may still run afterwards.
                e.printStackTrace();
            }
        }
    }

    protected void onError() {
        if (mListener != null) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mListener.onError();
                }
            });
        }
    }

    /*
     * Create synchronous queue
     */
    public static Queue createSyncQueue() {
        // new Handler() binds to the calling thread's Looper, so this overload must be called on a
        // thread that has one.
        return new Queue(new Handler());
    }

    public static Queue createSyncQueue(Handler h) {
        return new Queue(h);
    }

    @Override
    public String toString() {
        // The configuration is not included in this text.
        return "Queue [mRequests=" + mRequests + ", mHandler=" + mHandler + ", mListener=" + mListener + ", stopped="
                + stopped + "]";
    }

}
