package com.bravotec.android_websockets;

/**
 * Permission name constants; holds the same C2D_MESSAGE value as com.brirefen.android.Manifest.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.brirefen.android.permission.C2D_MESSAGE";
  }
}
