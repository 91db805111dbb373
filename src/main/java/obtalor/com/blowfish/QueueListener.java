/*
 * Queue-level callbacks for finishing, failing or being stopped; none takes arguments.
 */
package obtalor.com.blowfish;

public interface QueueListener {

    public void onFinish();

    public void onError();

    public void onStop();

}
