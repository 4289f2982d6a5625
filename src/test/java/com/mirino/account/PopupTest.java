/*
 * Starts ShowWebView_ under Robolectric with the INTENT_START action and checks its overlay
 * window, the page it loads and how it stops. start first confirms that the package manager
 * resolves that action to ShowWebView_. It then creates the service, delivers the intent as start
 * id 1 and drains the main looper. Later intents go to the same controller with higher start ids.
 * The web view is found from relativeLayout's root view, because it lives in the overlay window
 * rather than in an activity.
 */
package com.mirino.account;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.mirino.account.services.ShowWebView;
import com.mirino.account.services.ShowWebView_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The paywall popup, started as its action asks. */
public class PopupTest extends HostedTest {

    private static final String PAYWALL = "https://localhost:18443/bs-accounts/paywall";

    private ServiceController<ShowWebView_> popup;

    private ShowWebView_ start(Intent intent) {
        assertEquals(ShowWebView_.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        popup = Robolectric.buildService(ShowWebView_.class, intent).create().startCommand(0, 1);
        idle();
        return popup.get();
    }

    private static Intent alert() {
        // The package is set so that the action resolves within this app; Android requires
        // explicit intents to start services.
        return new Intent(ShowWebView.INTENT_START).setPackage("com.mirino.account");
    }

    private void storePaywall() {
        // Stores the three popup prefs plus a registration; the token becomes a header on the
        // paywall load.
        prefs.edit().bsToken().put("bs-token").email().put(EMAIL)
                .appPopupJson().put("{}").showPopup().put(true).paywallUrl().put(PAYWALL).apply();
    }

    private static ShadowWebView webView(ShowWebView service) {
        WebView webView = service.relativeLayout.getRootView().findViewById(R.id.buyWebView);
        return shadowOf(webView);
    }

    @Test
    public void popupShowsStoredPaywallInOverlayWindow() {
        storePaywall();
        ShowWebView_ service = start(alert().putExtra("URL", PAYWALL));

        // An attached root view means the popup was added to a window.
        assertTrue(service.relativeLayout.getRootView().isAttachedToWindow());
        assertEquals(PAYWALL, webView(service).getLastLoadedUrl());
        assertEquals("bs-token", webView(service).getLastAdditionalHttpHeaders().get("x-bs-token"));
        // The popup's source tag differs from the one the account screen sends.
        assertEquals("get_premium_paywall", webView(service).getLastAdditionalHttpHeaders().get("x-bs-app-source"));
        // A popup that is showing keeps running until it is closed.
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void popupWithoutStoredPaywallStops() {
        // With no stored paywall, the service stops itself at once.
        assertTrue(shadowOf(start(alert())).isStoppedBySelf());
    }

    @Test
    public void reloadInNewLocaleUpdatesPage() {
        storePaywall();
        ShowWebView_ service = start(alert());
        // A RELOAD intent with a LOCALE updates the open page by script, with the locale quoted.
        popup.withIntent(alert().putExtra("RELOAD", true).putExtra("LOCALE", "fr_FR")).startCommand(0, 2);
        assertEquals("updateLocale(\"fr_FR\");", webView(service).getLastEvaluatedJavascript());
    }

    @Test
    public void tryAgainReloadsAndCloseClearsPopupAndStops() {
        storePaywall();
        ShowWebView_ service = start(alert());
        service.tryAgain.performClick();
        // Try again reloads the current page in place, counted once.
        assertEquals(1, webView(service).getReloadInvocations());

        service.close.performClick();
        idle();
        // Closing removes the three popup prefs but keeps the token, stops the service and hides
        // the root view.
        assertFalse(prefs.appPopupJson().exists() || prefs.showPopup().exists() || prefs.paywallUrl().exists());
        assertEquals("bs-token", prefs.bsToken().get());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(View.INVISIBLE, service.relativeLayout.getRootView().getVisibility());

        popup.destroy();
        // Only destroy detaches the overlay root view.
        assertFalse(service.relativeLayout.getRootView().isAttachedToWindow());
    }
}
