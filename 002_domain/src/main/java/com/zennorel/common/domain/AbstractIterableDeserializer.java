package com.zennorel.common.domain;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectReader;
import com.zennorel.serialization.jackson.ObjectMapperFactory;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

/**
 * Used to deserialize JSON back to an AbstractIterable implementation. This
 * class will add all JSON elements array within in AbstractIterable object.
 *
 * <p>
 * If the implementation of the specific AbstractIterable uses internal fields
 * that needs to be set use
 * {@link AbstractIterableWithFieldsDeserializer#deserialize(JsonParser, DeserializationContext)}</p>
 */
public abstract class AbstractIterableDeserializer<T> extends JsonDeserializer<AbstractIterable<T>> {

    protected final Class itemClass;

    protected final Class itemsClass;

    /**
     * Constructor setting all mapping classes.
     *
     * @param itemClass
     * @param itemsClass
     */
    protected AbstractIterableDeserializer(Class<T> itemClass, Class<? extends AbstractIterable<T>> itemsClass) {
        this.itemClass = itemClass;
        this.itemsClass = itemsClass;
    }

    @Override
    public AbstractIterable<T> deserialize(JsonParser jsonParser, DeserializationContext context) throws IOException {
        try {
            // itemsClass needs a zero-arg constructor of any visibility. Otherwise the
            // NoSuchMethodException surfaces wrapped in an IllegalArgumentException.
            Constructor<? extends AbstractIterable<T>> ctor = itemsClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            // The input is expected to be the JSON array written by AbstractIterableSerializer.
            // For an object node, elements() walks its field values instead.
            JsonNode rootNode = jsonParser.getCodec().readTree(jsonParser);
            AbstractIterable<T> iterable = ctor.newInstance();
            // Each element is read as itemClass through ObjectMapperFactory's mapper, not through
            // the mapper in the given context. JSON order becomes insertion order.
            ObjectReader or = ObjectMapperFactory.instance().readerFor(itemClass);
            for (Iterator<JsonNode> jsonNodeIterator = rootNode.elements(); jsonNodeIterator.hasNext(); ) {
                JsonNode jsonNode = jsonNodeIterator.next();
                iterable.add(or.readValue(jsonNode));
            }
            return iterable;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
