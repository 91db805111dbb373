/*
 * Serves pager pages from an in-memory fragment list that is filled with add and emptied with
 * clear. Fetching the last page calls the end-reached listener so more pages can be appended.
 * postNotifyDataSetChanged hands the refresh to UiThread.run.
 */
package it.app3.android.ut.adapter;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import it.app3.android.ut.helper.UiThread;

import java.util.ArrayList;
import java.util.List;

public class FragmentPagerAdapter extends FragmentStatePagerAdapter  {

	public interface OnEndReachedListener {
		void onEndReached();
	}

	protected OnEndReachedListener endReachedListener;
	protected final List<Fragment> fragmentList = new ArrayList<Fragment>();

	public FragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void add(Fragment fragment) {
		fragmentList.add(fragment);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}

	@Override
	public Fragment getItem(int position) {
		// This runs each time the last page is fetched, not just once, so the listener must
		// tolerate repeated calls.
		if (position == getCount() - 1 && endReachedListener != null)
			endReachedListener.onEndReached();

		return fragmentList.get(position);
	}

	public void clear() {
		fragmentList.clear();
	}

	public void setOnEndReachedListener(OnEndReachedListener listener) {
		endReachedListener = listener;
	}

	public void postNotifyDataSetChanged(Activity activity) {
		UiThread.run(activity, new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

}
