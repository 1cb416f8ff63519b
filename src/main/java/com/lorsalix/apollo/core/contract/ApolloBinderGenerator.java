package com.lorsalix.apollo.core.contract;

import com.lorsalix.apollo.core.entity.Event;

/**
 * Builds the binder of an object (its receiver subscriptions) and broadcasts events to other
 * processes.
 */
public interface ApolloBinderGenerator {
    ApolloBinder generate(Object bindObject);

    void broadcastEvent(Event event);
}
