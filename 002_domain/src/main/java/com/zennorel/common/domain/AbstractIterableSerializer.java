package com.zennorel.common.domain;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Used to serialize AbstractIterable to a JSON, only the AbstractIterable items
 * are serialised. Fields inside the class are <b>not serialized</b>, for that
 * use {@link AbstractIterableWithFieldsSerializer}.
 */
public abstract class AbstractIterableSerializer<T> extends JsonSerializer<AbstractIterable<T>> {

    protected final Class<T> itemClass;

    protected final Class<? extends AbstractIterable<T>> itemsClass;

    /**
     * Constructor setting all mapping classes.
     *
     * @param itemClass
     * @param itemsClass
     */
    protected AbstractIterableSerializer(Class<T> itemClass, Class<? extends AbstractIterable<T>> itemsClass) {
        this.itemClass = itemClass;
        this.itemsClass = itemsClass;
    }

    @Override
    public void serialize(AbstractIterable<T> value, JsonGenerator jsonGenerator, SerializerProvider serializers) throws IOException {
            // Only the items are written, as a flat array such as [1,2,3], which is the shape
            // AbstractIterableDeserializer reads back. Subclass fields are dropped.
            jsonGenerator.writeStartArray();
            for(T t : value){
                jsonGenerator.writeObject(t);
            }
            jsonGenerator.writeEndArray();
    }
}
