package com.dralanix.uniwebview.internal.obfuscated;

/**
 * The name of the game object that a web view reports to.
 */
public final class p0 {
    private final String name;

    public p0(String _name) {
        this.name = _name;
    }

    public final String getName() {
        return this.name;
    }
}
