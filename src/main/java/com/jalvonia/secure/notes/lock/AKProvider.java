/*
 * Passes non-empty byte data to a native routine from the "native-lib" library, together with the
 * app's package name as UTF-8 bytes and the lengths of both arrays. It then decodes the returned
 * bytes as UTF-8; null or empty input returns null without calling native code.
 */
package com.jalvonia.secure.notes.lock;

import com.jalvonia.secure.notes.pages.AppCustom;

import java.nio.charset.StandardCharsets;

public class AKProvider {
    static {
        System.loadLibrary("native-lib");
    }

    public native byte[] nD(int packageNameLenght, byte[] packageName, int dataLength, byte[] data);

    public static String transform(byte[] data) {

        if (data == null || data.length == 0) {
            return null;
        }

        byte[] result = new AKProvider().nD(
                AppCustom.getAppContext().getPackageName().getBytes(StandardCharsets.UTF_8).length,
                AppCustom.getAppContext().getPackageName().getBytes(StandardCharsets.UTF_8),
                data.length, data);

        return new String(result, StandardCharsets.UTF_8);
    }
}
