/*
 * Shows a full-screen WebView with a test panel of billing and orientation buttons layered over
 * it. onCreate sets up cookies and WebView settings, and reads optional manifest meta-data
 * (load_url, edit_text, disableBack, default_url, keep_screen_on) that decides what page loads and
 * how back and the screen behave. It then inflates the panel and wires the listener classes to it.
 * Those listeners call the package-private methods here from worker threads, and results return to
 * the UI thread through runOnUiThread and refreshList. skuDetail is the shared selection:
 * SkuSelectListener writes it, and the buy and consume listeners read it.
 */
package com.talritia.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.buongiorno.wrapper.billing.SkuDetail;
import com.buongiorno.wrapper.billing.dvwaa_2;

import java.util.ArrayList;

public class WebviewActivity extends AppCompatActivity {

    private WebView webView;
    /**
     * Starts true, but onCreate overwrites it with Bundle.getBoolean, which yields false when the
     * key is absent. It stays true only when reading the meta-data throws, for example when the
     * application has no meta-data bundle, which gives a NullPointerException that is caught.
     */
    private boolean disableBack = true;
    /**
     * When true, onCreate asks for a URL in a dialog instead of loading initUrl, and back presses
     * always reach the default handler.
     */
    private boolean useEditText = false;
    /**
     * Assigned in onCreate; AuthClickListener passes it to dvwaa_2.doAuthActions from a worker
     * thread.
     */
    Context context;
    /**
     * The last row tapped in the list, written on the UI thread by SkuSelectListener and read by
     * the buy and consume listeners. It stays null until the first tap, and while it is null those
     * buttons do nothing.
     */
    SkuDetail skuDetail;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before any listener is attached, so the auth button always sees a non-null
        // context.
        context = this;
        // Hides the system bars from the start; onWindowFocusChanged applies this again each time
        // focus returns.
        enableImmersiveMode();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieManager.getInstance().acceptCookie();
        // Lets pages loaded from file: URLs, such as the bundled asset page, keep cookies. This is
        // a static, process-wide setting and is made before the WebView is constructed.
        CookieManager.setAcceptFileSchemeCookies(true);
        webView = new WebView(this);
        // setAcceptThirdPartyCookies exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        // Copies page console output to logcat under tag GF, with the source line and file, so
        // script errors in the loaded page can be seen.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("GF", consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                return super.onConsoleMessage(consoleMessage);
            }
        });
        webView.setScrollContainer(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                try {
                    if (url.startsWith("file:")) {
                        view.loadUrl(url);
                        return true;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                return false;
            }
        });

        WebSettings webSettings = webView.getSettings();
        // Fallback page bundled in the app's assets, used when load_url is missing or the
        // meta-data cannot be read.
        String initUrl = "file:///android_asset/index.html";
        try {
            // getString with a default keeps the asset page when the key is absent. A null
            // metaData throws, the throw is caught, and initUrl is unchanged.
            initUrl = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("load_url", initUrl);

        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            // getBoolean yields false for an absent key, so the URL dialog appears only when
            // edit_text is explicitly true.
            useEditText = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("edit_text");

        } catch (Throwable t) {
            t.printStackTrace();
        }


        try {
            disableBack = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("disableBack");

        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (useEditText) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            final EditText input = new EditText(this);
            String defaultUrl = null;
            try {
                defaultUrl = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("default_url");
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // The field is prefilled with the URL saved under PREF/Url, or otherwise the
            // default_url meta-data, which may be null and leaves the field empty.
            input.setText(getSharedPreferences("PREF", Context.MODE_PRIVATE).getString("Url", defaultUrl));
            alert.setView(input);

            alert.setTitle("Insert url");

            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    String res = input.getText().toString();
                    // The URL is stored synchronously with commit before loading, so the next
                    // launch prefills the last URL entered.
                    getSharedPreferences("PREF", Context.MODE_PRIVATE).edit().putString("Url", res).commit();
                    webView.loadUrl(res);

                }
            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Cancelling loads nothing, so the WebView stays blank in this mode.
                    dialog.cancel();
                }
            });

            // show() returns at once, so the WebView settings below are applied while the dialog
            // is still open.
            alert.show();
        } else {
            webView.loadUrl(initUrl);
        }

        // JavaScript and DOM storage are turned on for the hosted page's scripts.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(getCacheDir().getPath());
        // LOAD_CACHE_ELSE_NETWORK serves cached resources even when they are expired, and uses the
        // network only on a cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAppCachePath(getCacheDir().getAbsolutePath());
        // A wide viewport together with overview mode lays the page out at its declared viewport
        // width and zooms out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setAllowFileAccess(true);
        webSettings.setSaveFormData(true);
        webSettings.setEnableSmoothTransition(true);
        webSettings.setAllowFileAccessFromFileURLs(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets media start without a tap; the setting is guarded by the API check above.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        // Sends the current configuration to the WebView once, matching what
        // onConfigurationChanged does for later changes.
        webView.dispatchConfigurationChanged(getResources().getConfiguration());

        setContentView(webView);
        // The WebView becomes the content first, and the panel layout is then attached to
        // android.R.id.content as a later child, so it draws above the page.
        View.inflate(this, R.layout.panel, findViewById(android.R.id.content));
        OrientationClickListener orientationClickListener = new OrientationClickListener(this);
        // One shared listener serves all seven orientation buttons and picks the orientation by
        // view id.
        for (int id : new int[]{R.id.locked_button, R.id.reverseLandscape_button, R.id.sensorLandscape_button2, R.id.portrait_button,
                R.id.reversePortrait_button, R.id.sensorPortrait_button, R.id.fullSensor_button}) {
            findViewById(id).setOnClickListener(orientationClickListener);
        }
        // Every loading listener gets the same ListView, so SKU details and purchases share one
        // list and each load replaces the other's adapter.
        ListView listView = findViewById(R.id.list);
        findViewById(R.id.auth_button).setOnClickListener(new AuthClickListener(this));
        findViewById(R.id.skuDetails_button).setOnClickListener(new RetrieveSkuDetailsClickListener(this, listView));
        findViewById(R.id.buy_button).setOnClickListener(new BillingClickListener(this));
        findViewById(R.id.purchases_button).setOnClickListener(new RetrievePurchasesClickListener(this, listView));
        findViewById(R.id.consume_button).setOnClickListener(new ConsumePurchaseClickListener(this, listView));
        findViewById(R.id.manageSubs_button).setOnClickListener(new ManageSubsClickListener(this));
        listView.setOnItemClickListener(new SkuSelectListener(this));

        try {
            // When keep_screen_on is true, the display stays awake only while this window is
            // visible; a missing key or missing meta-data leaves the flag unset.
            if (getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("keep_screen_on")) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Called from a worker thread: getSkuDetails runs on that thread, and only setting the adapter
     * is posted to the UI thread, because views may be changed only there.
     */
    void retriveSkuDetails(String packageName, ListView listView) {
        runOnUiThread(new RefreshListRunnable(this, listView, dvwaa_2.getSkuDetails(packageName)));
    }

    /**
     * Like retriveSkuDetails: getPurchases runs on the calling worker thread and the list is then
     * handed to the UI thread.
     */
    void retrievePurchases(String packageName, ListView listView) {
        runOnUiThread(new RefreshListRunnable(this, listView, dvwaa_2.getPurchases(packageName)));
    }

    /**
     * Consumes first and then reads purchases again, in that order on the same worker thread, so
     * the reloaded list reflects the consumption.
     */
    void consumePurchase(String packageName, String title, String productId, ListView listView) {
        dvwaa_2.consume(packageName, productId);
        retrievePurchases(packageName, listView);
    }

    /**
     * Runs on the UI thread from ManageSubsClickListener and passes this activity with the fixed
     * package name.
     */
    void manageSubs() {
        dvwaa_2.manageSubs(this, "com.buongiorno.android.billingtest.trivialdrivesample.huawei");
    }

    /**
     * Builds a new ArrayAdapter over the list each time; each row shows its item's toString(). It
     * must run on the UI thread, which the RefreshListRunnable classes ensure.
     */
    void refreshList(ListView listView, ArrayList list) {
        listView.setAdapter(new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, list));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
            try {
                // pauseTimers is process-wide: it pauses JavaScript timers in every WebView, and
                // onResume restarts them with resumeTimers.
                webView.pauseTimers();
            } catch (Throwable t) {

            }
        }
    }

    @Override
    public void onResume() {
        // Mirrors onPause by restarting this WebView and the global WebView timers.
        super.onResume();
        if (webView != null) {
            webView.onResume();
            try {
                webView.resumeTimers();
            } catch (Throwable t) {

            }
        }

    }

    /**
     * Forwards configuration changes to the WebView; the framework calls this only for changes the
     * activity declares it handles itself instead of being recreated.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (webView != null) {
            webView.dispatchConfigurationChanged(newConfig);
        }
    }

    public void onBackPressed() {
        // Back finishes normally only when disableBack is false or the URL dialog mode is on. For
        // example, with disableBack true and useEditText false, the press is ignored.
        if (!disableBack || useEditText) {
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Hides the system bars again whenever the window regains focus, for example after the URL
        // dialog closes.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            enableImmersiveMode();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void enableImmersiveMode() {
        // The sticky immersive flags need API 19, so older devices keep their system bars. The
        // LAYOUT_* flags let the content use the full screen, so it is not laid out again when the
        // bars reappear briefly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                getWindow().getDecorView().setSystemUiVisibility(0
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE

                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                );
            } catch (Throwable t) {

            }
        }
    }


    /**
     * Maps each orientation button id to an ActivityInfo orientation constant and requests it on
     * the activity, which is held for the life of the listener.
     */
    private static class OrientationClickListener implements View.OnClickListener {
        private Activity activity;

        public OrientationClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Landscape is the value used when the view id matches no case.
            int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            switch (view.getId()) {
                case R.id.locked_button:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
                    break;
                case R.id.reverseLandscape_button:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case R.id.sensorLandscape_button2:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    break;
                case R.id.portrait_button:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case R.id.reversePortrait_button:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case R.id.sensorPortrait_button:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                    break;
                case R.id.fullSensor_button:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                    break;
                default:
            }
            activity.setRequestedOrientation(orientation);
        }

    }
}
