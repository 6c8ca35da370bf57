/*
 * Holds this application's C2D message permission name as a constant.
 */
package com.jalberix.wialon_client;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.jalberix.wialon_local_1504.permission.C2D_MESSAGE";
  }
}
