/*
 * Shows a full-screen system overlay window holding a web view that loads the paywall URL stored
 * in preferences, with a progress indicator and a retry/close panel. The page-load callbacks and
 * domLoaded2 choose which of these is visible, using the static LOADING_ERROR flag they share.
 * onCreate builds and adds the window once. Each start command shows it again, can push a new
 * locale into the page, and wires the retry and close buttons. Page scripts call back through the
 * bridge named account, and premium state and logout are posted over HTTP to a frontend address on
 * background threads.
 */
package com.mirino.account.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.http.SslError;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirino.account.R;
import com.mirino.account.prefs.AccountPrefs_;
import com.mirino.account.utils.GifView;
import com.mirino.account.utils.Utils;
import com.mirino.api.SystemPropertiesProxy;
import com.google.common.base.Strings;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EService
public class ShowWebView extends Service {
    public static final String TAG = "com.uncube.account" + ShowWebView.class.getSimpleName();
    public static final String INTENT_START = "com.mirino.account.SHOW_WEB_VIEW_ALERT";
    /**
     * Static, so every instance shares it. It is reset to false on create, on each start command
     * and at each page start, and set true by SSL or load errors until the next page start.
     */
    public static boolean LOADING_ERROR = false;
    @Pref
    AccountPrefs_ mAccountPrefs;
    protected GifView mWebProgressBar;
    View view;
    IBinder binder;
    private WebView mWebView;
    public RelativeLayout relativeLayout;
    public Button tryAgain;
    public TextView close;
    private WindowManager mWindowManager;
    /**
     * Scale relative to a 1280x720 reference layout, computed once in onCreate and used as the web
     * view's initial zoom.
     */
    float mResolutionRatio = 1.0f;
    /** Whether the page now in the web view is the accounts server's; only its pages may launch apps. */
    volatile boolean mServerPage = false;

    @Override
    public void onCreate() {
        super.onCreate();
        LOADING_ERROR = false;

        // Handed to binding clients so they can reach this instance through getService.
        binder = new Binder();

        // Inflated with no parent because the root is attached straight to the window manager at
        // the end of onCreate.
        view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_fullscreen, null, false);

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // A system-alert window covering the whole screen; adding it needs the overlay permission.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);

        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        params.gravity = Gravity.CENTER;
        // This assignment overwrites the constructor's flags with the same two values.
        params.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_FULLSCREEN;

        mWebView = view.findViewById(R.id.buyWebView);
        mWebProgressBar = view.findViewById(R.id.webProgressBar);
        relativeLayout = view.findViewById(R.id.relativeLayout);
        tryAgain = view.findViewById(R.id.tryAgain);
        close = view.findViewById(R.id.close);

        mWebView.setWebChromeClient(new WebChromeClient());

        // Exposes WebAppInterface to page scripts as window.account. From API 17 on, only its
        // @JavascriptInterface methods are callable.
        mWebView.addJavascriptInterface(new WebAppInterface(this), "account");


        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.clearFormData();


        mWebView.setBackgroundColor(Color.parseColor("#21243B"));
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(false);
        webSettings.setUserAgentString("Mozilla/5.0 (Windows; U; MSIE 9.0; Windows NT 9.0; en-US)");

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setBuiltInZoomControls(false);

