package com.fenvitor.playerlibrary.model;

/**
 * A photo gallery of the station.
 */
public class PhotoGallery {
}
