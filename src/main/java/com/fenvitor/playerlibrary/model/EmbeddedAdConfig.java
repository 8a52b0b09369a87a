package com.fenvitor.playerlibrary.model;

/**
 * An ad played inside the player (VAST family).
 */
public class EmbeddedAdConfig extends TriggeredAdConfig {
}
