/*
 * Callback receiving a typed result and whether it came from cache.
 */
package obtalor.com.blowfish;

public interface OnFinishListener<T> {

    public void onFinish(T result, boolean fromCache);

}
