/*
 * Holds the name string of the app's custom permission for push messages.
 */
package com.altator.zhice;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.altator.zhice.permission.JPUSH_MESSAGE";
  }
}
