/*
 * Turns on edge-to-edge drawing for an activity and then chooses whether the status bar icons are
 * dark.
 */
package com.elverex.helper;

import android.view.Window;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class UiThemeHelper {
    public static void enableEdgeToEdge(ComponentActivity activity, boolean useDarkSystemIcons) {
        EdgeToEdge.enable(activity);

        Window window = activity.getWindow();
        if (window != null) {
            WindowInsetsControllerCompat insetsController =
                    WindowCompat.getInsetsController(window, window.getDecorView());
            // Passing true requests a light status bar appearance, which means dark icons. This
            // runs after the enable call, so its choice is the one that stays applied.
            insetsController.setAppearanceLightStatusBars(useDarkSystemIcons);
        }
    }
}
