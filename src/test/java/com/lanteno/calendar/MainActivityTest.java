/*
 * Drives MainActivity under Robolectric and checks what it does to the window, its WebView and the
 * page's script. Each test instance builds and sets up its own activity in the field initialisers,
 * then reads the WebView through its shadow. A page load is simulated by calling the registered
 * WebViewClient's onPageFinished, and pushes from native code to the page are read back as the
 * last evaluated JavaScript. Calls from the page to native code go through the registered
 * JavaScript interfaces by reflection. Colours are checked on the root view's background, on both
 * system bars and on the icon appearance flags.
 */
package com.lanteno.calendar;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Window;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a new instance per test method, so each test, and each instance made by hand,
     * gets its own activity taken through create, start and resume.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private final WebView web = activity.findViewById(R.id.webview);
    private final ShadowWebView page = shadowOf(web);

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private void pageFinished() { page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl()); }

    private void assertPushed(String call) {
        // The expected script guards the call: for "__setDark(true)" everything from the first "("
        // is cut, giving "window.__setDark&&window.__setDark(true)".
        assertEquals("window." + call.replaceFirst("\\(.*", "") + "&&window." + call, page.getLastEvaluatedJavascript());
    }

    private void assertColours(int nav, int status, boolean lightNavIcons) {
        Window window = activity.getWindow();
        WindowInsetsControllerCompat icons = WindowCompat.getInsetsController(window, window.getDecorView());
        assertEquals(nav, ((ColorDrawable) activity.findViewById(R.id.root).getBackground()).getColor());
        assertEquals(nav, window.getNavigationBarColor());
        assertEquals(status, window.getStatusBarColor());
        assertEquals(lightNavIcons, icons.isAppearanceLightNavigationBars());
        // Light status icons are expected exactly when the status colour is opaque white; any
        // other colour expects dark-on-light off.
        assertEquals(status == 0xFFFFFFFF, icons.isAppearanceLightStatusBars());
    }

    // Calls a bridge that the WebView registered.
    private Object call(String bridge, String name, Object... args) throws Exception {
        Object b = page.getJavascriptInterface(bridge);
        // Matches by name only and takes the first declared method found, so the arguments must
        // fit that method's parameters; setAccessible lets non-public methods be reached.
        for (Method m : b.getClass().getDeclaredMethods())
            if (m.getName().equals(name)) { m.setAccessible(true); return m.invoke(b, args); }
        throw new NoSuchMethodException(name);
    }

    @Test
    @Config(qualifiers = "night")
    public void startLoadsPageNightFlipRecoloursAndDestroyRemovesBridges() {
        // The night qualifier gives the dark defaults: navigation #101014, status #4A39D2, light
        // icons off.
        assertEquals("file:///android_asset/index.html", page.getLastLoadedUrl());
        assertColours(0xFF101014, 0xFF4A39D2, false);
        // Nothing is pushed until the page reports it has loaded.
        pageFinished();
        assertPushed("__setDark(true)");

        Configuration c = new Configuration(activity.getResources().getConfiguration());
        c.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // An orientation-only change leaves the last pushed script as __setDark(true).
        controller.configurationChange(c);
        assertPushed("__setDark(true)");
        // Clearing the night bits and setting NIGHT_NO switches to day, which recolours to the
        // light defaults and pushes __syncNative() rather than __setDark(false).
        c.uiMode = (c.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_NO;
        controller.configurationChange(c);
        assertColours(0xFFFFFFFF, 0xFF4A39D2, true);
        assertPushed("__syncNative()");

        controller.pause().stop().destroy();
        // After destroy both bridges are gone from the WebView.
        assertNull(page.getJavascriptInterface("AndroidCal"));
        assertNull(page.getJavascriptInterface("AndroidGuide"));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void insetsReachPageAsDpOnlyAfterItLoaded() {
        // At xxhdpi the density is 3, so 66px top and 33px bottom become 22 and 11 dp in the push.
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 66, 0, 33)).build();
        ViewCompat.dispatchApplyWindowInsets(activity.findViewById(R.id.root), insets);
        // Insets applied before the page loads are not pushed.
        assertNull(page.getLastEvaluatedJavascript());
        pageFinished();
        ViewCompat.dispatchApplyWindowInsets(activity.findViewById(R.id.root), insets);
        assertPushed("__setInsets(22,11)");
    }

    @Test
    public void settingsAreEmptyThenSavedAcrossActivitiesAndNullSavesEmpty() throws Exception {
        assertEquals("", call("AndroidCal", "loadSettings"));
        call("AndroidCal", "saveSettings", "{\"theme\":\"dark\"}");
        // The second activity reads what the first one saved, so settings outlive the activity
        // instance.
        controller.pause().stop().destroy();
        MainActivityTest next = new MainActivityTest();
        assertEquals("{\"theme\":\"dark\"}", next.call("AndroidCal", "loadSettings"));
        // The cast makes varargs pass a one-element array holding null instead of a null array.
        next.call("AndroidCal", "saveSettings", (Object) null);
        assertEquals("", next.call("AndroidCal", "loadSettings"));
    }

    @Test
    public void applyThemeRecoloursByLuminanceAndMalformedColoursFallBack() throws Exception {
        call("AndroidCal", "applyTheme", true, "#808080", "#FFFFFF");
        // Mid-grey #808080 counts as dark by luminance, so navigation icons stay light-off; white
        // status turns light status icons on.
        assertColours(0xFF808080, 0xFFFFFFFF, false);
        // Malformed colours fall back to the defaults of the requested mode, here light.
        call("AndroidCal", "applyTheme", false, "bad", "bad");
        assertColours(0xFFFFFFFF, 0xFF4A39D2, true);
        // Dark mode with a malformed and a null colour falls back to the dark defaults.
        call("AndroidCal", "applyTheme", true, "bad", null);
        assertColours(0xFF101014, 0xFF4A39D2, false);
    }

    @Test
    public void openGuideStartsBrowserOrShowsToast() throws Exception {
        call("AndroidGuide", "openGuide");
        // Idling lets work posted to the main looper run before the started intent is read.
        idle();
        Intent i = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(MainActivity.GuideBridge.GUIDE_URL, i.getDataString());
        assertTrue(i.hasCategory(Intent.CATEGORY_BROWSABLE));

        // With activity checking on, startActivity throws when nothing resolves the intent, which
        // drives the toast path.
        shadowOf(activity.getApplication()).checkActivities(true);
        call("AndroidGuide", "openGuide");
        idle();
        assertEquals("브라우저를 열 수 없어요", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachStartChecksForUpdateAndShowsImmediateFlowOnlyWithOne() {
        FakeAppUpdateManager play = new FakeAppUpdateManager(activity);
        // The static factory is replaced only inside this block, so UpdateCheck gets the fake
        // manager.
        try (MockedStatic<AppUpdateManagerFactory> factory = mockStatic(AppUpdateManagerFactory.class)) {
            factory.when(() -> AppUpdateManagerFactory.create(any())).thenReturn(play);
            controller.pause().stop().restart().resume();
            idle();
            assertFalse(play.isImmediateFlowVisible());
            // Version code 2 is offered, so the next start should show the immediate flow.
            play.setUpdateAvailable(2);
            controller.pause().stop().restart().resume();
            idle();
            assertTrue(play.isImmediateFlowVisible());
            // Two restarts create the manager twice, once per start.
            factory.verify(() -> AppUpdateManagerFactory.create(any()), times(2));
        }
    }
}
