package com.fenvitor.player.library.managers;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * A bus of events of one type: what is posted goes to everyone observing at that moment.
 */
public class EventBus<T> {
    private final Subject<T, T> subject = new SerializedSubject<>(PublishSubject.<T>create());

    public void post(T event) {
        subject.onNext(event);
    }

    public Observable<T> observe() {
        return subject;
    }
}
