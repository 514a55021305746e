/*
 * Stand-in for the Facebook SDK (login and share), which needs the Facebook app or servers.
 */
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
