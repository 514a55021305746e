package com.solmera.facebook;

public final class R {
    private R() {}
}
