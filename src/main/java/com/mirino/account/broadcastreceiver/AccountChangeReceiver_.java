/*
 * Final subclass of AccountChangeReceiver that adds no members or behavior.
 */
package com.mirino.account.broadcastreceiver;

public final class AccountChangeReceiver_
    extends AccountChangeReceiver
{


}
