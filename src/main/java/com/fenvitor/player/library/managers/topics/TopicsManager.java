package com.fenvitor.player.library.managers.topics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

/**
 * The push topics the user follows: channel ids (followed channels) and station ids (station
 * notifications). Kept in preferences; each topic has a subject holding whether it is followed.
 */
public class TopicsManager {

    private static final String PREFS = "topics";
    private static final String KEY_TOPICS = "subscribed_topics";

    private static TopicsManager instance;
    private final SharedPreferences preferences;
    private final Set<String> topics;
    private final Map<String, BehaviorSubject<Boolean>> topicSubjects = new HashMap<>();
    private final BehaviorSubject<List<String>> subscribedTopics;

    private TopicsManager(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        topics = new HashSet<>(preferences.getStringSet(KEY_TOPICS, new HashSet<String>()));
        subscribedTopics = BehaviorSubject.create(new ArrayList<>(topics));
    }

    public static void initialize(Context context) {
        instance = new TopicsManager(context);
    }

    public static TopicsManager getInstance() {
        return instance;
    }

    /**
     * Holds true while the topic is followed; created on first use.
     */
    public synchronized BehaviorSubject<Boolean> getTopicSubject(String topic) {
        BehaviorSubject<Boolean> subject = topicSubjects.get(topic);
        if (subject == null) {
            subject = BehaviorSubject.create(topics.contains(topic));
            topicSubjects.put(topic, subject);
        }
        return subject;
    }

    /**
     * The followed topics now and after each change.
     */
    public Observable<List<String>> getSubscribedTopics() {
        return subscribedTopics;
    }

    /**
     * @param callback told the topic's new state; may be null
     */
    public void subscribe(String topic, Action1<Boolean> callback) {
        setSubscribed(topic, true, callback);
    }

    public void unsubscribe(String topic, Action1<Boolean> callback) {
        setSubscribed(topic, false, callback);
    }

    private synchronized void setSubscribed(String topic, boolean subscribed, Action1<Boolean> callback) {
        if (subscribed) {
            topics.add(topic);
        } else {
            topics.remove(topic);
        }
        preferences.edit().putStringSet(KEY_TOPICS, new HashSet<>(topics)).apply();
        getTopicSubject(topic).onNext(subscribed);
        subscribedTopics.onNext(new ArrayList<>(topics));
        if (callback != null) {
            callback.call(subscribed);
        }
    }
}
