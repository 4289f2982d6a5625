/*
 * Calls the "account" JavaScript interface the way page script would, by reflection through
 * HostedTest.js. It does this on the My Account screen and on the ShowWebView_ popup, then checks
 * prefs, started activities and the requests recorded in StandIns.RECEIVED. screenBridge opens a
 * registered screen and takes the interface registered on the static mWebView. popupBridge first
 * stores a paywall URL so the popup service builds its web view, which is then found through the
 * popup's view tree. pageStarted sets the page that has started loading, and that page's origin
 * decides whether launchApp acts.
 */
package com.mirino.account;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.mirino.account.activities.AccountActivity;
import com.mirino.account.activities.AccountActivity_;
import com.mirino.account.services.ShowWebView_;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page bridge "account", on the My Account screen and on the paywall popup. */
public class BridgeTest extends HostedTest {

    /**
     * Set by screenBridge so that tests can check the activity's views and whether it is
     * finishing.
     */
    private AccountActivity_ screen;

    private Object screenBridge() {
        storeRegistration();
        screen = Robolectric.buildActivity(AccountActivity_.class).setup().get();
        return shadowOf(AccountActivity.mWebView).getJavascriptInterface("account");
    }

    private WebView popupWebView() {
        // The popup needs a stored paywall URL to have a page to show; the bridge is registered on
        // its web view.
        prefs.edit().paywallUrl().put("https://localhost:18443/bs-accounts/paywall").apply();
        ShowWebView_ popup = Robolectric.buildService(ShowWebView_.class).create().get();
        // The web view sits in the overlay's root view, not in the service, so it is found from
        // relativeLayout's root.
        return popup.relativeLayout.getRootView().findViewById(R.id.buyWebView);
    }

    private Object popupBridge() {
        return shadowOf(popupWebView()).getJavascriptInterface("account");
    }

    /** The web view starts showing a page, as it tells its client. */
    private static void pageStarted(WebView webView, String url) {
        // Calls only the client's onPageStarted, with no favicon; no page really loads.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
    }

    @Test
    public void setPremiumStoresStateAndTellsFrontend() throws Exception {
        Object bridge = screenBridge();
        // setPremium stores PAID for true and AD-SUPPORTED for false in bsState, and sends the
        // value to the frontend in the background, hence the wait.
        js(bridge, "setPremium", true);
        assertEquals("PAID", prefs.bsState().get());
        awaitReceived("POST /getPremium {value=true}");

        // The popup's bridge gives the same result.
        js(popupBridge(), "setPremium", false);
        assertEquals("AD-SUPPORTED", prefs.bsState().get());
        awaitReceived("POST /getPremium {value=false}");
    }

    @Test
    public void logoutReachesFrontendFromScreenAndPopup() throws Exception {
        js(screenBridge(), "logoutClicked");
        awaitReceived("POST /logoutclicked {}");
        // Cleared so the second wait can only match the popup's request.
        StandIns.RECEIVED.clear();
        js(popupBridge(), "logoutClicked");
        awaitReceived("POST /logoutclicked {}");
    }

    @Test
    public void localeAndIntentUriFromTypedTriples() throws Exception {
        Object bridge = screenBridge();
        assertEquals("en-US", js(bridge, "getLocale"));

        // Extras arrive as flat triples of type, key and value. Here six triples give five extras
        // because the triple with an empty key is dropped. char keeps only the first character
        // ('a' from "abc"), and float reads back as a double.
        String uri = (String) js(bridge, "getIntentUri", "com.example.game", Intent.ACTION_VIEW, "", "",
                new String[] {"int", "level", "3", "string", "name", "ann", "bool", "sound", "true",
                        "float", "speed", "1.5", "char", "grade", "abc", "string", "", "skipped"});
        Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        assertEquals("com.example.game", intent.getPackage());
        assertEquals(3, intent.getIntExtra("level", 0));
        assertEquals("ann", intent.getStringExtra("name"));
        assertTrue(intent.getBooleanExtra("sound", false));
        assertEquals(1.5, intent.getDoubleExtra("speed", 0), 0);
        assertEquals('a', intent.getCharExtra("grade", ' '));
        assertEquals(5, intent.getExtras().size());

        // A lone type and key with no value leaves the intent with no extras at all.
        String untyped = (String) js(bridge, "getIntentUri", "com.example.game", Intent.ACTION_VIEW, "", "",
                new String[] {"int", "level"});
        assertTrue(Intent.parseUri(untyped, Intent.URI_INTENT_SCHEME).getExtras() == null);
        // An empty package gives an empty string instead of a URI.
        assertEquals("", js(bridge, "getIntentUri", "", Intent.ACTION_VIEW, "", "", new String[0]));
    }

    @Test
    public void launchAppFromServerPagesOnlyOpensMatchingActivityElseStore() throws Exception {
        Object bridge = screenBridge();
        pageStarted(AccountActivity.mWebView, "https://localhost:18443/bs-accounts/user_profile");
        // On a page from the server, an empty URI is refused with false.
        assertEquals(false, js(bridge, "launchApp", ""));

        String own = new Intent(Intent.ACTION_MAIN).setPackage(app.getPackageName()).toUri(Intent.URI_INTENT_SCHEME);
        // An intent whose package has a matching activity starts that activity and returns true;
        // here it is the app's own main activity.
        assertEquals(true, js(bridge, "launchApp", own));
        assertEquals(AccountActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Intent missing = new Intent(Intent.ACTION_MAIN).setPackage("com.example.absent");
        // A package with nothing installed still returns true, but opens its details page in
        // com.android.vending instead.
        assertEquals(true, js(bridge, "launchApp", missing.toUri(Intent.URI_INTENT_SCHEME)));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(Uri.parse("market://details?id=com.example.absent"), store.getData());

        // Once a page from another origin has started, the same intent is refused and nothing
        // starts, on the screen and on the popup alike.
        pageStarted(AccountActivity.mWebView, "https://example.com/");
        assertEquals(false, js(bridge, "launchApp", own));
        WebView popup = popupWebView();
        pageStarted(popup, "https://example.com/");
        assertEquals(false, js(shadowOf(popup).getJavascriptInterface("account"), "launchApp", own));
        // Shows that neither refused call queued an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void domLoadedShowsPageAndCloseFinishes() throws Exception {
        Object bridge = screenBridge();
        js(bridge, "domLoaded");
        // The visibility change is posted to the main looper, so the looper is drained before the
        // checks.
        idle();
        assertEquals(View.VISIBLE, AccountActivity.mWebView.getVisibility());
        assertEquals(View.INVISIBLE, screen.mWebProgressBar.getVisibility());

        js(bridge, "close");
        assertTrue(screen.isFinishing());
    }
}
