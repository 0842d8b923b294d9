/*
 * Launches under Robolectric whatever activity the manifest marks as launcher, fully set up, then
 * walks its window's view tree depth-first and prints one line per WebView, ListView item and
 * TextView it meets; it asserts nothing, so it fails only if the launch itself throws.
 */
package com.talritia.webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start here: Robolectric starts the manifest's launcher activity and this prints what the screen holds. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and the next line would then throw a NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity, which gives
        // buildActivity a correctly typed class.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        print(Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView());
    }

    private static void print(View view) {
        // Branches go from most to least specific: WebView and ListView are ViewGroups and Button
        // is a TextView, so moving the ViewGroup check up would recurse into them instead of
        // printing them. A matched view is never descended into.
        if (view instanceof WebView) {
            System.out.println("Page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            System.out.println("List: " + list.getCount() + " items");
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println("  " + list.getItemAtPosition(i));
            }
        } else if (view instanceof TextView) {
            System.out.println("Button: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
