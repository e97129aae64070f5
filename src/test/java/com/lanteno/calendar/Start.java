/*
 * Launches the app as a launcher would and prints the loaded URL, both bar colours and the scripts
 * pushed after the page loads and after the window's insets are applied.
 */
package com.lanteno.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

// Starts the app as a launcher does and prints what came of it (the README's start command).
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The activity class comes from the launcher intent, so the manifest decides what starts.
        Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        Activity a = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        WebView web = a.findViewById(R.id.webview);
        ShadowWebView s = shadowOf(web);
        // Masking with 0xFFFFFF drops alpha so each colour prints as six hex digits.
        System.out.printf("loaded %s, status bar #%06X, navigation bar #%06X%n", s.getLastLoadedUrl(),
                a.getWindow().getStatusBarColor() & 0xFFFFFF, a.getWindow().getNavigationBarColor() & 0xFFFFFF);
        s.getWebViewClient().onPageFinished(web, s.getLastLoadedUrl());
        System.out.println("pushed " + s.getLastEvaluatedJavascript());
        View decor = a.getWindow().getDecorView();
        // Dispatching the decor's current insets lets the insets push run; the last script is
        // printed either way.
        decor.dispatchApplyWindowInsets(decor.getRootWindowInsets());
        System.out.println("pushed " + s.getLastEvaluatedJavascript());
    }
}
