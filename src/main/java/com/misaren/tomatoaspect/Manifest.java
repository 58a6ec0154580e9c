package com.misaren.tomatoaspect;

/**
 * Holds the app's custom permission names as string constants.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission required by push service to receive remote messages.
     */
    public static final String MIPUSH_RECEIVE = "com.misaren.tomatoaspect.permission.MIPUSH_RECEIVE";
  }
}
