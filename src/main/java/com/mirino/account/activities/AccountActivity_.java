/*
 * Wires the account screen's views, prefs and threads around AccountActivity. onCreate makes
 * onViewChangedNotifier_ the current notifier, registers this object with it and attaches the
 * prefs. The base onCreate then sets its layout through setContentView here, which fires the
 * notifier so that onViewChanged binds the progress bar, the static web view, the error panel and
 * its two buttons before the base code uses them. The base domLoaded2 is posted to the main
 * thread. The base logout and premium-status calls run on a background executor and return to the
 * caller at once.
 */
package com.mirino.account.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.mirino.account.R;
import com.mirino.account.prefs.AccountPrefs_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AccountActivity_
    extends AccountActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Prefs and the view listener are in place before the base onCreate, which sets the
        // layout and then uses the bound views and mAccountPrefs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the notifier that was current before, so later registrations do not go to this
        // screen's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_; called outside that window, this screen's views would never be
        // bound.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mAccountPrefs = new AccountPrefs_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The views exist only once the base call has inflated the layout, so the notify has to
        // come after it.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: a wrong T for the id fails with ClassCastException at the
        // caller's assignment, not here.
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.mWebProgressBar = hasViews.internalFindViewById(R.id.webProgressBar);
        // mWebView is static, so the last bound screen is the one reloadURL reaches.
        AccountActivity.mWebView = hasViews.internalFindViewById(R.id.buyWebView);
        this.relativeLayout = hasViews.internalFindViewById(R.id.relativeLayout);
        View view_tryAgainButton = hasViews.internalFindViewById(R.id.tryAgainButton);
        View view_closeMeButton = hasViews.internalFindViewById(R.id.closeMeButton);

        // Each button is optional: a layout without that id gives null here, and the button just
        // gets no listener.
        if (view_tryAgainButton!= null) {
            view_tryAgainButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AccountActivity_.this.tryAgain();
                }

            }
            );
        }
        if (view_closeMeButton!= null) {
            view_closeMeButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AccountActivity_.this.closeAccountsActivity();
                }

            }
            );
        }
    }

    @Override
    public void domLoaded2() {
        // The base method is posted to the main looper with zero delay, so a caller on any thread
        // returns at once and the view changes show only after the looper runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AccountActivity_.super.domLoaded2();
            }

        }
        , 0L);
    }

    @Override
    public void onLogoutClicked(final Context context, final String path) {
        // The base call runs on a background thread, so the frontend request never blocks the
        // caller, and no result or failure comes back to it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AccountActivity_.super.onLogoutClicked(context, path);
                } catch (Throwable e) {
                    // A failure goes to the default uncaught handler as if thrown on that thread,
                    // instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void sendIsPremiumStatusToWindows(final Context context, final boolean value) {
        // Same pattern as logout: off the caller's thread, with failures sent to the uncaught
        // handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AccountActivity_.super.sendIsPremiumStatusToWindows(context, value);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
