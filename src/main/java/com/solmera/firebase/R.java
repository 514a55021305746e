package com.solmera.firebase;

public final class R {
    private R(){}
}
