/*
 * Generated subclass that the platform must instantiate. It injects the preferences before
 * ShowWebView's onCreate runs, sends the view-changing methods to the main thread and runs the
 * network methods on a background executor.
 */
package com.mirino.account.services;

import android.content.Context;

import com.mirino.account.prefs.AccountPrefs_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class ShowWebView_
    extends ShowWebView
{


    /**
     * Returns a builder whose intents target this generated class.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    private void init_() {
        mAccountPrefs = new AccountPrefs_(this);
    }

    @Override
    public void onCreate() {
        // Preferences must exist before super.onCreate reads the paywall URL, hence init_ first.
        init_();
        super.onCreate();
    }

    @Override
    public void showView() {
        // Posts the real showView to the main thread with no delay, so it is safe to call from the
        // JavaScript bridge thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ShowWebView_.super.showView();
            }

        }
        , 0L);
    }

    @Override
    public void hideView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ShowWebView_.super.hideView();
            }

        }
        , 0L);
    }

    @Override
    public void domLoaded2() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ShowWebView_.super.domLoaded2();
            }

        }
        , 0L);
    }

    @Override
    public void onLogoutClicked(final Context context, final String path) {
        // Runs the HTTP call off the main thread. Any throwable is passed to the default
        // uncaught-exception handler rather than lost.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ShowWebView_.super.onLogoutClicked(context, path);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void sendIsPremiumStatusToWindows(final Context context, final boolean value) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ShowWebView_.super.sendIsPremiumStatusToWindows(context, value);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds intents that start this generated service.
     */
    public static class IntentBuilder_
        extends ServiceIntentBuilder<ShowWebView_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, ShowWebView_.class);
        }

    }

}
