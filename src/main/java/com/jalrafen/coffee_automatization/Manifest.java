/*
 * Holds two permission names, each prefixed with the application package, as constants for code
 * that declares or checks them.
 */
package com.jalrafen.coffee_automatization;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.jalrafen.pirogeriagata.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.jalrafen.pirogeriagata.permission.MAPS_RECEIVE";
  }
}
