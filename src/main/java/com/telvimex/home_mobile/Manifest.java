/*
 * Exposes the package's C2D_MESSAGE permission name as a constant for code that checks or requests
 * it.
 */
package com.telvimex.home_mobile;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.telvimex.home_mobile.permission.C2D_MESSAGE";
  }

}
