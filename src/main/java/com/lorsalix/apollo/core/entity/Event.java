package com.lorsalix.apollo.core.entity;

import java.io.Serializable;

/**
 * One emitted event: its tag, its payload and whether it is kept for receivers bound later.
 */
public class Event implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String tag;
    private final Object data;
    private final boolean sticky;

    public Event(String tag, Object data, boolean sticky) {
        this.tag = tag;
        this.data = data;
        this.sticky = sticky;
    }

    public String getTag() {
        return tag;
    }

    public Object getData() {
        return data;
    }

    public boolean isSticky() {
        return sticky;
    }
}
