/*
 * Robolectric tests for MainActivity. Each test builds the activity through its lifecycle, then
 * drives it through Robolectric shadows: the start dialog, the WebView's clients and JavaScript
 * bridge, NFC reader mode, the options menu and the PendingIntent helper. The tests check the
 * resulting view state, loaded URLs, evaluated scripts and log entries. Dialogs are fetched as the
 * latest shown alert dialog, so each test relies on the activity having shown its dialog during
 * setup.
 */
package org.vellemex.checkdriverlicense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs create, start and resume, so the mode dialog is already showing when this
     * returns.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The shadow reports the last loaded URL, the last evaluated JavaScript, the installed clients
     * and the registered interfaces, which the tests read instead of real page output.
     */
    private static ShadowWebView webView(MainActivity activity) {
        return shadowOf(activity.<WebView>findViewById(R.id.webview));
    }

    private static EditText mid(AlertDialog dialog) {
        return dialog.findViewById(R.id.editMid);
    }

    /**
     * The dialog cannot be cancelled, so it stays open until the user acts on it; meanwhile the
     * webview stays GONE and the action bar is hidden.
     */
    @Test
    public void launch() {
        MainActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(dialog.findViewById(R.id.editMid).isShown());
        assertTrue(dialog.findViewById(R.id.radioFahrer).isShown());
        assertTrue(dialog.findViewById(R.id.radioWkz).isShown());
        assertTrue(dialog.findViewById(R.id.buttonStart).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.webview).getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void startLoadsTheUrlOfTheCheckedMode() {
        // modes and urls are parallel arrays, so index i pairs a radio button with the base URL it
        // must load.
        int[] modes = {R.id.radioFahrer, R.id.radioWkz};
        String[] urls = {"https://tracking.example/driverLicense/Read",
                "https://tracking.example/wechselkennzeichen/wechselkennzeichen"};
        for (int i = 0; i < modes.length; i++) {
            // A fresh activity on each pass keeps the dialog and URL from the previous click out
            // of this check.
            MainActivity activity = start();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            mid(dialog).setText("12345");
            dialog.<RadioGroup>findViewById(R.id.radioGroupMode).check(modes[i]);
            View startButton = dialog.findViewById(R.id.buttonStart);
            assertTrue(startButton.isEnabled());
            startButton.performClick();
            // The ts value is not fixed, so only its digits are matched; for the first mode,
            // "…/driverLicense/Read?mid=12345&ts=42" would pass.
            assertTrue(webView(activity).getLastLoadedUrl().matches(urls[i] + "\\?mid=12345&ts=\\d+"));
            assertFalse(dialog.isShowing());
            // Loading alone does not reveal the webview; it turns visible only after a page
            // finishes without an error, as the page-result test shows.
            assertEquals(View.GONE, activity.findViewById(R.id.webview).getVisibility());
        }
    }

    @Test
    public void startNeedsExactlyFiveDigits() {
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View startButton = dialog.findViewById(R.id.buttonStart);
        // Empty input disables the button but sets no error message.
        mid(dialog).setText("");
        assertFalse(startButton.isEnabled());
        assertNull(mid(dialog).getError());
        // The three inputs cover one digit too few, one too many, and a non-digit in a
        // five-character string.
        for (String text : new String[] {"1234", "123456", "12a45"}) {
            // Clearing the error first makes sure the assertion sees an error set for this text,
            // not one left over from the previous case.
            mid(dialog).setError(null);
            mid(dialog).setText(text);
            assertFalse(text, startButton.isEnabled());
            assertEquals(text, "Genau 5 Ziffern", String.valueOf(mid(dialog).getError()));
        }
    }

    @Test
    public void pageResultShowsThePageOrAsksAgainForTheMid() {
        MainActivity activity = start();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        WebView view = activity.findViewById(R.id.webview);
        // The client callback is invoked directly, without loading a page; the error=midinvalid
        // query parameter makes the activity ask for the MID again.
        webView(activity).getWebViewClient()
                .onPageFinished(view, "https://tracking.example/driverLicense/Read?mid=12345&error=midinvalid");
        // The replacement dialog appears only after the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != first && again.isShowing());
        assertEquals("MID ungültig. Bitte versuchen Sie es erneut", String.valueOf(mid(again).getError()));
        assertEquals(View.GONE, view.getVisibility());

        // Without an error parameter, the finished page is made visible.
        webView(activity).getWebViewClient().onPageFinished(view, "https://tracking.example/driverLicense/Read?mid=12345");
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void nfcTagUidGoesToThePageWhileResumed() {
        // Both the shadow hardware flag and the package feature are set before setup, so the
        // activity can get an adapter and enter reader mode on resume.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(controller.get()));
        assertTrue(adapter.isInReaderMode());

        // The id bytes become uppercase two-digit hex in order, so 0x04, 0xA2, 0x1F give '04A21F';
        // an empty id gives an empty string.
        adapter.dispatchTagDiscovered(tag(new byte[] {0x04, (byte) 0xA2, 0x1F}));
        assertEquals("receiveUIDFromAndroid('04A21F')", webView(controller.get()).getLastEvaluatedJavascript());
        adapter.dispatchTagDiscovered(tag(new byte[0]));
        assertEquals("receiveUIDFromAndroid('')", webView(controller.get()).getLastEvaluatedJavascript());

        // Pausing leaves reader mode, so tags reach the page only while the activity is resumed.
        controller.pause();
        assertFalse(adapter.isInReaderMode());
    }

    /**
     * A Tag is built through its static createMockTag factory, called by reflection with the given
     * id, no technologies, no extras and a zero handle.
     */
    private static Tag tag(byte[] id) {
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag", from(byte[].class, id),
                from(int[].class, new int[0]), from(Bundle[].class, new Bundle[0]), from(long.class, 0L));
    }

    @Test
    public void pageReachesTheBridgeAsAndroid() throws InterruptedException {
        MainActivity activity = start();
        WebAppInterface bridge = (WebAppInterface) webView(activity).getJavascriptInterface("Android");
        // The call comes from a separate thread, as bridge calls do. The script is evaluated only
        // once the main looper runs, so the value is null before idle() and set after it. It keeps
        // the javascript: prefix and the trailing semicolon that the NFC path does not add.
        Thread javaBridgeThread = new Thread(() -> bridge.sendUIDToJS("04A2"));
        javaBridgeThread.start();
        javaBridgeThread.join();
        assertNull(webView(activity).getLastEvaluatedJavascript());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:receiveUIDFromAndroid('04A2');", webView(activity).getLastEvaluatedJavascript());
    }

    @Test
    public void consoleMessagesGoToTheLog() {
        MainActivity activity = start();
        ConsoleMessage message = new ConsoleMessage("hello", "page.js", 7, ConsoleMessage.MessageLevel.LOG);
        // Returning true marks the message as handled. The log text takes the form "message --
        // From line N of source".
        assertTrue(webView(activity).getWebChromeClient().onConsoleMessage(message));
        assertEquals("hello -- From line 7 of page.js", ShadowLog.getLogsForTag("KLH WebViewConsole").get(0).msg);
    }

    @Test
    public void noOptionsMenuWhileSwitchingIsOff() {
        MainActivity activity = start();
        RoboMenu menu = new RoboMenu(activity);
        // The activity creates no menu here, but the menu resource still inflates with both URL
        // items.
        assertFalse(activity.onCreateOptionsMenu(menu));
        assertEquals(0, menu.size());
        activity.getMenuInflater().inflate(R.menu.menu_urls, menu);
        assertNotNull(menu.findItem(R.id.menu_url_fuehrerschein));
        assertNotNull(menu.findItem(R.id.menu_url_wechselkennzeichen));
    }

    @Test
    public void pendingIntentOpensMainActivityAsSingleTop() {
        // The saved intent must be an activity intent whose flags equal exactly
        // FLAG_ACTIVITY_SINGLE_TOP, with no other flag set.
        PendingIntent pendingIntent = new PendingIntentHelper(start()).createPendingIntent();
        Intent intent = shadowOf(pendingIntent).getSavedIntent();
        assertTrue(shadowOf(pendingIntent).isActivityIntent());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
    }
}
