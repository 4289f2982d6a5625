/*
 * Runs once, as the JUnit run starts. Getting a SunJSSE TLS context, initialising it with the
 * default keys, trust and random source, and making an engine sets up the JDK provider before any
 * test runs.
 */
package com.mirino.account;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import javax.net.ssl.SSLContext;

/**
 * Sets up the JDK's own TLS before Robolectric makes Conscrypt the first security provider: once
 * Conscrypt is first, the JDK's TLS fails to initialise (Conscrypt can't take one of its EC
 * curves), and the accounts stand-in can't serve https inside the app's JVM.
 */
public class SunJsseFirst extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(null, null, null);
        tls.createSSLEngine();
    }
}
