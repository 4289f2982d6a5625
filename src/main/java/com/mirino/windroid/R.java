package com.mirino.windroid;

public final class R {
}
