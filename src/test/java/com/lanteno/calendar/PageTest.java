/*
 * Loads the app's index.html into HtmlUnit and drives its script directly, checking the month
 * grid, the settings round trip and the page side of both bridges. open() splices fake AndroidCal
 * and AndroidGuide objects in ahead of the page's script, so settings the page saves land in saved
 * and calls to native code are recorded in calls, where tests pop them. Opening with null loads
 * the page untouched to check it copes without bridges.
 */
package com.lanteno.calendar;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric, as HtmlUnit's engine reads android.os.Build when it is on the classpath.
@RunWith(RobolectricTestRunner.class)
public class PageTest {
    private HtmlPage page;

    // Stand-in bridges hold saved (a JS literal); null opens the page without them.
    private void open(String saved) throws Exception {
        String html = Files.readString(Paths.get("src/main/assets/index.html"));
        String bridges = "<script>var calls = [], saved = " + saved + ", AndroidCal = {loadSettings: () => saved,"
                + " saveSettings: j => saved = j, applyTheme: (d, n, s) => calls.push(d + ',' + n + ',' + s)},"
                + " AndroidGuide = {openGuide: () => calls.push('guide')};</script><script>";
        // The bridge block ends by reopening a script tag, so the page's own script follows it
        // unchanged.
        page = new WebClient().loadHtmlCodeIntoCurrentWindow(saved == null ? html : html.replace("<script>", bridges));
    }

    private String run(String script) {
        // String.valueOf turns any JS result, numbers and booleans included, into a string for
        // comparison.
        return String.valueOf(page.executeJavaScript(script).getJavaScriptResult());
    }

    @Test
    public void showsMonthGridAndMovesAcrossYearEnd() throws Exception {
        open("''");
        assertEquals(String.valueOf(LocalDate.now().getDayOfMonth()), run("document.querySelector('.today').textContent"));
        run("year = 2026; month = 11; render()");
        assertEquals("2026년 12월", run("title.textContent"));
        // Month 11 is December because months count from 0; 1 December 2026 is a Tuesday, so the
        // weeks start on Sunday with two blank cells.
        assertEquals(",,1,2", run("Array.from(grid.rows[0].cells, c => c.textContent).slice(0, 4).join()"));
        // Two blanks plus 31 days give 33 cells, so the last week is not padded.
        assertEquals("33", run("grid.getElementsByTagName('td').length"));
        assertEquals("2027년 1월", run("next.click(); title.textContent"));
        assertEquals("2026년 12월", run("prev.click(); title.textContent"));
    }

    @Test
    public void readsSavedSettingsSavesChangesAndFallsBackToSystem() throws Exception {
        open("'{\"theme\":\"dark\"}'");
        assertEquals("dark,true,#101014,#4A39D2", run("document.body.className + ',' + calls.pop()"));
        assertEquals("false,#FFFFFF,#4A39D2", run("theme.value = 'light'; theme.onchange(); calls.pop()"));
        // Reopening with what the page saved shows the choice survives a reload.
        open("'" + run("saved") + "'");
        assertEquals("light", run("theme.value"));
        // Both an empty string and malformed JSON fall back to following the system.
        for (String bad : new String[] {"''", "'{bad'"}) {
            open(bad);
            assertEquals("system", run("theme.value"));
        }
    }

    @Test
    public void nativePushesSetThemeInsetsAndHelpOpensGuide() throws Exception {
        open("''");
        assertEquals("true,#101014,#4A39D2", run("__setDark(true); calls.pop()"));
        // The header's top padding comes out 8px above the pushed value, while the bottom inset is
        // used as is.
        assertEquals("32px 16px", run("__setInsets(24, 16); head.style.paddingTop + ' ' + document.body.style.paddingBottom"));
        assertEquals("guide", run("help.click(); calls.pop()"));
        open(null);
        // Without bridges the help button and the dark push still run and the class is set.
        assertEquals("dark", run("help.click(); __setDark(true); document.body.className"));
    }
}
