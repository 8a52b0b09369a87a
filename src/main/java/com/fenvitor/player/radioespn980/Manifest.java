package com.fenvitor.player.radioespn980;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission name built on the application id for C2D messages.
     */
    public static final String C2D_MESSAGE = "com.fenvitor.player.bbnourvoice.permission.C2D_MESSAGE";
  }
}
