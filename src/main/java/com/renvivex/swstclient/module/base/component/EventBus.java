/*
 * Process-wide lazy singleton with two separate event streams: a serialized PublishSubject fed by
 * post, postDelayed and postSticky, and a serialized PublishProcessor fed only by postBuffered.
 * The static flowable and observable methods narrow one stream to an Action type, keep the listed
 * action strings and deliver on the Android main thread. Neither stream keeps past events;
 * postSticky also stores the latest event of each class, which observeSticky replays to a new
 * subscriber.
 */
package com.renvivex.swstclient.module.base.component;

import com.renvivex.swstclient.module.base.component.action.Action;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class EventBus {
    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance.
     */
    private static volatile EventBus instance;

    /**
     * toSerialized makes concurrent onNext calls safe; subscribers receive only events sent after
     * they subscribe.
     */
    private final Subject eventSubject = PublishSubject.create().toSerialized();

    /**
     * Kept apart from eventSubject, so postBuffered events reach only flowable and
     * subscribeSticky, and the other post methods never reach them.
     */
    private final FlowableProcessor stickyProcessor = PublishProcessor.create().toSerialized();

    /**
     * Keyed by the event's exact runtime class: a second postSticky of the same class replaces the
     * first, and a lookup by a supertype finds nothing.
     */
    private final Map<Class<?>, Object> stickyEventMap = new ConcurrentHashMap<Class<?>, Object>();

    /**
     * Pending postDelayed timers, keyed by the event object so that unsubscribe can cancel them;
     * an equal event posted later overwrites the entry.
     */
    private final Map<Object, Disposable> subscriptionMap = new HashMap<>();

    private EventBus() {}

    /**
     * ofType also keeps subclasses of tClass. observeOn with delayError false and a buffer of 512
     * lets an error overtake queued items and holds up to 512 items for the main thread.
     */
    public static <T extends Action> Flowable<T> flowable(Class<T> tClass, String... actions) {
        return EventBus.getInstance()
                .processorFlowable(tClass)
                .filter(new ActionFilter(actions))
                .observeOn(AndroidSchedulers.mainThread(), false, 512);
    }

    /**
     * Same chain on the subject; Observable has no backpressure, so the main-thread queue has no
     * fixed bound.
     */
    public static <T extends Action> Observable<T> observable(Class<T> tClass, String... actions) {
        return EventBus.getInstance()
                .observableOf(tClass)
                .filter(new ActionFilter(actions))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Another name for observable, with identical behavior.
     */
    public static <T extends Action> Observable<T> observe(Class<T> tClass, String... actions) {
        return observable(tClass, actions);
    }

    /**
     * Another name for paramsConsumer.
     */
    public static <E extends Action> Consumer<E> wrapConsumer(Consumer action) {
        return paramsConsumer(action);
    }

    /**
     * Wraps a raw Consumer as a typed one that forwards each event unchanged, so any type mismatch
     * shows up only when the inner consumer runs.
     */
    public static <E extends Action> Consumer<E> paramsConsumer(Consumer action) {
        return new Consumer<E>() {
            @Override
            public void accept(E t) throws Exception {
                action.accept(t);
            }
        };
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from building two buses.
     */
    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    /**
     * No scheduler is applied, so the handler runs on a thread that is posting. The caller owns
     * the returned Disposable.
     */
    public <T> Disposable subscribe(Class<T> eventType, Predicate<T> filter,
                                    Consumer<T> eventHandler) {
        Disposable subscription = observableOf(eventType).filter(filter).subscribe(eventHandler);

        return subscription;
    }

    /**
     * Reads the processor stream, so it sees only postBuffered events and none of the stored
     * sticky ones.
     */
    public <T> Disposable subscribeSticky(Class<T> eventType,
                                          Predicate<T> filter, Consumer<T> eventHandler) {
        Disposable subscription = processorFlowable(eventType).filter(filter)
                .subscribe(eventHandler);

        return subscription;
    }

    public <T> Observable<T> observableOf(Class<T> eventType) {
        return eventSubject.ofType(eventType);
    }

    public <T> Flowable<T> processorFlowable(Class<T> eventType) {
        return stickyProcessor.ofType(eventType);
    }

    /**
     * With no observers the event is dropped, and a later subscriber never sees it.
     */
    public void post(Object event) {
        if (eventSubject.hasObservers()) {
            eventSubject.onNext(event);
        }
    }

    /**
     * Observers are checked now, not when the delay ends. For example, postDelayed(e, 300) emits e
     * about 300 ms later on an RxJava computation thread, even if every observer has left by then.
     */
    public void postDelayed(final Object event, long delay) {
        if (eventSubject.hasObservers()) {
            Disposable subscription = Observable.just(event)
                    .delay(delay, TimeUnit.MILLISECONDS).doOnNext(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) {
                            eventSubject.onNext(event);
                        }
                    }).subscribe();

            subscriptionMap.put(event, subscription);
        }
    }

    /**
     * The event is stored even when post drops it for lack of observers, so a later observeSticky
     * can still replay it.
     */
    public void postSticky(final Object event) {
        synchronized (stickyEventMap) {
            stickyEventMap.put(event.getClass(), event);
        }
        post(event);
    }

    /**
     * Feeds only the processor stream, and only while it has subscribers; otherwise the event is
     * lost.
     */
    public void postBuffered(Object event) {
        if (stickyProcessor.hasSubscribers()) {
            stickyProcessor.onNext(event);
        }
    }

    /**
     * Cancels a pending postDelayed timer for this event; does nothing when none was stored for
     * it.
     */
    public void unsubscribe(Object sender) {
        if (subscriptionMap.containsKey(sender)) {
            Disposable subscription = subscriptionMap.get(sender);
            subscription.dispose();
            subscriptionMap.remove(sender);
        }
    }

    /**
     * The stored event is read under the lock when this method is called, not when the stream is
     * subscribed. The replay is emitted on the subscribing thread, without main-thread scheduling,
     * and is merged with live events.
     */
    public <T> Observable<T> observeSticky(final Class<T> eventType) {
        synchronized (stickyEventMap) {
            Observable<T> observable = eventSubject.ofType(eventType);
            final Object event = stickyEventMap.get(eventType);

            if (event != null) {
                return observable.mergeWith(Observable.create(emitter -> emitCast(eventType, event, emitter)));
            } else {
                return observable;
            }
        }
    }

    /**
     * The stored object was keyed by its own class, so casting it to the class it was found under
     * always succeeds.
     */
    private static <T> void emitCast(Class<T> eventType, Object event, ObservableEmitter<T> emitter)
            throws Exception {
        emitter.onNext(eventType.cast(event));
    }

    /**
     * Removes only the stored events; live subscriptions and pending timers are untouched.
     */
    public void clearSticky() {
        synchronized (stickyEventMap) {
            stickyEventMap.clear();
        }
    }

    /**
     * Returns null when nothing is stored, since Class.cast passes null through.
     */
    public <T> T getSticky(Class<T> eventType) {
        synchronized (stickyEventMap) {
            return eventType.cast(stickyEventMap.get(eventType));
        }
    }

    /**
     * Removes and returns the stored event, or null if there was none; live observers are
     * unaffected.
     */
    public <T> T removeSticky(Class<T> eventType) {
        synchronized (stickyEventMap) {
            return eventType.cast(stickyEventMap.remove(eventType));
        }
    }
}
