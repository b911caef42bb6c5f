/*
 * Holds the app's custom permission name as a constant.
 */
package com.galnero;

public final class Manifest {
  public static final class permission {
    public static final String galnero = "getui.permission.GetuiService.com.galnero";
  }
}
