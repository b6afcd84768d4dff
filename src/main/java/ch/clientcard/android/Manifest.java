/*
 * Holds custom permission names, scoped to the application id, as string constants.
 */
package ch.clientcard.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="ch.clientcard.miralin.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="ch.clientcard.miralin.permission.MAPS_RECEIVE";
  }
}
