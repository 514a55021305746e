package com.solmera.google_pay;

public final class R {
    private R(){}
}
