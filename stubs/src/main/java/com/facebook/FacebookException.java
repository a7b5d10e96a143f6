// Stand-in for Facebook's SDK (not served here): the error a dialog reports.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
