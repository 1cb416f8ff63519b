package com.lorsalix.apollo.core.entity;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The schedulers receivers are subscribed on (IO) and called on (MAIN, the one given to Apollo.init).
 */
public class SchedulerProvider {
    public enum Tag {
        IO, MAIN
    }

    private final Scheduler mainScheduler;

    public SchedulerProvider(Scheduler mainScheduler) {
        this.mainScheduler = mainScheduler;
    }

    public Scheduler get(Tag tag) {
        switch (tag) {
            case IO:
                return Schedulers.io();
            case MAIN:
            default:
                return mainScheduler;
        }
    }
}
