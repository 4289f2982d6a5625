/*
 * Drives AccountActivity_ under Robolectric from the package's launch intent and checks what its
 * web view is told to load. Each test seeds prefs, accounts or properties through HostedTest and
 * opens the screen. It then reads the static AccountActivity.mWebView through its shadow, so the
 * assertions always see the view of the most recently bound screen. Registration is followed by
 * running RegisterUserToEndpoint_ through Host.run and checking the reloaded profile. A VM id
 * other than zero switches the path to GetUserInfoFromWindows_.
 */
package com.mirino.account;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.mirino.account.activities.AccountActivity;
import com.mirino.account.activities.AccountActivity_;
import com.mirino.account.services.GetUserInfoFromWindows_;
import com.mirino.account.services.RegisterUserToEndpoint_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App start and the My Account screen. */
public class AccountScreenTest extends HostedTest {

    /**
     * Prefix of every page URL the screen is expected to load.
     */
    private static final String SERVER = "https://localhost:18443/";

    private ActivityController<AccountActivity_> openScreen(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the page load made during
        // creation has happened by the time this returns.
        return Robolectric.buildActivity(AccountActivity_.class, intent).setup();
    }

    private Intent launch() {
        // The intent the launcher sends; tests add extras such as PLANS to it.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private static ShadowWebView webView() {
        return shadowOf(AccountActivity.mWebView);
    }

    @Test
    public void appStartsFromManifestWithDebugLoggingFromProperty() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyAccountApplication);
        // True with the properties the host boots with.
        assertTrue(MyAccountApplication.isInDebugMode());

        // Debug mode follows the property each time the app's onCreate runs, so the test calls
        // onCreate again after overriding the property.
        setting("bst.debug.account", "false");
        app.onCreate();
        assertFalse(MyAccountApplication.isInDebugMode());
    }

    @Test
    public void registeredUserSeesProfileWithHeaders() {
        storeRegistration();
        openScreen(launch());

        // With a stored token, the profile page loads at once and carries the token, the email and
        // a source tag as extra headers.
        assertEquals(SERVER + "bs-accounts/user_profile", webView().getLastLoadedUrl());
        Map<String, String> headers = webView().getLastAdditionalHttpHeaders();
        assertEquals("bs-token", headers.get("x-bs-token"));
        assertEquals(EMAIL, headers.get("x-bs-app-email"));
        assertEquals("get_premium_top_bar", headers.get("x-bs-app-source"));
    }

    @Test
    public void plansOpensPremiumLandingOnCreateAndOnNewIntent() {
        storeRegistration();
        ActivityController<AccountActivity_> screen = openScreen(launch());
        // A PLANS extra of "true" on a new intent switches to the premium landing page and changes
        // the source header; "false" goes back to the profile.
        screen.newIntent(launch().putExtra("PLANS", "true"));
        assertEquals(SERVER + "bs-accounts/getpremiumlanding2", webView().getLastLoadedUrl());
        assertEquals("anchor_ad", webView().getLastAdditionalHttpHeaders().get("x-bs-app-source"));

        screen.newIntent(launch().putExtra("PLANS", "false"));
        assertEquals(SERVER + "bs-accounts/user_profile", webView().getLastLoadedUrl());
        // The extra also takes effect when it arrives with the first launch, not only through
        // onNewIntent.
        openScreen(launch().putExtra("PLANS", "true"));
        assertEquals(SERVER + "bs-accounts/getpremiumlanding2", webView().getLastLoadedUrl());
    }

    @Test
    public void unregisteredUserIsRegisteredThenSeesProfile() throws Exception {
        addGoogleAccount(EMAIL);
        openScreen(launch());
        // Without a token, the screen starts registration instead of loading a page.
        assertServiceStarted(RegisterUserToEndpoint_.class);

        Host.run(new Intent(app, RegisterUserToEndpoint_.class));
        // When registration finishes, the still-open screen's web view reloads with the token that
        // was just stored in its header.
        assertEquals(SERVER + "bs-accounts/user_profile", webView().getLastLoadedUrl());
        assertEquals(prefs.bsToken().get(), webView().getLastAdditionalHttpHeaders().get("x-bs-token"));
    }

    @Test
    public void newIntentWhileUnregisteredReloadsProfileAfterRegistration() throws Exception {
        storeRegistration();
        ActivityController<AccountActivity_> screen = openScreen(launch());
        // Removing only the token makes the user unregistered again while the screen stays open.
        prefs.bsToken().remove();
        addGoogleAccount(EMAIL);

        screen.newIntent(launch());
        assertServiceStarted(RegisterUserToEndpoint_.class);
        Host.run(new Intent(app, RegisterUserToEndpoint_.class));
        assertEquals(prefs.bsToken().get(), webView().getLastAdditionalHttpHeaders().get("x-bs-token"));
    }

    @Test
    public void unregisteredUserOnAnotherVmGetsUserInfoFromFrontend() {
        // On a non-zero VM id, the screen asks the frontend for user info instead of registering,
        // both on create and on every new intent.
        setting("bst.config.vmid", "1");
        ActivityController<AccountActivity_> screen = openScreen(launch());
        assertServiceStarted(GetUserInfoFromWindows_.class);

        screen.newIntent(launch());
        assertServiceStarted(GetUserInfoFromWindows_.class);
    }

    @Test
    public void loadErrorShowsPanelWhoseButtonsRetryAndClose() {
        storeRegistration();
        AccountActivity_ screen = openScreen(launch()).get();
        // Hands the load error straight to the web view client; the screen then hides the page and
        // the progress bar and shows the error panel.
        webView().getWebViewClient().onReceivedError(AccountActivity.mWebView, -2, "offline", SERVER);
        assertEquals(View.VISIBLE, screen.relativeLayout.getVisibility());
        assertEquals(View.INVISIBLE, AccountActivity.mWebView.getVisibility());
        assertEquals(View.INVISIBLE, screen.mWebProgressBar.getVisibility());

        // Kept so the test can show that retrying builds a new web view instead of reusing the
        // failed one.
        WebView failed = AccountActivity.mWebView;
        screen.findViewById(R.id.tryAgainButton).performClick();
        // Drains the main looper so that any work the retry queued has run before the checks.
        idle();
        assertNotSame(failed, AccountActivity.mWebView);
        assertEquals(SERVER + "bs-accounts/user_profile", webView().getLastLoadedUrl());
        screen.findViewById(R.id.closeMeButton).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backKeyRunsPageBack() {
        storeRegistration();
        openScreen(launch()).get().onBackPressed();
        // Back is passed to the page as the script htmlGoBack();.
        assertEquals("htmlGoBack();", webView().getLastEvaluatedJavascript());
    }
}
