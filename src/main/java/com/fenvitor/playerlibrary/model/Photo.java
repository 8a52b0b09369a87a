package com.fenvitor.playerlibrary.model;

/**
 * One photo (of a gallery or a post's album).
 */
public class Photo {
}
