// Part of a small replacement for the twitpic4j library, which no package registry serves.
package com.harrison.lee.twitpic4j.exception;

/** TwitPic answered, but not with success; the message is the error TwitPic gave. */
public class TwitPicException extends Exception {
    private static final long serialVersionUID = 1L;

    public TwitPicException(String message) {
        super(message);
    }
}
