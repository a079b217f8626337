/*
 * Publishes arbitrary objects through one relay shared by the whole process and lets callers
 * subscribe by event class. Events are delivered on the Android main thread or on a scheduler the
 * caller picks. The enum's single constant owns the relay: send pushes into it, toObservable
 * filters it by type, and each register overload builds on toObservable and returns a Disposable
 * for unregister to end.
 */
package com.kw.rxbus;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public enum RxBus {
    INSTANCE;

    private Relay<Object> bus;

    RxBus() {
        // Serializing the relay lets send be called from several threads without overlapping
        // deliveries. A PublishRelay keeps nothing, so an object sent while no matching subscriber
        // exists is lost.
        bus = PublishRelay.create().toSerialized();
    }

    public static RxBus getInstance() {
        return RxBus.INSTANCE;
    }

    public boolean hasObservers() {
        return bus.hasObservers();
    }

    public void send(Object o) {
        bus.accept(o);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        // ofType keeps instances of the class and its subclasses, so registering Object.class
        // receives every sent object.
        return bus.ofType(eventType);
    }

    public <T> Disposable register(Class<T> eventT, Consumer<T> action) {
        return toObservable(eventT)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action);
    }

    /**
     * A relay never signals an error itself. onError receives what action throws, and after that
     * the subscription is disposed and gets no further events.
     */
    public <T> Disposable register(Class<T> eventT, Consumer<T> action, Consumer onError) {
        return toObservable(eventT)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, onError);
    }

    public <T> Disposable register(Class<T> eventT, Consumer<T> action, Consumer onError, Action onComplete) {
        return toObservable(eventT)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, onError, onComplete);
    }

    /**
     * onSubscribe receives the same Disposable that is returned here, before any event arrives.
     */
    public <T> Disposable register(Class<T> eventT, Consumer<T> action, Consumer onError, Action onComplete, Consumer onSubscribe) {
        return toObservable(eventT)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, onError, onComplete, onSubscribe);

    }

    public <T> Disposable register(Class<T> eventT, Scheduler scheduler, Consumer<T> action) {
        return toObservable(eventT)
                .observeOn(scheduler)
                .subscribe(action);
    }

    public <T> Disposable register(Class<T> eventT, Scheduler scheduler, Consumer<T> action, Consumer onError) {
        return toObservable(eventT)
                .observeOn(scheduler)
                .subscribe(action, onError);
    }

    public <T> Disposable register(Class<T> eventT, Scheduler scheduler, Consumer<T> action, Consumer onError, Action onComplete) {
        return toObservable(eventT)
                .observeOn(scheduler)
                .subscribe(action, onError, onComplete);
    }

    public <T> Disposable register(Class<T> eventT, Scheduler scheduler, Consumer<T> action, Consumer onError, Action onComplete, Consumer onSubscribe) {
        return toObservable(eventT)
                .observeOn(scheduler)
                .subscribe(action, onError, onComplete, onSubscribe);
    }

    public void unregister(Disposable disposable) {
        // A null or already disposed handle is ignored, so calling this twice is harmless.
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
