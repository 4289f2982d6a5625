package com.crashlytics.android;

/** Plain stand-in for the Crashlytics crash-reporting kit, which can't be had here: it reports nothing. */
public class Crashlytics {
}
