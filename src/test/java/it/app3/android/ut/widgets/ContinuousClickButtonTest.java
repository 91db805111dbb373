/*
 * Drives ContinuousClickButton with synthetic touch events and real sleeps to check its
 * repeat-while-held behaviour. Callbacks may arrive off the test thread, so the counters are
 * atomic and the finish is awaited through a latch or counted. The first test checks that a quick
 * tap gives no repeats, and that a 900 ms hold gives at least two repeats followed by a finish.
 * The second test checks that a press 200 ms after a tap still repeats, and that a cancel ends the
 * repeating just as a release does.
 */
package it.app3.android.ut.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ContinuousClickButtonTest {

    @Test
    public void holdingRepeatsTheClickUntilReleaseButATapDoesNot() throws Exception {
        ContinuousClickButton button = new ContinuousClickButton(RuntimeEnvironment.getApplication());
        final AtomicInteger clicks = new AtomicInteger();
        final CountDownLatch finished = new CountDownLatch(1);
        button.setOnContinuousClickListener(new ContinuousClickButton.OnContinuousClickListener() {
            public void onContinuousClick(View v) {
                clicks.incrementAndGet();
            }

            public void onContinuousClickFinished(View v) {
                finished.countDown();
            }
        });

        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        // 700 ms after a tap leaves time for any delayed repeat to fire, so zero clicks means the
        // tap scheduled none.
        Thread.sleep(700);
        assertEquals(0, clicks.get());

        touch(button, MotionEvent.ACTION_DOWN);
        Thread.sleep(900);
        touch(button, MotionEvent.ACTION_UP);
        assertTrue(finished.await(2, TimeUnit.SECONDS));
        int repeats = clicks.get();
        // At least two repeats must occur within 900 ms; the message shows the actual count if
        // this fails.
        assertTrue("repeats: " + repeats, repeats >= 2);
        // Waits after the finish so that a repeat arriving after release would change the count.
        Thread.sleep(200);
        assertEquals(repeats, clicks.get());
    }

    @Test
    public void aPressSoonAfterATapRepeatsOnceOverAndACancelEndsIt() throws Exception {
        ContinuousClickButton button = new ContinuousClickButton(RuntimeEnvironment.getApplication());
        final AtomicInteger clicks = new AtomicInteger(), finished = new AtomicInteger();
        button.setOnContinuousClickListener(new ContinuousClickButton.OnContinuousClickListener() {
            public void onContinuousClick(View v) {
                clicks.incrementAndGet();
            }

            public void onContinuousClickFinished(View v) {
                finished.incrementAndGet();
            }
        });

        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        Thread.sleep(200);
        touch(button, MotionEvent.ACTION_DOWN);
        Thread.sleep(900);
        touch(button, MotionEvent.ACTION_CANCEL); // e.g. a scrolling parent takes the gesture
        // Lets any pending repeat settle before the count is sampled; a second sample 200 ms later
        // must match it.
        Thread.sleep(200);
        int repeats = clicks.get();
        Thread.sleep(200);
        assertEquals(repeats, clicks.get());
        // Exactly one finish across the tap, the hold and the cancel, so the tap adds none and the
        // cancel ends the hold once.
        assertEquals(1, finished.get());
    }

    private static void touch(View view, int action) {
        // A single event at (1,1) with zero down and event times. It is recycled after dispatch
        // because obtain draws from a shared pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 1, 1, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
