package com.misaren.tomatoaspect.utils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus: post an event, and every subscriber registered for its class receives it.
 */
public class RxBus {

    private static final Subject<Object> mBus = PublishSubject.create().toSerialized();

    public static void post(Object event) {
        mBus.onNext(event);
    }

    public static <T> Observable<T> register(Class<T> eventType) {
        return mBus.ofType(eventType);
    }
}
