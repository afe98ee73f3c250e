/*
 * Exposes a native library's TWAIN scanning functions as static methods; a static initializer
 * loads the library once and records whether that worked, which isInstalled reports so callers can
 * check before calling any native method.
 */
package jalnebex;

import java.util.ArrayList;

public class JalneBex {
    private static boolean libraryLoaded;

    static {
        try {
            System.loadLibrary("jalnebex");
            libraryLoaded = true;
        }
        catch (UnsatisfiedLinkError ule) {
            libraryLoaded = false;
            ule.printStackTrace();
        }
    }

    public static native String getDefaultSource();

    public static native ArrayList getTwainSources();

    public static native java.lang.String getImageFrom(String applicationName, String TwainSource);

    public static native void setImageQuality(int quality);

    public static native int getImageQuality();

    public static native int getErrorCode();

    public static boolean isInstalled() {
        return libraryLoaded;
    }
}
