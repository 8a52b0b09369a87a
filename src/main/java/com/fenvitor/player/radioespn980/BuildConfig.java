package com.fenvitor.player.radioespn980;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenvitor.player.bbnourvoice";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "store";
  public static final int VERSION_CODE = 402251;
  public static final String VERSION_NAME = "4.2.2";
}
