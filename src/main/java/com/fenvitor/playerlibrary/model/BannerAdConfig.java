package com.fenvitor.playerlibrary.model;

/**
 * A banner ad.
 */
public class BannerAdConfig extends LayoutAdConfig {
}
