/*
 * Stand-in for the Facebook SDK (login and share), which needs the Facebook app or servers.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
