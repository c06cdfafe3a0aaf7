/*
 * Drives MainActivity through Robolectric by clicking its views, typing into its address field,
 * sending keys and calling its WebView callbacks, then checks what follows: the address the
 * WebView shadow last loaded, view visibility, toasts, WebView settings, the "penguin" preferences
 * and the fields the stubbed ad classes record. Each test begins with start(), which builds a
 * fresh activity and points the fields at it. Preferences written in one test stay visible to a
 * later start() within that same test, so calling start() twice stands in for quitting and
 * reopening the app. Most helpers idle the main looper so that work the activity posts has run
 * before anything is checked.
 */
package com.nornetec.nornetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.appnext.appnextsdk.AppnextTrack;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Replaced by every start() call, and read again after recreate() because that swaps in a new
     * activity instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView web;

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        web = activity.findViewById(R.id.web);
        // The shadow does not load pages on its own, so this runs the page client's start and
        // finish callbacks for the last loaded address, as a real page load would.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
    }

    private void click(int id) {
        // Idling first runs work posted earlier, such as from setText, and idling afterwards runs
        // anything the click posts, so the asserts see its full effect.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText text(int id) {
        return activity.findViewById(id);
    }

    private int shown(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void go(String address) {
        text(R.id.findedit).setText(address);
        click(R.id.find);
    }

    private String loaded() {
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Sends both a down and an up event so the activity acts whichever one it handles, then runs
     * any work that this posts.
     */
    private void key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences saved() {
        // Must name the same preferences file the activity writes to, or every read here gives its
        // default.
        return activity.getSharedPreferences("penguin", Context.MODE_PRIVATE);
    }

    @Test
    public void startLoadsHomePageFillsEmptyBookmarksAndTracks() {
        start();
        assertEquals("http://www.google.com", loaded());
        Spinner bookmarks = activity.findViewById(R.id.spinner2);
        // A fresh install still shows all 30 bookmark slots, and the last of them, at index 29,
        // reads Empty.
        assertEquals(30, bookmarks.getCount());
        assertEquals("Empty", bookmarks.getItemAtPosition(29));
        // The stub keeps its app id and tracked package in private fields, so they are read by
        // reflection.
        assertEquals("YOUR_APPNEXT_APP_ID", ReflectionHelpers.getField(activity.appnext, "appId"));
        assertEquals("com.nornetec.nornetec", ReflectionHelpers.getStaticField(AppnextTrack.class, "trackedPackage"));
    }

    @Test
    public void goLoadsTypedAddressFromButtonAndKeyboardAndClearEmptiesField() {
        start();
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first so the next check proves that pressing find hides it.
        keyboard.showSoftInput(text(R.id.findedit), 0);
        go("example.com");
        assertEquals("http://example.com", loaded());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        text(R.id.findedit).setText("example.org");
        text(R.id.findedit).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("http://example.org", loaded());

        text(R.id.findedit).setText("https://example.net/");
        text(R.id.findedit).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An address that already has a scheme loads unchanged.
        assertEquals("https://example.net/", loaded());
        click(R.id.find);
        // Pressing find again leaves both the field and the address as they were, without adding a
        // second prefix.
        assertEquals("https://example.net/", text(R.id.findedit).getText().toString());
        assertEquals("https://example.net/", loaded());

        click(R.id.remove);
        assertEquals("", text(R.id.findedit).getText().toString());
    }

    @Test
    public void menuButtonAndMenuKeyShowAndHideTheMenu() throws InterruptedException {
        start();
        // The bookmarks panel is opened first so the check below proves that opening the menu
        // hides it.
        click(R.id.bookmarks);
        click(R.id.settingbuttonx);
        assertEquals(View.VISIBLE, shown(R.id.setting));
        assertEquals(View.INVISIBLE, shown(R.id.bookmarklinear));
        click(R.id.back);
        assertEquals(View.INVISIBLE, shown(R.id.setting));

        key(KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, shown(R.id.setting));
        // Real time passes here, not looper time, so the test takes at least 2.6 s; the second
        // menu key is only checked after this pause.
        Thread.sleep(2600);
        key(KeyEvent.KEYCODE_MENU);
        assertEquals(View.INVISIBLE, shown(R.id.setting));
    }

    @Test
    public void settingsStoreHomePageThatHomeAndNextStartLoadAndSetTextSize() {
        start();
        click(R.id.settings);
        assertEquals(View.VISIBLE, shown(R.id.settingslayout));
        assertEquals("www.google.com", text(R.id.homepage).getText().toString());
        text(R.id.homepage).setText("https://example.com");
        click(R.id.backsett);
        assertEquals(View.INVISIBLE, shown(R.id.settingslayout));
        // Another page is loaded first so that the load caused by the home button can be told
        // apart from it.
        go("example.org");
        click(R.id.home);
        assertEquals("https://example.com", loaded());

        Spinner sizes = activity.findViewById(R.id.spinner1);
        // Position 4 gives a text zoom of 200 and position 1 gives 50, as the two asserts show.
        sizes.setSelection(4);
        // The spinner delivers the selection through a posted message, so the listener only runs
        // once the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, web.getSettings().getTextZoom());
        sizes.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, web.getSettings().getTextZoom());

        // A second start() in the same test keeps the preferences, so the stored home page is the
        // first page to load.
        start();
        assertEquals("https://example.com", loaded());
    }

    private void addBookmark(String address) {
        go(address);
        click(R.id.bookmarks);
        click(R.id.bookadd);
    }

    @Test
    public void bookmarksAreAddedPickedOpenedAndKeptAcrossRestart() {
        start();
        addBookmark("example.com");
        assertEquals("bookmark added", ShadowToast.getTextOfLatestToast());
        // Adding a bookmark closes the panel.
        assertEquals(View.INVISIBLE, shown(R.id.bookmarklinear));
        addBookmark("example.org");
        click(R.id.bookmarks);
        Spinner bookmarks = activity.findViewById(R.id.spinner2);
        // Slots fill in the order bookmarks are added, so slot 1 holds example.org.
        bookmarks.setSelection(1);
        click(R.id.bookgo);
        assertEquals("http://example.org", loaded());
        assertEquals(View.INVISIBLE, shown(R.id.bookmarklinear));

        addBookmark("example.net");
        click(R.id.bookmarks);
        assertEquals("http://example.net", bookmarks.getItemAtPosition(2));
        click(R.id.bookback);

        start();
        bookmarks = activity.findViewById(R.id.spinner2);
        assertEquals("http://example.com", bookmarks.getItemAtPosition(0));
        assertEquals("http://example.net", bookmarks.getItemAtPosition(2));
        // After a restart the three stored bookmarks come back from the preferences, and the slot
        // after them still reads Empty.
        assertEquals("Empty", bookmarks.getItemAtPosition(3));
    }

    @Test
    public void thirtyFirstBookmarkIsNotAdded() {
        start();
        for (int i = 0; i < 30; i++) {
            // With i running from 0 to 29, this fills slots 0 to 29 and leaves the count at 30.
            addBookmark("example.com/" + i);
        }
        // The toasts are cleared so that having no toast after the 31st add proves nothing was
        // added.
        ShadowToast.reset();
        addBookmark("example.org");
        assertNull(ShadowToast.getLatestToast());
        assertEquals(30, saved().getInt("pocet", 0));
        // Each slot is kept under "bookmark" plus its index, and slot 29 still holds the 30th
        // address, not example.org.
        assertEquals("http://example.com/29", saved().getString("bookmark29", null));
    }

    @Test
    public void historyMovesWithButtonsBackKeyAndSurvivesRotation() throws InterruptedException {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        start();
        Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
        timers.removeAll(before);
        // java.util.Timer names its threads "Timer-" plus a number, so this keeps only the timer
        // threads that start() created.
        timers.removeIf(thread -> !thread.getName().startsWith("Timer-"));
        assertEquals(1, timers.size());
        go("example.com");
        // The shadow records no history when it loads, so entries are pushed by hand to give back
        // and forward a page to go to.
        shadowOf(web).pushEntryToHistory(loaded());
        go("example.org");
        shadowOf(web).pushEntryToHistory(loaded());
        click(R.id.hisback);
        assertEquals("http://example.com", web.getUrl());
        click(R.id.forward);
        assertEquals("http://example.org", web.getUrl());

        // Rebuilding the activity, as a rotation does, must also stop the old activity's timer
        // thread within a second.
        controller.recreate();
        for (Thread timer : timers) {
            timer.join(1000);
            assertFalse(timer.getName(), timer.isAlive());
        }
        activity = controller.get();
        web = activity.findViewById(R.id.web);
        // The new activity still shows the last page, and a back key then steps through the
        // history instead of finishing.
        assertEquals("http://example.org", web.getUrl());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals("http://example.com", web.getUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backKeyWithoutHistoryAndCloseFinishTheApp() {
        start();
        key(KeyEvent.KEYCODE_BACK);
        // With no history, the back key finishes the activity.
        assertTrue(activity.isFinishing());

        start();
        click(R.id.close);
        assertTrue(activity.isFinishing());
        // Close writes the home page, still the default here, under the key "home".
        assertEquals("www.google.com", saved().getString("home", null));
    }

    @Test
    public void privacyButtonsRemoveCookiesHistoryAndToggleImages() {
        start();
        CookieManager.getInstance().setCookie("http://example.com", "a=b");
        click(R.id.cookies);
        assertFalse(CookieManager.getInstance().hasCookies());
        assertEquals("Cookies removed", ShadowToast.getTextOfLatestToast());

        // A page is loaded first so that clearing history has something to remove.
        go("example.com");
        click(R.id.history);
        assertFalse(web.canGoBack());
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertEquals("History removed", ShadowToast.getTextOfLatestToast());

        // Each press of the noimage button flips whether network images are blocked and shows a
        // matching toast.
        click(R.id.noimage);
        assertTrue(web.getSettings().getBlockNetworkImage());
        assertEquals("Images blocked", ShadowToast.getTextOfLatestToast());
        click(R.id.noimage);
        assertFalse(web.getSettings().getBlockNetworkImage());
        assertEquals("Images unblocked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageLoadShowsProgressAndAddressRefreshReloadsAndDownloadsAreHandedOn() {
        start();
        ShadowWebView page = shadowOf(web);
        // The client callbacks are called by hand with a chosen address, so the test controls what
        // the activity sees.
        page.getWebViewClient().onPageStarted(web, "http://example.com/a", null);
        assertEquals(View.VISIBLE, shown(R.id.progressBar1));
        assertEquals("http://example.com/a", text(R.id.findedit).getText().toString());
        page.getWebViewClient().onPageFinished(web, "http://example.com/a");
        assertEquals(View.INVISIBLE, shown(R.id.progressBar1));

        click(R.id.refresh);
        // Refresh reloads the page the client last saw, not the last address typed in.
        assertEquals("http://example.com/a", loaded());

        // The arguments are the address, user agent, content disposition, MIME type and length,
        // and the activity hands the address on to a viewing app.
        page.getDownloadListener().onDownloadStart("http://example.com/f.zip", "", "", "application/zip", 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://example.com/f.zip", started.getDataString());
    }

    @Test
    public void touchBelowAddressFieldClearsItsFocus() {
        start();
        EditText address = text(R.id.findedit);
        address.requestFocus();
        long now = SystemClock.uptimeMillis();
        // A touch down at x 10, y 400 in pixels, which this test takes to lie below the address
        // field, clears the field's focus.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 400, 0));
        assertFalse(address.hasFocus());
    }

    @Test
    public void moreAppsShowsBubbleAndBackHidesIt() {
        start();
        click(R.id.moreapps);
        assertTrue(ReflectionHelpers.<Boolean>getField(activity.appnext, "bubbleShown"));
        // With the bubble showing, the back key hides it.
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(ReflectionHelpers.<Boolean>getField(activity.appnext, "bubbleShown"));
    }
}
