package com.norsaria.kulturegeek;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission name for receiving GCM messages; it must match the manifest declaration.
   */
  public static final class permission {
    /**
     * Permission required to receive GCM.
     */
    public static final String C2D_MESSAGE = "com.norsaria.kulturegeek.permission.C2D_MESSAGE";
  }
}
