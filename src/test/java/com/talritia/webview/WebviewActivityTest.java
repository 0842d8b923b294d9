/*
 * Drives WebviewActivity through Robolectric: each test launches it from the manifest's launch
 * intent and checks its WebView setup, the URL prompt switched on by the edit_text meta-data flag,
 * back handling, lifecycle forwarding, orientation buttons or the billing panel. Billing goes
 * through dvwaa_2, whose static fields paid and signedIn let tests set up and read store state.
 * click makes a button's asynchronous work synchronous by waiting on the background executor and
 * draining the main looper before the list is read, and buy also runs the purchase screen the
 * activity asked for, since Robolectric only records started activities.
 */
package com.talritia.webview;

import static android.content.pm.ActivityInfo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import com.buongiorno.wrapper.MainApplication;
import com.buongiorno.wrapper.billing.BillingActivity_;
import com.buongiorno.wrapper.billing.SubscriptionsActivity;
import com.buongiorno.wrapper.billing.dvwaa_2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
    /**
     * Package the subscription screen is opened for, which is not the app's own package;
     * manageSubsOpensSubscriptionScreen expects it as the "package" extra.
     */
    private static final String TEST_PACKAGE = "com.buongiorno.android.billingtest.trivialdrivesample.huawei";
    /**
     * Page the activity loads when no typed URL has been saved, and the text the URL prompt starts
     * with.
     */
    private static final String PAGE = "file:///android_asset/index.html";
    /**
     * Tests edit this application's package meta-data before start, so the next activity reads the
     * changed flags.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced on every start, so after a second start these point at the newest activity.
     */
    private ActivityController<WebviewActivity> controller;
    private WebviewActivity activity;

    /**
     * paid is static, so a test that sets it would otherwise make purchases succeed in the tests
     * that follow it.
     */
    @After
    public void unpaid() {
        dvwaa_2.paid = false;
    }

    /**
     * Fails first if the manifest's launcher is not WebviewActivity; setup runs create, start,
     * resume and visible. Calling it again builds a fresh activity, which tests use to see what
     * carries over from one instance to the next.
     */
    private void start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(new ComponentName(app, WebviewActivity.class), launch.getComponent());
        controller = Robolectric.buildActivity(WebviewActivity.class, launch).setup();
        activity = controller.get();
    }

    private Bundle metaData() {
        // This is the package's live ApplicationInfo, so putBoolean on the returned Bundle changes
        // what activities started afterwards read, and changes stay for the rest of the test.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    private WebView webView() {
        // Assumes the WebView is the first child of the content frame; any other first view makes
        // this cast throw.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private ShadowWebView shadowWebView() {
        return shadowOf(webView());
    }

    /** Clicks a button, waits for the listener's background work and shows its result on the UI thread. */
    private ListView click(int id) throws Exception {
        activity.findViewById(id).performClick();
        // AsyncTask.execute queues on the serial default executor, so this empty task runs only
        // after whatever the click queued there; waiting for it, up to ten seconds, means that
        // work is done.
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.execute(done);
        done.get(10, TimeUnit.SECONDS);
        // Runs the main-thread work the background task posted, such as filling the list, before
        // the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.list);
    }

    private List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            items.add(list.getItemAtPosition(i).toString());
        }
        return items;
    }

    /**
     * Needs an item selected first, otherwise no activity is started and the next line throws.
     * Returns the purchase screen's result code: RESULT_OK when the store accepted the purchase.
     */
    private int buy() throws Exception {
        click(R.id.buy_button);
        Intent purchase = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName(app, BillingActivity_.class), purchase.getComponent());
        // Robolectric records the started intent but does not launch it, so the purchase screen is
        // built by hand from that intent.
        return shadowOf(Robolectric.buildActivity(BillingActivity_.class, purchase).setup().get()).getResultCode();
    }

    @Test
    public void startShowsPageAndPanel() {
        start();
        // MainApplication.context is set in its onCreate, so this shows the manifest's application
        // class was created as this test's application.
        assertSame(app, MainApplication.context);
        assertEquals(PAGE, shadowWebView().getLastLoadedUrl());
        assertTrue(webView().getSettings().getJavaScriptEnabled());
        // Fails if either file-URL access setting is on.
        assertFalse(webView().getSettings().getAllowFileAccessFromFileURLs() || webView().getSettings().getAllowUniversalAccessFromFileURLs());
        assertTrue(CookieManager.getInstance().acceptCookie());
        ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.locked_button).getParent();
        // The panel that holds the orientation buttons has 13 children, so adding or removing a
        // button changes this count.
        assertEquals(13, buttons.getChildCount());
        assertTrue(buttons.isShown() && activity.findViewById(R.id.list).isShown());
    }

    @Test
    public void urlPromptSavesAndLoadsTypedUrl() {
        // Set before start so the activity opens the URL prompt at launch.
        metaData().putBoolean("edit_text", true);
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("Insert url", shadowOf(dialog).getTitle());
        assertEquals(PAGE, input.getText().toString());
        input.setText("file:///android_asset/typed.html");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets main-thread work queued by the dialog button run before the load is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/typed.html", shadowWebView().getLastLoadedUrl());
        // A second activity starts its prompt with the URL typed in the first, so the typed URL
        // outlives the activity that took it.
        start();
        input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("file:///android_asset/typed.html", input.getText().toString());
    }

    @Test
    public void urlPromptCancelLoadsNothing() {
        metaData().putBoolean("edit_text", true);
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // With the prompt on, cancelling leaves the WebView with no load at all.
        assertNull(shadowWebView().getLastLoadedUrl());
    }

    /**
     * Three launches over the same Bundle: with the manifest's meta-data back is ignored; with the
     * prompt on back finishes; with the prompt off and disableBack false it finishes too.
     */
    @Test
    public void backIsIgnoredOnlyWhileDisabledWithoutPrompt() {
        start();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        metaData().putBoolean("edit_text", true);
        start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // edit_text must be turned off again because the Bundle keeps the earlier change, or this
        // case would test the prompt rule once more.
        metaData().putBoolean("edit_text", false);
        metaData().putBoolean("disableBack", false);
        start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keepsScreenOn() {
        start();
        // Any nonzero result means the window carries FLAG_KEEP_SCREEN_ON.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void fileLinksLoadInWebView() {
        start();
        WebViewClient client = shadowWebView().getWebViewClient();
        // true means the client loaded the file URL in this WebView itself; for https it returns
        // false and makes no load, so the last loaded URL stays the file one.
        assertTrue(client.shouldOverrideUrlLoading(webView(), "file:///android_asset/next.html"));
        assertEquals("file:///android_asset/next.html", shadowWebView().getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(webView(), "https://example.org/"));
        assertEquals("file:///android_asset/next.html", shadowWebView().getLastLoadedUrl());
    }

    @Test
    public void consoleMessagesAreLogged() {
        start();
        shadowWebView().getWebChromeClient().onConsoleMessage(new ConsoleMessage("hello", "index.html", 7, ConsoleMessage.MessageLevel.LOG));
        // The message, source line and file are logged under tag GF; get(0) relies on nothing else
        // being logged under GF earlier in this test.
        assertEquals("hello -- From line 7 of index.html", ShadowLog.getLogsForTag("GF").get(0).msg);
    }

    @Test
    public void lifecycleReachesWebView() {
        start();
        controller.pause();
        assertTrue(shadowWebView().wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowWebView().wasOnResumeCalled());
        controller.configurationChange(new Configuration());
        // The same instance shows the activity was not recreated by the configuration change.
        assertSame(activity, controller.get());
        View decor = activity.getWindow().getDecorView();
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Clearing the flags and then regaining window focus must set immersive sticky again, so
        // the mode is restored on every focus gain.
        decor.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Test
    public void orientationButtonsSetOrientation() {
        start();
        // Each pair is a button id and the orientation a click on it must request.
        int[][] cases = {{R.id.locked_button, SCREEN_ORIENTATION_LOCKED}, {R.id.reverseLandscape_button, SCREEN_ORIENTATION_REVERSE_LANDSCAPE},
                {R.id.sensorLandscape_button2, SCREEN_ORIENTATION_SENSOR_LANDSCAPE}, {R.id.portrait_button, SCREEN_ORIENTATION_PORTRAIT},
                {R.id.reversePortrait_button, SCREEN_ORIENTATION_REVERSE_PORTRAIT}, {R.id.sensorPortrait_button, SCREEN_ORIENTATION_SENSOR_PORTRAIT},
                {R.id.fullSensor_button, SCREEN_ORIENTATION_FULL_SENSOR}};
        for (int[] orientation : cases) {
            activity.findViewById(orientation[0]).performClick();
            assertEquals(orientation[1], activity.getRequestedOrientation());
        }
    }

    @Test
    public void authSignsIn() throws Exception {
        start();
        click(R.id.auth_button);
        // The store records the package of the context it was given, so this shows the activity
        // signed in with its own context.
        assertEquals(app.getPackageName(), dvwaa_2.signedIn);
    }

    @Test
    public void skuDetailsListTheTestPackagesProducts() throws Exception {
        start();
        // The three items and their order come from the store's product list for the package the
        // activity asks about; each prints as title followed by type in parentheses.
        assertEquals(Arrays.asList("100 coins (inapp)", "No ads (inapp)", "Monthly pass (subs)"), items(click(R.id.skuDetails_button)));
    }

    @Test
    public void tappingAnItemSelectsIt() throws Exception {
        start();
        ListView list = click(R.id.skuDetails_button);
        shadowOf(list).performItemClick(1);
        // The selected field holds the very item object from the list, not an equal copy.
        assertSame(list.getItemAtPosition(1), activity.skuDetail);
    }

    @Test
    public void unpaidStoreRefusesPurchase() throws Exception {
        start();
        click(R.id.buy_button);
        // Buy with nothing selected starts no purchase screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(click(R.id.skuDetails_button)).performItemClick(0);
        // Item 0 is selected, but the unpaid store refuses, so the screen returns RESULT_CANCELED
        // and the purchases list stays empty.
        assertEquals(Activity.RESULT_CANCELED, buy());
        assertEquals(0, click(R.id.purchases_button).getCount());
    }

    @Test
    public void paidPurchaseIsOwnedUntilConsumed() throws Exception {
        dvwaa_2.paid = true;
        start();
        // Consume with nothing selected leaves the list without an adapter, since no list has been
        // shown yet.
        assertNull(click(R.id.consume_button).getAdapter());
        // Item 2 is the monthly pass, the only subscription in the list.
        shadowOf(click(R.id.skuDetails_button)).performItemClick(2);
        assertEquals(Activity.RESULT_OK, buy());
        ListView list = click(R.id.purchases_button);
        assertEquals(Arrays.asList("Monthly pass (subs)"), items(list));
        shadowOf(list).performItemClick(0);
        // Consuming the selected purchase removes it, so the list shown after the consume click
        // has zero items.
        assertEquals(0, click(R.id.consume_button).getCount());
    }

    @Test
    public void manageSubsOpensSubscriptionScreen() throws Exception {
        start();
        click(R.id.manageSubs_button);
        Intent subscriptions = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(app, SubscriptionsActivity.class), subscriptions.getComponent());
        // The subscription screen is opened for TEST_PACKAGE, not for the app's own package.
        assertEquals(TEST_PACKAGE, subscriptions.getStringExtra("package"));
    }
}
