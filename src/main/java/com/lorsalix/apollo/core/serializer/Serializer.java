package com.lorsalix.apollo.core.serializer;

import com.lorsalix.apollo.core.entity.Event;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Turns an event into the bytes an IPC broadcast carries (Java serialization; the payload must be
 * Serializable).
 */
public class Serializer {

    public byte[] serialize(Event event) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(event);
        } catch (IOException e) {
            throw new IllegalArgumentException("Apollo: event \"" + event.getTag() + "\" is not serializable", e);
        }
        return bytes.toByteArray();
    }
}
