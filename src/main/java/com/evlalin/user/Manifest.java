package com.evlalin.user;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission name is a fixed prefix followed by this app's package name.
     */
    public static final String user = "getui.permission.GetuiService."
        + "com.evlalin.user";
  }
}
