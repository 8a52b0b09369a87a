package com.fenvitor.playerlibrary.model;

/**
 * A comment posted on a chat topic.
 */
public class ChatComment {
}
