/*
 * Process-wide event bus. Each register call creates a new PublishSubject and stores it in a list
 * under its key. post pushes the content to every subject under that key. unregister removes one
 * subject and drops the key once its list is empty.
 */
package com.chen.common.bus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 使用RxJava实现的"事件"总线
 */
public class RxBus {
    private ConcurrentHashMap<Object, List<Subject>> subscriptionsMap = new ConcurrentHashMap<>();
    private static RxBus instance;

    private RxBus() {
    }

    /**
     * Creates the single instance lazily; synchronized so that concurrent first calls share one
     * instance.
     */
    public static synchronized RxBus getInstance() {
        if (instance == null) {
            instance = new RxBus();
        }
        return instance;
    }

    /**
     * 以type为key存入Map中
     */
    public <T> Observable<T> register(Object type) {
        List<Subject> subjectList = subscriptionsMap.get(type);
        if (subjectList == null) {
            subjectList = new ArrayList<>();
            subscriptionsMap.put(type, subjectList);
        }
        // A new subject is made per call, so two registrations under the same key each receive
        // every post.
        PublishSubject<T> subject = PublishSubject.create();
        subjectList.add(subject);
        return subject;
    }

    /**
     * 在Map中取消注册
     */
    public void unregister(Object type, Observable observable) {
        List<Subject> subjects = subscriptionsMap.get(type);
        if (subjects != null) {
            // Removes by reference; if the observable is not in the list, the list is unchanged.
            subjects.remove(observable);
            if (isEmpty(subjects)) {
                subscriptionsMap.remove(type);
            }
        }
    }

    /**
     * 根据type调用对应的Subject，通知Observable执行onNext()方法
     */
    public void post(Object type, Object content) {
        List<Subject> subjects = subscriptionsMap.get(type);
        // A post for a key with no registrations does nothing.
        if (!isEmpty(subjects)) {
            for (Subject subject : subjects) {
                subject.onNext(content);
            }
        }
    }

    private static boolean isEmpty(Collection<Subject> collection) {
        return collection == null || collection.isEmpty();
    }
}
