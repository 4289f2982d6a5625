/*
 * Reacts to one broadcast action, read from a string resource, by starting the
 * RegisterUserToEndpoint_ service, but only when the system property bst.config.vmid reads 0.
 * registerUser is static so other receivers can start the same registration, and it raises a
 * shared static flag before starting the service.
 */
package com.mirino.account.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirino.account.R;
import com.mirino.account.services.RegisterUserToEndpoint_;
import com.mirino.account.utils.Utils;
import com.mirino.api.SystemPropertiesProxy;

import org.androidannotations.annotations.EReceiver;

@EReceiver
public class AccountChangeReceiver extends BroadcastReceiver {

    public static final String TAG = "com.uncube.account" + AccountChangeReceiver.class.getName();

    /**
     * Static, so one value is shared across the process; registerUser sets it before the service
     * is started.
     */
    public static boolean REGISTER_USER_IN_PROGRESS = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.logForTest(TAG, "onHandleIntent() called with: intent = [" + intent + "]");
        String action = intent.getAction();
        // Only the action named by the string resource goes on; any other action returns before
        // the property is read.
        if (!action.equals(context.getResources().getString(R.string.account_change_receiver_action))) {
            Utils.logForTest(TAG, "action is not same as intended, returning");
            return;
        }

        // A missing property yields the default 0, which takes the registration branch.
        int vmId = SystemPropertiesProxy.getInt(context, "bst.config.vmid", 0);
        Utils.logForTest(TAG, "vmId: " + vmId);
        if (vmId == 0) {
            registerUser(context, intent);
        } else {
            Utils.logForTest(TAG, "registerUser not called since vmid is " + vmId);
        }
    }

    public static void registerUser(Context context, Intent intent) {
        Utils.logForTest(TAG, "registerUser");
        REGISTER_USER_IN_PROGRESS = true;
        Intent registerUserToEndpointService = new Intent(context, RegisterUserToEndpoint_.class);
        context.startService(registerUserToEndpointService);
    }
}
