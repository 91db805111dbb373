/*
 * Attaches a FragmentPagerAdapter to a ViewPager in a Robolectric activity and checks that pages
 * are added as fragments. The end-reached listener must fire once each time the last page is
 * created, first on the initial layout and again after a page is appended and the pager moves to
 * it.
 */
package it.app3.android.ut.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentPagerAdapterTest {

    @Test
    public void pagerShowsTheAddedFragmentsAndReportsTheLast() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // A generated id gives the pager a container id for its page fragments.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(activity.getSupportFragmentManager());
        Fragment first = new Fragment(), second = new Fragment(), third = new Fragment();
        adapter.add(first);
        adapter.add(second);
        final int[] ends = {0};
        adapter.setOnEndReachedListener(() -> ends[0]++);

        pager.setAdapter(adapter);
        // Idling runs the pending layout; the default offscreen limit of one page creates pages 0
        // and 1, and page 1 is the last, so the listener fires once.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isAdded() && second.isAdded());
        assertEquals(1, ends[0]);

        adapter.add(third);
        // The change notice is posted rather than sent at once, so it takes effect during the idle
        // below.
        adapter.postNotifyDataSetChanged(activity);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(third.isAdded());
        // Page 2 is now the last page, and creating it fires the listener a second time.
        assertEquals(2, ends[0]);
    }
}
