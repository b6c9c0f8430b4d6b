/*
 * Holds the C2D_MESSAGE permission name, scoped to this package.
 */
package com.brirefen.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.brirefen.android.permission.C2D_MESSAGE";
  }
}
