package com.fenvitor.playerlibrary.model;

/**
 * A group of the station's social accounts.
 */
public class SocialGroup {
}
