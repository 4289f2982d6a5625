/*
 * Registers the device's first Google account with a cloud accounts endpoint, running on the
 * IntentService worker thread. onHandleIntent picks the account and calls authenticateWithGoogle,
 * which fetches a Google token through GoogleAccountCredential and calls registerUserWithCloud
 * only when the stored Google token changed or no backend token is stored. registerUserWithCloud
 * builds its client through getAccountsApiHandler and, on success, posts the new user info to a
 * host read from a system property. All results live in the shared AccountPrefs_ preferences,
 * which onHandleIntent reads afterwards to optionally reload AccountActivity. The static
 * AccountChangeReceiver.REGISTER_USER_IN_PROGRESS flag is cleared at the end of onHandleIntent, on
 * a null intent, and in onDestroy.
 */
package com.mirino.account.services;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.mirino.account.activities.AccountActivity;
import com.mirino.account.bluestacksAccountsApi.BluestacksAccountsApi;
import com.mirino.account.bluestacksAccountsApi.model.AccountEndpointRegisterRequest;
import com.mirino.account.bluestacksAccountsApi.model.AccountEndpointRegisterResponse;
import com.mirino.account.broadcastreceiver.AccountChangeReceiver;
import com.mirino.account.broadcastreceiver.BootReceiverMyAccount;
import com.mirino.account.prefs.AccountPrefs_;
import com.mirino.account.utils.Utils;
import com.mirino.api.SystemPropertiesProxy;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.common.base.Strings;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * The service that is responsible for registering the user to
 * cloud
 *
 *
 */
@EService
public class RegisterUserToEndpoint extends IntentService {
    /**
     * The fixed prefix and the fully qualified class name are joined with no separator.
     */
    public static final String TAG = "com.uncube.account" + RegisterUserToEndpoint.class.getName();

    /**
     * Used by both authenticateWithGoogle and getAccountsApiHandler, so the token checked locally
     * and the credential the API client sends share one audience.
     */
    public static final String AUDIENCE = "server:client_id:YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";

    /**
     * One transport and one JSON factory per service instance, shared by every client that
     * getAccountsApiHandler builds.
     */
    private final HttpTransport HTTP_TRANSPORT = AndroidHttp
            .newCompatibleTransport();
    private final JsonFactory JSON_FACTORY = new AndroidJsonFactory();
    /**
     * Null until onCreate runs; IntentService calls onCreate before any onHandleIntent, so
     * getAccountsApiHandler always sees it set.
     */
    private String ROOT_URL;

    /**
     * Header names that the request initializer in getAccountsApiHandler attaches to every API
     * call.
     */
    private final static String X_BS_GUID = "x-bs-guid";
    private final static String X_BS_MAC_ADDRESS = "x-bs-mac-address";
    private final static String X_BS_PRODUCT_VERSION = "x-bs-product-version";
    private final static String X_BS_APPE_VERSION = "x-bs-app-version";
    private final static String X_BS_OEM = "x-bs-oem";

    /**
     * Static and process-wide; when true, onHandleIntent pushes its outcome to AccountActivity. It
     * starts false and this class never sets it.
     */
    public static boolean RELOAD_URL_IN_WEBVIEW = false;

    // Account preferences
    @Pref
    AccountPrefs_ mAccountPrefs;

    public RegisterUserToEndpoint(String name) {
        super(name);
    }

    /**
     * Android creates services through the no-argument constructor; the class name becomes the
     * worker thread name.
     */
    public RegisterUserToEndpoint() {
        super(RegisterUserToEndpoint.class.getSimpleName());
    }

    public void onCreate() {
        super.onCreate();

        ROOT_URL = Utils.getServerURL(getApplicationContext(), false)
                + "_ah/api/";
    }

