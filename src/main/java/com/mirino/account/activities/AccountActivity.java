/*
 * Hosts a full-screen web view that shows the account server's profile page or premium landing
 * page, sending the stored token and email as request headers. When no token or email is stored,
 * it starts registration instead, either directly or through a service depending on a VM id system
 * property, and a later call to the static reloadURL loads the profile page. The page-load
 * callbacks, the DOM-loaded callback and the shared LOADING_ERROR flag together decide whether the
 * page, the progress animation or the error layout is visible. Pages call back through the
 * "account" JavaScript interface. Through it they can close the activity, record the premium
 * status and forward it or a logout over HTTP, and launch apps only while mServerPage is set.
 */
package com.mirino.account.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.mirino.account.R;
import com.mirino.account.broadcastreceiver.AccountChangeReceiver;
import com.mirino.account.prefs.AccountPrefs_;
import com.mirino.account.services.GetUserInfoFromWindows_;
import com.mirino.account.services.RegisterUserToEndpoint;
import com.mirino.account.utils.GifView;
import com.mirino.account.utils.Utils;
import com.mirino.api.SystemPropertiesProxy;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

@EActivity
public class AccountActivity extends Activity {
    public static final String TAG = "com.uncube.account" + AccountActivity.class.getSimpleName();

    @ViewById(R.id.webProgressBar)
    public GifView mWebProgressBar;

    /**
     * Static so that reloadURL, which has no instance, can reach it; it is reassigned whenever an
     * instance's views are injected, so it refers to the most recently created activity's web
     * view.
     */
    @ViewById(R.id.buyWebView)
    public static WebView mWebView;

    @ViewById(R.id.relativeLayout)
    public RelativeLayout relativeLayout;

    /**
     * Shared error flag. The SSL and load-error callbacks set it. A page start, onCreate and
     * onNewIntent clear it. onPageFinished and domLoaded2 read it to choose the error layout over
     * the page.
     */
    public static boolean LOADING_ERROR = false;

    @Pref
    AccountPrefs_ mAccountPrefs;

    /**
     * Scale relative to a 1280x720 layout; it stays 1.0 when no window manager is available.
     */
    float mResolutionRatio = 1.0F;

