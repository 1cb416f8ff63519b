package com.lorsalix.apollo.core;

import com.lorsalix.apollo.core.contract.ApolloBinder;
import com.lorsalix.apollo.core.contract.ApolloBinderGenerator;
import com.lorsalix.apollo.core.entity.Event;
import com.lorsalix.apollo.core.entity.SchedulerProvider;
import com.lorsalix.apollo.core.serializer.Serializer;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.processors.UnicastProcessor;

/**
 * Tagged event bus. Objects bound with {@link #bind(Object)} get their {@code @Receive} methods
 * called (on the main scheduler) for the events {@link #emit} sends under their tags. A sticky
 * event is also kept, the latest one per tag, and reaches receivers bound after it was sent.
 */
public final class Apollo {
    private static FlowableProcessor<Event> BUS = PublishProcessor.<Event>create().toSerialized();
    private static final Map<String, Event> STICKY = new HashMap<>();

    private static ApolloBinderGenerator sGenerator;
    private static SchedulerProvider sSchedulerProvider;
    private static Object sContext;
    private static boolean sIpc;
    private static final Serializer SERIALIZER = new Serializer();

    private Apollo() {
    }

    /**
     * Once, at start-up. The bus starts empty: no receivers, no sticky events.
     *
     * @param generator     builds the binders, e.g. ApolloBinderGeneratorImpl.instance()
     * @param mainScheduler where receivers are called, e.g. AndroidSchedulers.mainThread()
     * @param context       the application context (used for IPC broadcasts)
     * @param ipc           also broadcast every emitted event to other processes
     */
    public static void init(ApolloBinderGenerator generator, Scheduler mainScheduler, Object context, boolean ipc) {
        sGenerator = generator;
        sSchedulerProvider = new SchedulerProvider(mainScheduler);
        sContext = context;
        sIpc = ipc;
        synchronized (STICKY) {
            STICKY.clear();
            BUS = PublishProcessor.<Event>create().toSerialized();
        }
    }

    public static ApolloBinder bind(Object o) {
        if (sGenerator == null) {
            throw new IllegalStateException("Apollo.init has not been called");
        }
        return sGenerator.generate(o);
    }

    public static void emit(String tag, Object data) {
        emit(tag, data, false);
    }

    public static void emit(String tag, Object data, boolean sticky) {
        Event event = new Event(tag, data, sticky);
        synchronized (STICKY) {
            if (sticky) {
                STICKY.put(tag, event);
            }
            BUS.onNext(event);
        }
        if (sIpc && sGenerator != null) {
            sGenerator.broadcastEvent(event);
        }
    }

    /**
     * The payloads sent under the tag from this call on, preceded by the tag's sticky payload if there
     * is one. Events are collected from the moment of the call, so none is lost while the receiver's
     * subscription is still on its way to the IO scheduler; cancelling the subscription stops it.
     */
    public static Flowable<Object> toFlowable(final String tag) {
        final Disposable[] upstream = new Disposable[1];
        final UnicastProcessor<Object> events = UnicastProcessor.create(16, () -> {
            if (upstream[0] != null) {
                upstream[0].dispose();
            }
        });
        synchronized (STICKY) {
            Event sticky = STICKY.get(tag);
            if (sticky != null) {
                events.onNext(sticky.getData());
            }
            upstream[0] = BUS.filter(event -> tag.equals(event.getTag()))
                    .subscribe(event -> events.onNext(event.getData()));
        }
        return events;
    }

    public static Object getContext() {
        return sContext;
    }

    public static Serializer getSerializer() {
        return SERIALIZER;
    }

    public static SchedulerProvider getSchedulerProvider() {
        return sSchedulerProvider;
    }
}
