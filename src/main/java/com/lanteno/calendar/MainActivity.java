/*
 * Hosts a local calendar web page in a full-screen WebView and keeps the native window in step
 * with it. onCreate sets up edge-to-edge bars, converts system-bar insets to dp and loads the
 * page. Pushes to the page are dropped until onPageFinished sets pageReady; it then sends the
 * cached insets and dark flag. The page calls back through two JavaScript bridges: one reads and
 * writes a settings JSON string in SharedPreferences and recolors the system bars, the other opens
 * the help guide in a browser. A system night-mode flip is re-pushed from onConfigurationChanged.
 */
package com.lanteno.calendar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class MainActivity extends ComponentActivity {

    /**
     * Preferences file and key under which the page's settings JSON is stored; renaming either
     * leaves previously saved settings unread.
     */
    private static final String PREFS = "calendar_settings";
    private static final String PKEY = "settings_v12";
    private static final String HEADER_COLOR = "#4A39D2";

    private WebView webView;
    /**
     * Gates pushInsets and pushTheme, so values computed before the page loads wait in mDark, mTop
     * and mBottom.
     */
    private boolean pageReady = false;
    private boolean mDark;
    private int mTop, mBottom; // dp

    /**
     * Any exception from Color.parseColor, such as a malformed string from the page, yields the
     * fallback instead of aborting applyTheme.
     */
    private static int parseColor(String hex, int fallback) {
        try { return Color.parseColor(hex); } catch (Exception e) { return fallback; }
    }

    /**
     * Relative luminance in 0..1: each channel is linearized, then weighted. White gives v=1 per
     * channel, so 0.2126+0.7152+0.0722 = 1.0; grey 128 gives x≈0.502, v≈0.216, result ≈0.216;
     * black gives 0.
     */
    private static double luminance(int c) {
        double[] v = new double[3];
        int[] rgb = { Color.red(c), Color.green(c), Color.blue(c) };
        for (int i = 0; i < 3; i++) {
            double x = rgb[i] / 255.0;
            v[i] = x <= 0.03928 ? x / 12.92 : Math.pow((x + 0.055) / 1.055, 2.4);
        }
        return 0.2126 * v[0] + 0.7152 * v[1] + 0.0722 * v[2];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);

        View root = findViewById(R.id.root);
        webView = findViewById(R.id.webview);

        mDark = isNightMode();
        // 상태바는 헤더 색, 루트 배경은 테마(다크/라이트)에 맞춘 색으로 채운다.
        getWindow().setStatusBarColor(Color.parseColor(HEADER_COLOR));
        applyBarIcons(mDark);
        root.setBackgroundColor(Color.parseColor(mDark ? "#101014" : "#FFFFFF"));
        webView.setBackgroundColor(Color.parseColor(HEADER_COLOR));

        // 시스템바 인셋(dp)을 웹뷰에 전달
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                    | WindowInsetsCompat.Type.displayCutout());
            float d = getResources().getDisplayMetrics().density;
            // Pixels to dp: with density 2.75, a 66 px top inset becomes 24. Display cutouts are
            // included so the page can clear notches.
            mTop = Math.round(bars.top / d);
            mBottom = Math.round(bars.bottom / d);
            pushInsets();
            // Consuming stops child views from applying the insets again; the page is expected to
            // pad itself with the pushed values.
            return WindowInsetsCompat.CONSUMED;
        });

        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setLongClickable(false);
        webView.setHapticFeedbackEnabled(false); // 길게 눌러도 텍스트 선택/진동 없음
        // Returning true consumes every long press, so no selection or context menu appears.
        webView.setOnLongClickListener(v -> true);

        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setSupportZoom(false);
        s.setBuiltInZoomControls(false);
        s.setDisplayZoomControls(false);
        s.setTextZoom(100);
        s.setLoadWithOverviewMode(false);
        s.setUseWideViewPort(true);       // viewport meta 대로 = 100% 스케일 레이아웃
        s.setAllowContentAccess(false);
        s.setGeolocationEnabled(false);
        s.setMediaPlaybackRequiresUserGesture(true);

        // These names are the globals the page script sees; onDestroy removes the same names.
        webView.addJavascriptInterface(new CalBridge(), "AndroidCal");
        webView.addJavascriptInterface(new GuideBridge(this), "AndroidGuide");
        webView.setWebViewClient(new WebViewClient() {
            @Override public void onPageFinished(WebView view, String url) {
                // Insets may have arrived before the page loaded; they are resent here together
                // with the theme, once the page's scripts exist.
                pageReady = true;
                pushInsets();
                pushTheme();
            }
        });
        webView.loadUrl("file:///android_asset/index.html");
    }

    private boolean isNightMode() {
        return (getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /** 시스템바(상태/네비) 아이콘을 테마에 맞게: 다크면 '흰색' 아이콘 */
    private void applyBarIcons(boolean dark) {
        WindowInsetsControllerCompat c = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // 상태바는 헤더 색 위에 있으므로 항상 흰 아이콘.
        c.setAppearanceLightStatusBars(false);
        // Dark navigation icons are used only in light mode, and the navigation bar takes the same
        // background as the root.
        c.setAppearanceLightNavigationBars(!dark);
        getWindow().setNavigationBarColor(Color.parseColor(dark ? "#101014" : "#FFFFFF"));
    }

    private void pushInsets() {
        if (!pageReady || webView == null) return;
        // The && guard makes the call do nothing if the page has not defined the function.
        webView.evaluateJavascript("window.__setInsets&&window.__setInsets(" + mTop + "," + mBottom + ")", null);
    }

    private void pushTheme() {
        if (!pageReady || webView == null) return;
        webView.evaluateJavascript("window.__setDark&&window.__setDark(" + (mDark ? "true" : "false") + ")", null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean nowDark = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        // Only a real night-mode flip does work; other configuration changes leave the window
        // untouched.
        if (nowDark != mDark) {
            mDark = nowDark;
            findViewById(R.id.root).setBackgroundColor(Color.parseColor(nowDark ? "#101014" : "#FFFFFF"));
            applyBarIcons(nowDark);
            pushTheme();
            if (webView != null)               // 웹 테마 즉시 동기화
                webView.evaluateJavascript("window.__syncNative&&window.__syncNative()", null);
        }
    }

    @Override
    protected void onDestroy() {
        // Nulling webView after destroy makes later pushInsets, pushTheme and
        // onConfigurationChanged calls skip the WebView.
        if (webView != null) {
            webView.removeJavascriptInterface("AndroidCal");
            webView.removeJavascriptInterface("AndroidGuide");
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including each return from the background, not only at creation.
        UpdateCheck.check(this);
    }

    /** 도움말 가이드를 외부 브라우저로 연다. */
    public static class GuideBridge {
        public static final String GUIDE_URL = "https://guide.example/calendar/help";
        private final Context context;
        /**
         * Only the application context is kept, so the bridge holds no reference to the activity.
         */
        GuideBridge(Context c) { this.context = c.getApplicationContext(); }

        @JavascriptInterface
        public void openGuide() {
            // JavaScript interface calls arrive on a WebView background thread, so the intent is
            // started from the main looper.
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(GUIDE_URL));
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    // NEW_TASK is required because the start comes from an application context
                    // rather than an activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } catch (Exception e) {
                    try { Toast.makeText(context, "브라우저를 열 수 없어요",
                            Toast.LENGTH_SHORT).show(); } catch (Exception ignored) {}
                }
            });
        }
    }

    private class CalBridge {
        @JavascriptInterface
        public String loadSettings() {
            // Returns an empty string when nothing has been saved yet, which the page must treat
            // as no settings.
            return getSharedPreferences(PREFS, MODE_PRIVATE).getString(PKEY, "");
        }
        @JavascriptInterface
        public void saveSettings(String json) {
            getSharedPreferences(PREFS, MODE_PRIVATE).edit()
                    .putString(PKEY, json == null ? "" : json).apply();
        }
        @JavascriptInterface
        public void applyTheme(boolean dark, String navColor, String statusColor) {
            // Parsed on the bridge thread: a bad navColor falls back to the dark or light
            // navigation color, a bad statusColor to the header color.
            final int nav = parseColor(navColor, dark ? 0xFF101014 : 0xFFFFFFFF);
            final int status = parseColor(statusColor, Color.parseColor(HEADER_COLOR));
            runOnUiThread(() -> {
                try {
                    getWindow().setNavigationBarColor(nav);
                    getWindow().setStatusBarColor(status);
                } catch (Exception ignored) {}
                WindowInsetsControllerCompat c = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
                // Above 0.55 a background counts as light and gets dark icons: white (1.0) gets
                // dark icons, grey 128 (≈0.216) light ones.
                c.setAppearanceLightNavigationBars(luminance(nav) > 0.55); // 밝은 배경 -> 어두운 아이콘
                c.setAppearanceLightStatusBars(luminance(status) > 0.55);
                View root = findViewById(R.id.root);
                if (root != null) root.setBackgroundColor(nav); // 루트 배경을 네비바 색에 맞춤
            });
        }
    }
}
