/*
 * Runs each background service once through Host.run and checks the prefs it leaves, the requests
 * recorded in StandIns.RECEIVED and the alarm or activity it starts. Registration needs a
 * com.google account. It writes the email, token and state, informs the frontend and schedules
 * CheckPopup_. GetUserInfoFromWindows_ fetches what frontendGets handed to the frontend.
 * CheckPopup_ fetches paywall data when the user is registered. UserInfoService sends the stored
 * user info to the frontend. The expected request strings follow awaitReceived's "METHOD /path
 * values" form.
 */
package com.mirino.account;

import android.content.Intent;

import com.mirino.account.services.CheckPopup_;
import com.mirino.account.services.GetUserInfoFromWindows_;
import com.mirino.account.services.RegisterUserToEndpoint;
import com.mirino.account.services.RegisterUserToEndpoint_;
import com.mirino.account.services.UserInfoService;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration, user info from the frontend, the popup check and user info to the frontend. */
public class ServicesTest extends HostedTest {

    private static final String PAYWALL = "https://localhost:18443/bs-accounts/paywall";
    /**
     * The registration request as recorded, with the email as its value.
     */
    private static final String REGISTER = "POST /_ah/api/bluestacksAccountsApi/v2/register_user2 email=" + EMAIL;

    private void run(Class<?> service) throws Exception {
        Host.run(new Intent(app, service));
    }

    private String userInfo() {
        // Builds the user_info JSON from the prefs as they stand at the call, so it is called
        // after the service has written them.
        return "{\"token\":\"" + prefs.bsToken().get() + "\",\"email\":\"" + EMAIL + "\",\"state\":\"" + prefs.bsState().get() + "\"}";
    }

    private void storePopup() {
        prefs.edit().appPopupJson().put("{}").showPopup().put(true).paywallUrl().put(PAYWALL).apply();
    }

    private static void frontendGets(String form) throws Exception {
        // Posts a form body to the frontend's /setUserInfo so that a later GetUserInfoFromWindows_
        // run can fetch it.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:12871/setUserInfo").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // setDoOutput turns the request into a POST; 200 confirms the frontend accepted the body.
        assertEquals(200, connection.getResponseCode());
    }

