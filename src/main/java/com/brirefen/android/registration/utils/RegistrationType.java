/*
 * Defines integer constants for the client-side, server-side and no-registration types.
 */
package com.brirefen.android.registration.utils;

public class RegistrationType
{
    private RegistrationType()
    {
    }

    public static final int CLIENT_SIDE = 1;

    public static final int SERVER_SIDE = 2;

    public static final int NONE = -1;
}