        // Make WebView take whole of the screen on different resolution / DPI
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        // The reference size is 720x1280 in portrait and 1280x720 in landscape, each axis divided
        // by its reference.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Utils.logForTest(TAG, "i am portrait");
            final float heightRatio = metrics.heightPixels / 1280f;
            Utils.logForTest(TAG, "heightRatio" + heightRatio);
            final float widthRatio = metrics.widthPixels / 720f;
            Utils.logForTest(TAG, "widthRatio" + widthRatio);
            // The smaller ratio wins so the page fits both axes. For example, 1280x800 landscape
            // gives 800/720 ≈ 1.11 and 1280/1280 = 1.0, so the ratio is 1.0.
            mResolutionRatio = heightRatio < widthRatio ? heightRatio : widthRatio;
            Utils.logForTest(TAG, "mResolutionRatio" + mResolutionRatio);
        } else {
            Utils.logForTest(TAG, "i am landscape");
            final float heightRatio = metrics.heightPixels / 720f;
            Utils.logForTest(TAG, "heightRatio" + heightRatio);
            final float widthRatio = metrics.widthPixels / 1280f;
            Utils.logForTest(TAG, "widthRatio" + widthRatio);
            mResolutionRatio = heightRatio < widthRatio ? heightRatio : widthRatio;
            Utils.logForTest(TAG, "mResolutionRatio" + mResolutionRatio);
        }
        // setInitialScale takes a percentage, so a ratio of 1.5 (1920x1080 landscape) becomes 150.
        mWebView.setInitialScale(Math.round(100 * mResolutionRatio));

        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // With no stored paywall URL there is nothing to show, so the service asks to stop.
        // stopSelf does not return early, so the rest of onCreate still runs.
        if(mAccountPrefs.paywallUrl().exists()){
            String paywallUrl = mAccountPrefs.paywallUrl().get();
            Utils.logForTest(TAG, "PAYWALL_URL" + paywallUrl);
            // The headers come from Utils.getHeaderForUrl using the stored token and email plus a
            // fixed request tag.
            mWebView.loadUrl(paywallUrl, Utils.getHeaderForUrl(this,
                    mAccountPrefs.bsToken().get(),
                    mAccountPrefs.email().get(),
                    "get_premium_paywall"));
        }else {
            Utils.logForTest(TAG, "PAYWALL_URL doesn't exist");
            stopSelf();
        }
        mWebView.requestFocus();

        // Back is handed to the page's own htmlGoBack function only on key release, so one press
        // triggers it once. Returning false leaves the event unconsumed.
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Utils.logForTest(TAG, "setOnKeyListener");
                if (mWebView != null && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Utils.logForTest(TAG, "mWebView != null");
                    // evaluateJavascript exists from KitKat on; older versions run the same call
                    // as a javascript: URL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mWebView.evaluateJavascript("htmlGoBack();", null);
                    } else {
                        mWebView.loadUrl("javascript:htmlGoBack();");
                    }
                }
                return false;
            }
        });

        // Added last, so the window appears only after the web view and its listeners are set up;
        // onDestroy removes it.
        mWindowManager.addView(view, params);
    }

    public class Binder extends android.os.Binder {
        public ShowWebView getService() {
            return ShowWebView.this;
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Utils.logForTest(TAG, "onPageStarted");
            // launchApp reads this flag on the JavaScript bridge thread, which is why the field is
            // volatile; a prefix match decides whether the page counts as a server page.
            mServerPage = url.startsWith(Utils.getServerURL(getApplicationContext(), false));

            // While loading, only the progress indicator is shown. The error flag is cleared so a
            // retry starts clean.
            mWebView.setVisibility(View.INVISIBLE);
            mWebProgressBar.setVisibility(View.VISIBLE);
            relativeLayout.setVisibility(View.INVISIBLE);
            LOADING_ERROR = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Utils.logForTest(TAG, "onPageFinished");
            // An error reported during this load keeps the retry panel up instead of revealing a
            // half-failed page.
            if (!LOADING_ERROR) {
                mWebProgressBar.setVisibility(View.INVISIBLE);
                relativeLayout.setVisibility(View.INVISIBLE);
                mWebView.setVisibility(View.VISIBLE);
            } else {
                mWebProgressBar.setVisibility(View.INVISIBLE);
                mWebView.setVisibility(View.INVISIBLE);
                relativeLayout.setVisibility(View.VISIBLE);
            }
            mWebView.requestFocus();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The base implementation cancels the load; the error panel is then shown and the flag
            // set so onPageFinished keeps it.
            super.onReceivedSslError(view, handler, error);
            Utils.logForTest(TAG, "onReceivedSslError");
            mWebProgressBar.setVisibility(View.INVISIBLE);
            mWebView.setVisibility(View.INVISIBLE);
            relativeLayout.setVisibility(View.VISIBLE);
            LOADING_ERROR = true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Sets the flag first so the following onPageFinished picks the error branch.
            LOADING_ERROR = true;
            mWebProgressBar.setVisibility(View.INVISIBLE);
            mWebView.setVisibility(View.INVISIBLE);
            relativeLayout.setVisibility(View.VISIBLE);
            Utils.logForTest(TAG, "onReceivedError");
        }
    }

    private class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        public void Log(String info) {
            Utils.logForTest(TAG, info);
        }

        @JavascriptInterface
        public String getLocale()
        {
            // The platform locale such as en_US is returned as en-US, with underscores swapped for
            // hyphens.
            Utils.logForTest(TAG, "mContext.getResources().getConfiguration().locale.toString().replace(\"_\",\"-\")" +
                    mContext.getResources().getConfiguration().locale.toString().replace("_", "-"));
            return mContext.getResources().getConfiguration().locale.toString().replace("_", "-");
        }

        @JavascriptInterface
        public void close() {
            Utils.logForTest(TAG, "close");
            // Lets the page dismiss the popup, with the same cleanup as the close button.
            closePopupStopService();
        }

        @JavascriptInterface
        public void logoutClicked() {
            Utils.logForTest(TAG, "logoutClicked");
            // Runs in the background through the generated subclass and posts to the frontend path
            // logoutclicked.
            onLogoutClicked(mContext, "logoutclicked");
        }

        @JavascriptInterface
        public void setPremium(boolean premium){
            Utils.logForTest(TAG, "setPremium");
            // Stores PAID or AD-SUPPORTED in preferences before forwarding the boolean to the
            // frontend.
            if (premium) {
                mAccountPrefs.bsState().put("PAID");
            } else {
                mAccountPrefs.bsState().put("AD-SUPPORTED");
            }
            sendIsPremiumStatusToWindows(mContext, premium);
        }

        @JavascriptInterface
        public boolean launchApp(String intentUri){
            Utils.logForTest(TAG, "launch app");
            // Refuses with false unless the current page's URL, recorded in onPageStarted, starts
            // with the server URL.
            if (!mServerPage)
                return false;
            return Utils.launchApp(getApplicationContext(),intentUri);
        }

        @JavascriptInterface
        public String getIntentUri(String pkgName, String action, String category, String componentName, String... extras){
            Utils.logForTest(TAG, "getIntentUri");
            // Only builds the URI string; nothing is launched here.
            return Utils.getIntentUri(pkgName, action, category, componentName, extras);
        }

        @JavascriptInterface
        public void domLoaded() {
            Utils.logForTest(TAG, "dom Loaded");
            // Forwards to the main thread, since this call arrives on the bridge thread.
            domLoaded2();
        }
    }

    /**
     * Runs on the main thread through the generated subclass. The null check covers calls before
     * onCreate has inflated the view.
     */
    @UiThread
    public void showView() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @UiThread
    public void hideView() {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the window, then drops the popup JSON, show flag and paywall URL. A later onCreate
     * then finds no URL and stops, unless a new one has been stored.
     */
    private void closePopupStopService() {
        hideView();
        if(mAccountPrefs.appPopupJson().exists()){
            mAccountPrefs.appPopupJson().remove();
        }
        if(mAccountPrefs.showPopup().exists()){
            mAccountPrefs.showPopup().remove();
        }
        if(mAccountPrefs.paywallUrl().exists()){
            mAccountPrefs.paywallUrl().remove();
        }
        stopSelf();
    }

    @UiThread
    public void domLoaded2() {
        // Repeats the visibility choice of onPageFinished when the page reports its DOM is loaded.
        if(!LOADING_ERROR){
            mWebProgressBar.setVisibility(View.INVISIBLE);
            relativeLayout.setVisibility(View.INVISIBLE);
            mWebView.setVisibility(View.VISIBLE);
        } else {
            mWebProgressBar.setVisibility(View.INVISIBLE);
            mWebView.setVisibility(View.INVISIBLE);
            relativeLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start clears any error left by an earlier load before the window is shown again.
        LOADING_ERROR = false;

        // Both extras must be present. The en_US default applies only when LOCALE maps to null.
        if(intent.getExtras() != null &&
                intent.getExtras().containsKey("RELOAD") &&
                intent.getExtras().containsKey("LOCALE")){
            boolean reload = intent.getExtras().getBoolean("RELOAD", false);
            String locale = intent.getExtras().getString("LOCALE", "en_US");
            // Quote and escape the locale so it is passed to the page as a plain string literal
            locale = JSONObject.quote(locale);
            // Only when RELOAD is true does the page get the quoted locale. For example, LOCALE
            // en_US runs updateLocale("en_US"); in the page.
            if(reload) {
                if(mWebView != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mWebView.evaluateJavascript("updateLocale(" + locale + ");", null);
                    } else {
                        mWebView.loadUrl("javascript:updateLocale(" + locale + ");");
                    }

                }
            }
        }

        // Re-shows a window that closePopupStopService may have hidden.
        showView();
        if(mWebView != null)
            mWebView.requestFocus();


        // Listeners are set again on every start, replacing the earlier ones.
        if(tryAgain != null) {
            tryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Reloading fires onPageStarted again, which clears the error flag and shows
                    // the progress indicator.
                    if(mWebView != null)
                        mWebView.reload();
                }
            });
        }
        if(close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    closePopupStopService();
                }
            });
        }
        // If the process is killed, the service restarts with this same intent redelivered.
        return Service.START_REDELIVER_INTENT;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        Utils.logForTest(TAG, "onDestroy() called");
        // Clears the popup preferences and hides the view before the window is detached.
        closePopupStopService();
        mWindowManager.removeView(view);
        super.onDestroy();
    }

    @Background
    public void onLogoutClicked(Context context, String path) {
        // The frontend host:port comes from a system property, with a built-in default when the
        // property is unset.
        String frontendBaseUrl = SystemPropertiesProxy.get(context, "bst.windowsFrontend.addr", "10.0.2.2:2871");
        String frontendUrl = "http://" + frontendBaseUrl + "/" + path;
        HttpURLConnection conn;
        int responseCode;
        try {
            conn = (HttpURLConnection) new URL(frontendUrl).openConnection();
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(Utils.CONNECTION_TIME_OUT);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // No body is written; getResponseCode is what sends the POST and waits for the reply.
            responseCode = conn.getResponseCode();
            Log.i(TAG, "response after sending data to Windows: " + responseCode);
            conn.disconnect();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Background
    public void sendIsPremiumStatusToWindows(Context context, boolean value) {
        String frontendBaseUrl = SystemPropertiesProxy.get(context, "bst.windowsFrontend.addr", "10.0.2.2:2871");
        // An empty property value means there is no address to post to, so nothing is sent.
        if (Strings.isNullOrEmpty(frontendBaseUrl)) {
            Log.e(TAG, "game manager addr not found, not sending status to windows");
        } else {
            String url = "http://" + frontendBaseUrl + "/getPremium";
            JSONObject data;
            try {
                data = new JSONObject();
                // Sent as a string, so the body becomes value=true or value=false.
                data.put("value", String.valueOf(value));
                URL putUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) putUrl.openConnection();
                conn.setReadTimeout(5000);
                conn.setConnectTimeout(Utils.CONNECTION_TIME_OUT);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The body must be written and closed before getResponseCode, which completes the
                // request.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(data));
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                Log.i(TAG, "response after sending data to Windows: " + responseCode);
                conn.disconnect();
                Utils.logForTest(TAG, "sub status sent to gm");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins the object's entries as URL-encoded key=value pairs separated by &, in the object's
     * key iteration order. For example, {"value":"true"} gives value=true, and an empty object
     * gives an empty string.
     */
    private String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while(itr.hasNext()){

            String key= itr.next();
            Object value = params.get(key);

            // The first flag keeps a leading & off the result.
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return result.toString();
    }
}
