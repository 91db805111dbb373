/*
 * Hosts a two-tab search screen: a proximity list (FindListFragment) and a map (AroundMeFragment),
 * with a search box that drives the list tab. onCreateView starts LocationHelper, builds the pager
 * and custom tabs, and wires the search box. If no location at all is known, it registers a
 * listener whose first fix refreshes both tabs through performChangeLocation and then stops
 * location updates. onDestroyView removes that listener, so it lives only as long as the view.
 */
package com.elverex.ui.fragment;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elverex.R;
import com.elverex.ui.MainActivity;

import it.app3.android.ut.adapter.FragmentPagerAdapter;
import it.app3.android.ut.helper.LocationHelper;

public class FindFragment extends Fragment {
    private static final String TAG = FindFragment.class.getSimpleName();
    private EditText editText;
    private TabFragmentPagerAdapter adapter;
    /**
     * Set in onCreateView when no location is known; it goes with the view.
     */
    private LocationHelper.LocationHelperListener locationListener;

    public FindFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();

            activity.setupToolbar(getString(R.string.find_a_district));
        }
        // Location updates start every time the view is created, whether or not a location is
        // already known.
        LocationHelper.get().start(getActivity());
        View view = inflater.inflate(R.layout.fragment_find_pager, container, false);
        editText = view.findViewById(R.id.search_edittext);
        final ViewPager pager = view.findViewById(R.id.pager);

        // The child fragment manager ties the tab fragments to this fragment's lifecycle rather
        // than to the activity's.
        adapter = new TabFragmentPagerAdapter(getChildFragmentManager());
        // Add order fixes the indexes: 0 is the list and 1 is the map, matching getItem(0),
        // getItem(1) and tabTitles.
        adapter.add(new FindListFragment());
        adapter.add(new AroundMeFragment());
        pager.setAdapter(adapter);

        TabLayout layout = view.findViewById(R.id.tabs_layout);
        layout.setupWithViewPager(pager);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The search box is shown only on the list tab, and the keyboard is hidden on
                // every page change using the fragment's root view token.
                editText.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Walking from the last tab to the first and selecting each one leaves tab 0 selected at
        // the end; with two tabs, tab 1 is selected, then tab 0.
        for (int i = layout.getTabCount() - 1; i >= 0; i--) {
            TabLayout.Tab currentTab = layout.getTabAt(i);
            currentTab.setCustomView(adapter.getTabView(i));
            currentTab.select();
        }

        // The listener is registered only when both the live and the last known location are
        // missing; otherwise locationListener stays null.
        if (LocationHelper.get().getLastLocation() == null && LocationHelper.get().getLastKnownLocation() == null) {
            locationListener = new LocationHelper.LocationHelperListener() {
                @Override
                public void onLocationChanged(final Location location) {
                    performChangeLocation(location);
                }
            };
            LocationHelper.get().setListener(locationListener);
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing only acts while the list tab is showing.
                if (pager.getCurrentItem() == 0) {
                    // Three or more characters run a title search, for example "abc"; one or two
                    // characters, for example "ab", do nothing.
                    if (s.length() > 2) {
                        FindListFragment fragment = (FindListFragment) adapter.getItem(0);
                        fragment.getSnapshotPlanByTitle(s.toString());
                    } else {
                        // Clearing the box to zero characters restores the location-based list.
                        if (s.length() == 0) {
                            FindListFragment fragment = (FindListFragment) adapter.getItem(0);
                            fragment.getSnapshotsWithoutParams();
                        }
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // A later find screen may have set its own listener already; that one stays.
        LocationHelper.get().removeListener(locationListener);
        super.onDestroyView();
    }

    /**
     * The list reload reads the location from LocationHelper itself, while the map tab gets the
     * new location passed in; stopping the helper ends updates after this first fix.
     */
    private void performChangeLocation(Location location) {
        ((FindListFragment) adapter.getItem(0)).getSnapshotsWithoutParams();
        ((AroundMeFragment) adapter.getItem(1)).changeLocation(location);
        LocationHelper.get().stop();
    }

    private class TabFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Titles are indexed by tab position and must stay in the same order as the fragments
         * added in onCreateView.
         */
        private String tabTitles[] = new String[]{"Lista di prossimit\u00e0", "Mappa"};
        /**
         * 15 dp is converted to pixels with the display density; at density 2.0 this gives 30 px.
         */
        float paddingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());

        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public View getTabView(int position) {
            // Inflated without a parent, so the tab supplies the layout params when the view is
            // set as its custom view.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.tab_layout, null);

            // The left tab gets padding on its left and the right tab on its right, so the padding
            // sits on the outer edges of the pair.
            itemView.setPadding(position == 0 ? (int) paddingPx : 0, 0, position == 0 ? 0 : (int) paddingPx, 0);

            TextView titleTextView = itemView.findViewById(R.id.tab_title_textview);
            // Position 0 gets the left-hand background and every other position the right-hand
            // one.
            titleTextView.setBackgroundResource(position == 0 ? R.drawable.tab_left : R.drawable.tab_right);
            titleTextView.setText(tabTitles[position]);
            return itemView;
        }
    }
}
