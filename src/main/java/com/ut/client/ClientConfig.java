/*
 * Holds fixed build metadata for the client as compile-time constants, readable without creating
 * an instance.
 */
package com.ut.client;

public final class ClientConfig {
  public static final String APPLICATION_ID = "com.ut.client";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "1.0.0";
  public static final boolean DEBUG = false;
}
