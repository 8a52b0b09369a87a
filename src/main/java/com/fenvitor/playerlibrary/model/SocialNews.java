package com.fenvitor.playerlibrary.model;

/**
 * A news item of the station's social networks.
 */
public class SocialNews {
}