    /**
     * This method accesses google accounts and uses the
     * first google account's email to register in the backend. The
     * implementation calls
     * {@link #authenticateWithGoogle(Context, String)} to register the user on
     * cloud
     *
     * If enabled, also calls {@link AccountActivity#reloadURL(Context, String, String)} to
     * reload the webview with the given token and email.
     */
    protected void onHandleIntent(@Nullable Intent intent) {
        Utils.logForTest(TAG, "onHandleIntent");

        // The in-progress flag is cleared so that a later request can start registration again.
        if (intent == null) {
            Utils.logForTest(TAG, "intent is null, returning");
            AccountChangeReceiver.REGISTER_USER_IN_PROGRESS = false;
            return;
        }

        AccountManager accountManager = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);
        // Only accounts of type "com.google" are considered.
        Account[] accounts = accountManager
                .getAccountsByType("com.google");
        int accountSize = accounts.length;

        if(accountSize == 0)
        {
            // if no google accounts available remove all tokens and state
            Utils.logForTest(TAG, "no google account found unfortunately, returning");
            // With no Google account, every cached credential and the email are dropped, so no
            // stale backend token is reused.
            mAccountPrefs.bsToken().remove();
            mAccountPrefs.bsState().remove();
            mAccountPrefs.googleToken().remove();
            mAccountPrefs.email().remove();
            if(RELOAD_URL_IN_WEBVIEW)
            {
                // update webview, open login url
                AccountActivity.showAddAccount(getApplicationContext());
            }
            return;
        }
        else if(accountSize == 1)
        {
            // The one-account and many-account branches both use accounts[0], so with several
            // accounts only the first one returned is registered.
            if (accounts[0].name != null) {
                authenticateWithGoogle(getApplicationContext(), accounts[0].name);
            }
        }
        else if(accountSize > 1)
        {
            if (accounts[0].name != null) {
                authenticateWithGoogle(getApplicationContext(), accounts[0].name);
            }
        }

        // Reads the preferences after authentication, so the reload happens whenever an email and
        // backend token are stored, whether from this run or an earlier one.
        if(RELOAD_URL_IN_WEBVIEW
                && !Strings.isNullOrEmpty(mAccountPrefs.email().get())
                && !Strings.isNullOrEmpty(mAccountPrefs.bsToken().get()))
        {
            // update webview, open login url
            AccountActivity.reloadURL(getApplicationContext(), mAccountPrefs.bsToken().get(), mAccountPrefs.email().get());
        }

