// Stand-in for Freshchat's MethodNotAllowedException (the Freshchat SDK can't be had here).
package com.freshchat.consumer.sdk.exception;

public class MethodNotAllowedException extends Exception {
    public MethodNotAllowedException(String message) {
        super(message);
    }
}
