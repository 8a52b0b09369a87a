package com.fenvitor.playerlibrary.model;

/**
 * A DFP VAST ad; the ad unit is the VAST tag URL.
 */
public class DFPVastConfig extends EmbeddedAdConfig {
}
