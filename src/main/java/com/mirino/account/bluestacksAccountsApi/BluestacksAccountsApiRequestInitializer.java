package com.mirino.account.bluestacksAccountsApi;

import com.google.api.client.googleapis.services.json.CommonGoogleJsonClientRequestInitializer;

/**
 * BluestacksAccountsApi request initializer, handed to the client as its
 * GoogleClientRequestInitializer.
 */
public class BluestacksAccountsApiRequestInitializer extends CommonGoogleJsonClientRequestInitializer {
}
