package com.fenvitor.playerlibrary.model;

/**
 * The station's chat topic of the day.
 */
public class ChatTopic {
}
