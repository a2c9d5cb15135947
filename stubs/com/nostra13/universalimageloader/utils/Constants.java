/*
 * Stand-in for com.nostra13.universalimageloader.utils.Constants: not the real library. The published
 * Universal Image Loader 1.9.5 has no such class (the app expects a modified UIL), so this holds only the two
 * fields the app's callers assign.
 */
package com.nostra13.universalimageloader.utils;

/** Credentials the app stores for the image loader before an upload. */
public final class Constants {

    public static String CREDENTIAL_USERNAME;
    public static String CREDENTIAL_PASSWORD;

    private Constants() {
    }
}