    @Test
    public void registrationSavesAccountInformsFrontendAndSchedulesPopupCheck() throws Exception {
        addGoogleAccount(EMAIL);
        storePopup();
        run(RegisterUserToEndpoint_.class);

        assertEquals(EMAIL, prefs.email().get());
        assertEquals("AD-SUPPORTED", prefs.bsState().get());
        assertFalse(prefs.bsToken().get().isEmpty());
        // A new registration stores the state AD-SUPPORTED and sends user_info with the token,
        // email and state.
        awaitReceived("POST /setUserInfo {user_info=" + userInfo() + "}");
        // Registration also discards any popup stored earlier.
        assertFalse(prefs.appPopupJson().exists() || prefs.showPopup().exists() || prefs.paywallUrl().exists());
        assertEquals(CheckPopup_.class.getName(), shadowOf(nextAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void registrationWithoutGoogleAccountClearsTokensAndOpensAddAccount() throws Exception {
        prefs.edit().bsToken().put("bs-token").email().put(EMAIL).googleToken().put("g").bsState().put("PAID").apply();
        RegisterUserToEndpoint.RELOAD_URL_IN_WEBVIEW = true;
        run(RegisterUserToEndpoint_.class);

        // Without an account, every AccountPrefs key is removed, not only the tokens; the
        // add-account settings screen opens and no request goes out.
        assertTrue(app.getSharedPreferences("AccountPrefs", 0).getAll().isEmpty());
        assertEquals("com.android.settings.accounts.AddAccountSettings",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(StandIns.RECEIVED.isEmpty());
    }

    @Test
    public void sameGoogleTokenSkipsRegistrationAndChangedOneRegistersAgain() throws Exception {
        register();
        String token = prefs.bsToken().get();
        run(RegisterUserToEndpoint_.class);
        // An unchanged googleToken pref means no request at all, and the bs token stays the same.
        assertTrue(StandIns.RECEIVED.isEmpty());
        assertEquals(token, prefs.bsToken().get());

        // A changed googleToken triggers registration again, yet the bs token stays the same.
        prefs.googleToken().put("expired");
        run(RegisterUserToEndpoint_.class);
        awaitReceived(REGISTER);
        assertEquals(token, prefs.bsToken().get());
    }

    @Test
    public void userInfoFromFrontendIsSavedAndSchedulesPopupCheck() throws Exception {
        setting("bst.config.vmid", "1");
        frontendGets("user_info=" + "{\"token\":\"frontend-token\",\"email\":\"" + EMAIL + "\",\"state\":\"PAID\"}");
        run(GetUserInfoFromWindows_.class);

        assertEquals("frontend-token", prefs.bsToken().get());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The token must appear in no log message.
            assertFalse(item.msg, item.msg.contains("frontend-token"));
        }
        assertEquals(EMAIL, prefs.email().get());
        assertEquals("PAID", prefs.bsState().get());
        assertEquals(CheckPopup_.class.getName(), shadowOf(nextAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void frontendWithoutUserInfoClearsTokensAndUnreachableOneKeepsThem() throws Exception {
        prefs.edit().bsToken().put("bs-token").email().put(EMAIL).bsState().put("PAID").apply();
        // An unreachable frontend address leaves the stored token alone.
        setting("bst.windowsFrontend.addr", "127.0.0.1:1");
        run(GetUserInfoFromWindows_.class);
        assertEquals("bs-token", prefs.bsToken().get());

        setting("bst.windowsFrontend.addr", "127.0.0.1:12871");
        frontendGets("error=true");
        run(GetUserInfoFromWindows_.class);
        // A reply of error=true removes the token and the state but keeps the email.
        assertFalse(prefs.bsToken().exists() || prefs.bsState().exists());
        assertEquals(EMAIL, prefs.email().get());
    }

    @Test
    public void popupCheckStoresPaywallUnlessPopupsDisabled() throws Exception {
        register();
        run(CheckPopup_.class);
        // The stored JSON keeps the paywall_url from the reply, which is also stored on its own in
        // paywallUrl.
        assertTrue(prefs.appPopupJson().get().contains("\"paywall_url\":\"" + PAYWALL + "\""));
        assertTrue(prefs.showPopup().get());
        assertEquals(PAYWALL, prefs.paywallUrl().get());
        assertEquals("AD-SUPPORTED", prefs.bsState().get());

        // With this features value, the next check removes the popup prefs.
        setting("bst.config.appsfeatures", String.valueOf(0x100000));
        run(CheckPopup_.class);
        assertFalse(prefs.appPopupJson().exists() || prefs.showPopup().exists() || prefs.paywallUrl().exists());
    }

    @Test
    public void popupCheckWithUnknownTokenClearsPopupPrefs() throws Exception {
        prefs.edit().bsToken().put("unknown").email().put(EMAIL).apply();
        storePopup();
        run(CheckPopup_.class);
        // The check still queries by email; an unknown token clears the popup prefs, but the token
        // itself is kept.
        awaitReceived("GET /bs-accounts/check_paywall email=" + EMAIL);
        assertFalse(prefs.appPopupJson().exists() || prefs.showPopup().exists() || prefs.paywallUrl().exists());
        assertEquals("unknown", prefs.bsToken().get());
    }

    @Test
    public void popupCheckWhenUnregisteredRegistersOrAsksFrontend() throws Exception {
        run(CheckPopup_.class);
        assertServiceStarted(RegisterUserToEndpoint_.class);
        setting("bst.config.vmid", "1");
        run(CheckPopup_.class);
        assertServiceStarted(GetUserInfoFromWindows_.class);
        // Neither run sends a request of its own.
        assertTrue(StandIns.RECEIVED.isEmpty());
    }

    @Test
    public void userInfoServiceSendsStoredUserInfoOfDeviceAccountElseError() throws Exception {
        // The account name is in upper case, yet the stored email still matches it, so the
        // comparison ignores case.
        addGoogleAccount(EMAIL.toUpperCase());
        prefs.edit().bsToken().put("bs-token").email().put(EMAIL).bsState().put("PAID").apply();
        run(UserInfoService.class);
        awaitReceived("POST /setUserInfo {user_info=" + userInfo() + "}");

        prefs.email().put("gone@example.com");
        run(UserInfoService.class);
        // Once the stored email matches no account on the device, the frontend gets error=true
        // instead.
        awaitReceived("POST /setUserInfo {error=true}");
    }
}
