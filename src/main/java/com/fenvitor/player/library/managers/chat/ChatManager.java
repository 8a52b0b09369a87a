package com.fenvitor.player.library.managers.chat;

import com.fenvitor.playerlibrary.model.ChatComment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the chat comments that arrive by push, per chat topic, in arrival order.
 */
public class ChatManager {
    private static final Map<String, List<ChatComment>> topicComments = new HashMap<>();

    /**
     * Called from the push service's thread.
     */
    public static synchronized void addChatComment(String topicId, ChatComment comment) {
        List<ChatComment> comments = topicComments.get(topicId);
        if (comments == null) {
            comments = new ArrayList<>();
            topicComments.put(topicId, comments);
        }
        comments.add(comment);
    }
}