        // so that next time new thread is created.
        AccountChangeReceiver.REGISTER_USER_IN_PROGRESS = false;
    }

    public void onDestroy()
    {
        // Clearing here as well resets the flag when the service is destroyed.
        AccountChangeReceiver.REGISTER_USER_IN_PROGRESS = false;
        super.onDestroy();
    }



    // ===========================================================
    // Methods
    // ===========================================================
    /** This method asks google for the auth token
     * corresponding to the given email.
     * It checks if the user is already registered, and does not do
     * anything if yes.
     * Else it calls {@link #registerUserWithCloud(Context, String)}.
     *
     * @param ctx to be used to get the google credentials
     * @param email to get auth token for.
     */
    protected void authenticateWithGoogle(Context ctx, String email) {

        // getting google auth object
        GoogleAccountCredential credential = GoogleAccountCredential
                .usingAudience(ctx, AUDIENCE);
        Utils.logForTest(TAG, "authenticate with google email = " + email);
        if (email != null) {
            credential.setSelectedAccountName(email);

            String newToken = null;

            // getToken blocks on the network, which is acceptable because onHandleIntent runs on
            // the IntentService worker thread.
            try
            {
                // get google token corresponding to our email id.
                newToken = credential.getToken();

                // Three cases: a stored token equal to the new one with a backend token present
                // does nothing; a different token or a missing backend token re-registers if the
                // new token is non-empty; no stored token stores the new one and registers.
                if(mAccountPrefs.googleToken().exists()
                        && (!Strings.isNullOrEmpty(mAccountPrefs.googleToken().get())))
                {
                    if(mAccountPrefs.googleToken().get().equals(newToken)
                            && !Strings.isNullOrEmpty(mAccountPrefs.bsToken().get()))
                    {
                        // a user already registered, no need to do anything!
                        Utils.logForTest(TAG, "user registered already, returning");
                    }
                    else
                    {
                        // google token changed or not registered yet, register again
                        if(!Strings.isNullOrEmpty(newToken))
                        {
                            Utils.logForTest(TAG, "token saved and token received from google diffrent");
                            mAccountPrefs.googleToken().put(newToken);
                            // Clearing the backend token before registering means a failed
                            // registration leaves it empty, so the next run takes the re-register
                            // branch again.
                            mAccountPrefs.bsToken().remove();
                            mAccountPrefs.bsState().remove();
                            registerUserWithCloud(ctx, email);
                        }
                        else
                        {
                            Utils.logForTest(TAG, "token from google is empty");
                        }
                    }
                }
                else
                {
                    // new user registration!
                    Utils.logForTest(TAG, "new user registration");
                    mAccountPrefs.bsState().remove();
                    mAccountPrefs.bsToken().remove();
                    mAccountPrefs.googleToken().put(newToken);
                    registerUserWithCloud(ctx, email);
                }
            }
            catch (IOException e)
            {
                // A network failure leaves all preferences untouched, so the next run repeats the
                // same comparison.
                e.printStackTrace();
            }
            catch (GoogleAuthException e) {
                // Auth and security failures wipe the tokens so the next run goes down the
                // new-registration path; an IllegalArgumentException leaves them as they are.
                Utils.logForTest(TAG, "auth failed, removing token");
                removeTokens();
                e.printStackTrace();
            }
            catch (SecurityException se)
            {
                se.printStackTrace();
                removeTokens();
                Utils.logForTest(TAG, "Security Exception");
            }
            catch (IllegalArgumentException ne)
            {
                ne.printStackTrace();
                Utils.logForTest(TAG, "Illegal Argument Exception");
            }
        }
    }

    /**
     * Clears the Google token, backend token and state but keeps the stored email.
     */
    private void removeTokens()
    {
        mAccountPrefs.googleToken().remove();
        mAccountPrefs.bsState().remove();
        mAccountPrefs.bsToken().remove();
        Utils.logForTest(TAG, "token removed");
    }


    /** This method registers the given user to cloud
     *
     * @param ctx to build the request and the api handler
     * @param email email to register in the cloud.
     */
    protected void registerUserWithCloud(Context ctx, String email) {
        // The client's credential is bound to the same email being registered.
        BluestacksAccountsApi bluestacksAccountsApi = getAccountsApiHandler(ctx, email);

        try {
            // The access token is the Google token the caller has just stored; the app version
            // "7004" matches the header set in getAccountsApiHandler.
            AccountEndpointRegisterRequest request = new AccountEndpointRegisterRequest()
                    .setEmail(email)
                    .setServiceName("default")
                    .setAccessToken(mAccountPrefs.googleToken().get())
                    .setGuid(Utils.getGuid(ctx))
                    .setAppVersion("7004")
                    .setIsOts(false)
                    .setLocale(ctx.getResources().getConfiguration().locale.toString())
                    .setOem(Utils.getOEM(ctx))
                    .setProdVersion(Utils.getProdVersion(ctx));

            BluestacksAccountsApi.RegisterUser2 registerUser = bluestacksAccountsApi.registerUser2(request);
            // execute blocks and throws IOException on HTTP or transport errors, which is caught
            // below with no preference changes beyond what the caller already cleared.
            AccountEndpointRegisterResponse response = registerUser.execute();

            if (response == null) {
                // this means something is wrong in data from cloud, ignore!
                Utils.logForTest(TAG, "response is null ");
            } else
            {
                Utils.logForTest(TAG, "response = " + response.toString());
                // Token, state and email are saved only on success, but the popup check is
                // rescheduled for any non-null response, successful or not.
                if(response.getSuccess())
                {
                    mAccountPrefs.bsState().put(response.getState());
                    mAccountPrefs.bsToken().put(response.getToken());
                    mAccountPrefs.email().put(email);
                    //send subscribe status to windows(gm)
                    JSONObject sub_info = new JSONObject();
                    try {
                        // The payload carries the same token, email and state just saved to
                        // preferences.
                        sub_info.put("token", response.getToken());
                        sub_info.put("email", email);
                        sub_info.put("state", response.getState());
                        sendUserInfoToWindows(ctx, sub_info);
                    }
                    catch (JSONException e){
                        e.printStackTrace();
                    }
                    Utils.logForTest(TAG, "response token and state saved");

                    // On successful registration, the popup URL, maybe wrong at this point, so delete it!
                    mAccountPrefs.paywallUrl().remove();
                    mAccountPrefs.appPopupJson().remove();
                    mAccountPrefs.showPopup().remove();
                    Utils.logForTest(TAG, "removed previous popup state on register of new account");
                }

                // refresh the time for first popup
                BootReceiverMyAccount.scheduleCheckingInterstitialPopup(getApplicationContext());
            }
        }
        catch (IOException ie)
        {
            ie.printStackTrace();
        }
    }

    private void sendUserInfoToWindows(Context context, JSONObject value) {
        // Host and port come from a system property, with a default when it is unset; an empty
        // value skips the post.
        String address = SystemPropertiesProxy.get(context, "bst.windowsFrontend.addr", "10.0.2.2:2871");
        if (Strings.isNullOrEmpty(address)) {
            Log.e(TAG, "game manager addr not found, not sending status to windows");
            return;
        }
        String connection_url = "http://" + address + "/setUserInfo";
        try {
            JSONObject json_param = new JSONObject();
            // The user info is nested as one JSON string field, then form-encoded by
            // Utils.getPostDataString into the POST body.
            json_param.put("user_info", String.valueOf(value));

            URL url = new URL(connection_url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Read timeout of 5000 ms; the connect timeout comes from Utils.
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(Utils.CONNECTION_TIME_OUT);
            conn.setRequestMethod("POST");

            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(Utils.getPostDataString(json_param));
            writer.flush();
            // Closing the writer also closes the underlying stream, so the later os.close has
            // nothing left to do.
            writer.close();
            os.close();

            // getResponseCode waits for the reply; the code is only logged, not acted on.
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
            // The catch-all keeps any failure here from escaping into registerUserWithCloud, whose
            // preferences have already been saved by this point.
            Log.i(TAG, "Exception in senduserinfotowindows");
            e.printStackTrace();
        }
    }

    /**
     * This method builds the http connector object to talk to cloud
     *
     * @param ctx
     *            to get the google credentials and the request headers
     * @param email
     *            to use for creating the connection request
     *
     * @return returns the bluestacks account handler to be used by the caller
     */
    public BluestacksAccountsApi getAccountsApiHandler(Context ctx,
                                                       String email) {

        // credential is for the given email only!

        GoogleAccountCredential credential = GoogleAccountCredential
                .usingAudience(ctx, AUDIENCE);
        // The credential supplies the Authorization header for each request made by the built
        // client.
        credential.setSelectedAccountName(email);

        BluestacksAccountsApi.Builder builder = new BluestacksAccountsApi.Builder(HTTP_TRANSPORT, JSON_FACTORY, credential);
        builder.setRootUrl(ROOT_URL);
        builder.setApplicationName(ctx.getPackageName());

        // gzip content only over https
        final boolean enableGZip = builder.getRootUrl().startsWith("https:");
        builder.setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
            @Override
            public void initialize(AbstractGoogleClientRequest<?> request) throws IOException {


                if (!enableGZip) {
                    request.setDisableGZipContent(true);
                }

                // A fresh header set is built for each request, so GUID, MAC address, OEM and
                // product version are read again every call.
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.put(X_BS_GUID, Utils.getGuid(ctx));
                requestHeaders.put(X_BS_MAC_ADDRESS, Utils.getMacAdress(ctx));
                requestHeaders.put(X_BS_OEM, Utils.getOEM(ctx));
                requestHeaders.put(X_BS_PRODUCT_VERSION, Utils.getProdVersion(ctx));
                requestHeaders.put(X_BS_APPE_VERSION, "7004");
                request.setRequestHeaders(requestHeaders);
            }
        });

        // Each call builds a new client; nothing is cached between registrations.
        return builder.build();
    }
}