    /** Whether the page now in the web view is the accounts server's; only its pages may launch apps. */
    volatile boolean mServerPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.logForTest(TAG, "onCreate");
        LOADING_ERROR = false;
        DisplayMetrics dM = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dM);
            float heightRatio = dM.heightPixels / 720.0f;
            Utils.logForTest(TAG, "heightRatio"+heightRatio);
            float widthRatio = dM.widthPixels / 1280.0f;
            Utils.logForTest(TAG, "widthRatio"+widthRatio);
            // The smaller ratio is taken so the page fits in both dimensions; e.g. a 1920x1200
            // display gives 1.667 for height and 1.5 for width, so 1.5 is used.
            mResolutionRatio = heightRatio < widthRatio ? heightRatio : widthRatio;
            Utils.logForTest(TAG, "mResolutionRatio"+mResolutionRatio);
        } else {
            Utils.logForTest(TAG, "windowManager is null");
        }
        // Window features must be requested before setContentView, otherwise requestWindowFeature
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The injected views exist only after this call, so mWebView is first used below it.
        setContentView(R.layout.account_activity);
        mWebView.setWebChromeClient(new WebChromeClient());
        // Exposes WebAppInterface to page scripts as window.account; from API 17 on, only its
        // @JavascriptInterface methods are callable.
        mWebView.addJavascriptInterface(new WebAppInterface(this), "account");
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.clearFormData();
        mWebView.setBackgroundColor(Color.parseColor("#21243B"));
        final WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(false);
        settings.setSupportMultipleWindows(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setLightTouchEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUserAgentString("Mozilla/5.0 (Windows; U; MSIE 9.0; Windows NT 9.0; en-US)");
        // setInitialScale takes a percentage, so a ratio of 1.5 becomes 150 and 1.0 becomes 100.
        mWebView.setInitialScale (Math.round(100*mResolutionRatio));
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView.getSettings().setRenderPriority(RenderPriority.HIGH);
        // A signed-in page is loaded only when both token and email are stored; otherwise
        // registration starts and the page is loaded later through reloadURL.
        if (mAccountPrefs.bsToken().exists() && mAccountPrefs.email().exists()) {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("PLANS")) {
                    // Only the exact string "true" selects the premium landing page; a missing
                    // extra or any other value falls through to the profile page.
                    String plans = getIntent().getExtras().getString("PLANS", "false");
                    Utils.logForTest(TAG, "PLANS"+plans);
                    if(plans.equals("true")){
                        mWebView.loadUrl(Utils.getServerURL(getApplicationContext(), false) + "bs-accounts/getpremiumlanding2", Utils.getHeaderForUrl(this, mAccountPrefs.bsToken().get(), mAccountPrefs.email().get(), "anchor_ad"));
                        // Returning here keeps the profile load below from replacing the landing
                        // page.
                        return;
                    }

                }
            }
            Utils.logForTest(TAG, "user profile");
            mWebView.loadUrl(Utils.getServerURL(getApplicationContext(), false) + "bs-accounts/user_profile", Utils.getHeaderForUrl(this, mAccountPrefs.bsToken().get(), mAccountPrefs.email().get(), "get_premium_top_bar"));
        } else {
            // Raised here and lowered again in reloadURL, so it stays true from the start of
            // registration until the profile page or the account settings are opened.
            RegisterUserToEndpoint.RELOAD_URL_IN_WEBVIEW = true;
            // A VM id of 0, which is also the default when the property is absent, registers
            // in-process; any other value fetches user info through the GetUserInfoFromWindows_
            // service.
            int vmId = SystemPropertiesProxy.getInt(getApplicationContext(), "bst.config.vmid", 0);
            if(vmId == 0) {
                AccountChangeReceiver.registerUser(getApplicationContext(), getIntent());
            } else {
                Intent getUserInfoService = new Intent(getApplicationContext(), GetUserInfoFromWindows_.class);
                getApplicationContext().startService(getUserInfoService);
            }
        }
    }

    /**
     * Back navigation is left to the page's htmlGoBack function; super is never called, so Back
     * never finishes the activity from here.
     */
    @Override
    public void onBackPressed() {
        Utils.logForTest(TAG, "onBackPressed");
        if(mWebView != null) {
            // evaluateJavascript exists only from KitKat on; older versions run the same script
            // through a javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.evaluateJavascript("htmlGoBack();", null);
            } else {
                mWebView.loadUrl("javascript:htmlGoBack();");
            }
        }
    }

    /**
     * Repeats onCreate's choice of page for an intent delivered to the running instance, reusing
     * the web view that is already configured.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        LOADING_ERROR = false;
        Utils.logForTest(TAG, "onNewIntent");
        if (mAccountPrefs.bsToken().exists() && mAccountPrefs.email().exists()) {
            if (intent.getExtras() != null) {
                if (intent.getExtras().containsKey("PLANS")) {
                    String plans = intent.getExtras().getString("PLANS", "false");
                    Utils.logForTest(TAG, "PLANS"+plans);
                    if(plans.equals("true")){
                        mWebView.loadUrl(Utils.getServerURL(getApplicationContext(), false) + "bs-accounts/getpremiumlanding2", Utils.getHeaderForUrl(this, mAccountPrefs.bsToken().get(), mAccountPrefs.email().get(), "anchor_ad"));
                        return;
                    }

                }
            }
            Utils.logForTest(TAG, "user profile");
            mWebView.loadUrl(Utils.getServerURL(getApplicationContext(), false) + "bs-accounts/user_profile", Utils.getHeaderForUrl(this, mAccountPrefs.bsToken().get(), mAccountPrefs.email().get(), "get_premium_top_bar"));

        } else {
            RegisterUserToEndpoint.RELOAD_URL_IN_WEBVIEW = true;
            int vmId = SystemPropertiesProxy.getInt(getApplicationContext(), "bst.config.vmid", 0);
            if(vmId == 0) {
                AccountChangeReceiver.registerUser(getApplicationContext(), getIntent());
            } else {
                Intent getUserInfoService = new Intent(getApplicationContext(), GetUserInfoFromWindows_.class);
                getApplicationContext().startService(getUserInfoService);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.logForTest(TAG, "onResume");
    }

    void closeActivity() {
        finish();
    }

    /**
     * Keeps the three views in step with each load: the progress animation while a page loads,
     * then either the page or the error layout.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Utils.logForTest(TAG, "onPageStarted");
            // Recomputed on every navigation, so a page that does not start with the server URL
            // loses launchApp access until a server page starts again.
            mServerPage = url.startsWith(Utils.getServerURL(getApplicationContext(), false));
            mWebView.setVisibility(View.INVISIBLE);
            mWebProgressBar.setVisibility(View.VISIBLE);
            relativeLayout.setVisibility(View.INVISIBLE);
            // Clearing the flag here stops an error from an earlier load from hiding this one.
            LOADING_ERROR = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Utils.logForTest(TAG, "onPageFinished");
            // Depends on the error callbacks having set LOADING_ERROR for this load; the flag
            // decides between the page and the error layout.
            if (!LOADING_ERROR) {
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
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Shows the error layout and marks the load as failed, so that onPageFinished and
            // domLoaded2 keep the error layout visible.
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
            LOADING_ERROR = true;
            mWebProgressBar.setVisibility(View.INVISIBLE);
            mWebView.setVisibility(View.INVISIBLE);
            relativeLayout.setVisibility(View.VISIBLE);
            Utils.logForTest(TAG, "onReceivedError");
        }
    }

    /**
     * Static entry point for code without an activity instance. It loads the profile page with the
     * given token and email on the web view's thread via post. If either value is null or empty,
     * it opens the system Add Account settings instead. It requires that an activity has already
     * injected mWebView.
     */
    public static void reloadURL(final Context context, final String bst_token, final String email) {
        RegisterUserToEndpoint.RELOAD_URL_IN_WEBVIEW = false;

        mWebView.post(new Runnable() {
            public void run() {
                if (!Strings.isNullOrEmpty(bst_token) && !Strings.isNullOrEmpty(email))
                    mWebView.loadUrl(Utils.getServerURL(context, false) + "bs-accounts/user_profile", Utils.getHeaderForUrl(context, bst_token, email, "get_premium_top_bar"));
                else {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.accounts.AddAccountSettings"));
                    // NEW_TASK is required because the context may not be an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Same settings launch as the fallback in reloadURL; FLAG_ACTIVITY_NEW_TASK allows a
     * non-Activity context to start it.
     */
    public static void showAddAccount(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.accounts.AddAccountSettings"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * recreate reruns onCreate, which clears LOADING_ERROR and either reloads the page or restarts
     * registration.
     */
    @Click(R.id.tryAgainButton)
    public void tryAgain(){
        recreate();
    }

    @Click(R.id.closeMeButton)
    public void closeAccountsActivity(){
        finish();
    }

    @UiThread
    public void domLoaded2(){
        if (!LOADING_ERROR) {
            mWebProgressBar.setVisibility(View.INVISIBLE);
            relativeLayout.setVisibility(View.INVISIBLE);
            mWebView.setVisibility(View.VISIBLE);
        } else {
            mWebProgressBar.setVisibility(View.INVISIBLE);
            mWebView.setVisibility(View.INVISIBLE);
            relativeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts an empty form to the given path on the host named by the bst.windowsFrontend.addr
     * property, falling back to the default address. It runs on a background thread so the network
     * call stays off the UI thread. The status line is only logged, and exceptions are printed and
     * swallowed.
     */
    @Background
    public void onLogoutClicked(Context context, String path) {
        String baseURL = SystemPropertiesProxy.get(context, "bst.windowsFrontend.addr",
                "10.0.2.2:2871");
        String urlString = "http://" + baseURL + "/" + path;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                    Utils.CONNECTION_TIME_OUT);
            HttpPost httpPost = new HttpPost(urlString);
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            // An empty pair list still produces a UTF-8 form-encoded entity for the POST body.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpClient.execute(httpPost);
            Utils.logForTest(TAG, "response after sending data to Windows: "
                    + response.getStatusLine());
            httpClient.getConnectionManager().shutdown();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts value=true or value=false to /getPremium on the same host as onLogoutClicked; an empty
     * address skips the request and logs an error.
     */
    @Background
    public void sendIsPremiumStatusToWindows(Context context, boolean value) {
        String baseURL = SystemPropertiesProxy.get(context, "bst.windowsFrontend.addr",
                "10.0.2.2:2871");
        if (Strings.isNullOrEmpty(baseURL)) {
            Log.e(TAG, "game manager addr not found, not sending status to windows");
        } else {
            String urlString = "http://" + baseURL + "/getPremium";
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("value",
                    String.valueOf(value)));
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                        Utils.CONNECTION_TIME_OUT);
                HttpPost httpPost = new HttpPost(urlString);
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                        "UTF-8"));
                HttpResponse response = httpClient.execute(httpPost);
                Utils.logForTest(TAG, "response after sending data to Windows: "
                        + response.getStatusLine());
                httpClient.getConnectionManager().shutdown();
                Utils.logForTest(TAG, "sub status sent to gm");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

        /* Java interface for setting premium status from JS */
    private class WebAppInterface {
        /**
         * The activity passed in from onCreate.
         */
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        public void Log (String info) {
            Utils.logForTest (TAG, info);
        }

        /* Closes the activity when the page asks for it */
        @JavascriptInterface
        public void close() {
            Utils.logForTest(TAG, "close");
            // Finishes the outer activity; the page is gone once the activity closes.
            closeActivity();
        }

        /* Logout. this data is returned as an http post request to windows bridge */
        @JavascriptInterface
        public void logoutClicked() {
            Utils.logForTest(TAG, "logoutClicked");
            // The HTTP post runs in the background, so this bridge call returns immediately.
            onLogoutClicked(mContext, "logoutclicked");
        }

        /* called from HTML to set the user's premium status */
        @JavascriptInterface
        public void setPremium(boolean premium) {
            Utils.logForTest(TAG, "setPremium");
            // Stores "PAID" or "AD-SUPPORTED" in preferences before forwarding the raw flag; the
            // forward runs in the background.
            if (premium)
                mAccountPrefs.bsState().put("PAID");
            else
                mAccountPrefs.bsState().put("AD-SUPPORTED");
            sendIsPremiumStatusToWindows(mContext, premium);
        }

        @JavascriptInterface
        public String getLocale() {
            Utils.logForTest (TAG, "mContext.getResources().getConfiguration().locale.toString().replace(\"_\",\"-\")"+mContext.getResources().getConfiguration().locale.toString().replace("_","-"));
            // Converts Java's language_COUNTRY form into a hyphenated tag, e.g. en_US becomes
            // en-US.
            return mContext.getResources().getConfiguration().locale.toString().replace("_","-");
        }

        @JavascriptInterface
        public boolean launchApp(String intentUri){
            Utils.logForTest (TAG, "launch app");
            // Returns false without trying when the current page did not start with the server
            // URL; mServerPage is written on the UI thread and read here on the bridge thread,
            // hence volatile.
            if (!mServerPage)
                return false;
            return Utils.launchApp(getApplicationContext(), intentUri);
        }

        @JavascriptInterface
        public String getIntentUri(String pkgName, String action, String category, String componentName, String... extras){
            Utils.logForTest (TAG, "getIntentUri");
            // Returns whatever Utils.getIntentUri builds from the arguments, with the extras
            // passed through as given.
            return Utils.getIntentUri(pkgName, action, category, componentName, extras);
        }

        @JavascriptInterface
        public void domLoaded() {
            Utils.logForTest(TAG, "dom Loaded");
            // Lets the page reveal itself as soon as its DOM is ready, through domLoaded2 on the
            // UI thread, possibly before onPageFinished runs.
            domLoaded2();
        }
    }
}
