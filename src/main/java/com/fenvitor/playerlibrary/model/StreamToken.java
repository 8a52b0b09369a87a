package com.fenvitor.playerlibrary.model;

/**
 * An access token for a stream.
 */
public class StreamToken {
}
