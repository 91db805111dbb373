/*
 * Base activity for the app's screens. It turns on edge-to-edge layout when created, and it tells
 * ElverexApp which activity is current and whether the app is in the foreground as it resumes and
 * pauses. It also shows push alerts and swaps fragments inside one container view. Subclasses must
 * call setFragmentContainer before changeFragment or getCurrentFragment.
 */
package com.elverex;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.elverex.helper.PushHelper;
import com.elverex.helper.UiThemeHelper;

import java.util.List;

public abstract class ElverexActivity extends AppCompatActivity {
    public final static String TAG = ElverexActivity.class.getSimpleName();

    /**
     * Holds 0 until setFragmentContainer is called.
     */
    protected int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiThemeHelper.enableEdgeToEdge(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ElverexApp.setCurrentActivity(this);
        ElverexApp.setInForeground(true);
    }

    public void showPushDialog(long alertId, String body) {
        Log.d(TAG, "PUSH RECEIVED: alertId = " + Long.toString(alertId));
        PushHelper.showPushDialog(this, alertId, body);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the foreground flag is cleared, so the activity stays recorded as current while
        // paused.
        ElverexApp.setInForeground(false);
    }

    protected void setFragmentContainer(int containerId) {
        this.containerId = containerId;
    }

    /**
     * Removes every fragment the manager holds in one transaction. A failure, such as committing
     * after state is saved, is logged and ignored.
     */
    protected void clearFragments() {
        try {
            List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
            if (!fragments.isEmpty()) {
                FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
                for (Fragment fragment : fragments) {
                    ft.remove(fragment);
                }
                ft.commit();
            }
        } catch (Exception e) {
            Log.d(TAG, "cannot clear fragments");
        }
    }

    protected void changeFragment(Fragment fragment) {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Replace removes whatever fragments sit in the container before adding the new one.
            ft.replace(containerId, fragment);
            ft.commit();
        } catch (Exception e) {
            Log.e(TAG, "cannot replace fragment");
        }
    }

    protected Fragment getCurrentFragment() {
        return this.getSupportFragmentManager().findFragmentById(containerId);
    }
}
