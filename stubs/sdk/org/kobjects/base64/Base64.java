/*
 * Stand-in for org.kobjects.base64.Base64 (shipped inside ksoap2, which is not on Maven Central):
 * only the encoder the app calls, done by java.util.Base64.
 */
package org.kobjects.base64;

public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
