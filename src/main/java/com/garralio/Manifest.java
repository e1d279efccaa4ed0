/*
 * Holds the name of this app's own MIPUSH_RECEIVE permission as a string constant.
 */
package com.garralio;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE="com.garralio.permission.MIPUSH_RECEIVE";
  }
}
