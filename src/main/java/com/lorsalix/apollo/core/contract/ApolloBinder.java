package com.lorsalix.apollo.core.contract;

/**
 * What Apollo.bind returns: the receivers of one bound object, released together by unbind.
 */
public interface ApolloBinder {
    /**
     * Stops delivery to the bound object's receivers.
     */
    void unbind();
}
