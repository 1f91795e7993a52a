/*
 * Starts MainAdsActivity under Robolectric, opens its navigation drawer, and prints the window
 * title followed by every visible non-empty text, as a plain screen dump on standard output.
 */
package com.zalneren.smsautoreplytextmessagefree;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zalneren.callsautoresponder.MainAdsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The start: runs the app and its launcher under Robolectric, opens the drawer, prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        MainAdsActivity activity = Robolectric.buildActivity(MainAdsActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // False skips the animation, so the drawer is already open when its views are read.
        drawer.openDrawer(GravityCompat.START, false);
        // Runs what setup and the drawer call posted to the main looper before the view tree is
        // read.
        ShadowLooper.idleMainLooper();
        StringBuilder screen = new StringBuilder();
        print(activity.getWindow().getDecorView(), screen);
        System.out.println("=== " + activity.getTitle() + " ===\n" + screen);
    }

    /**
     * Walks depth-first in child order; a view that is INVISIBLE or GONE is skipped together with
     * its whole subtree.
     */
    static void print(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), out);
            }
        }
    }
}
