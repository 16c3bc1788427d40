package com.zennorel.common.domain;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectReader;
import com.zennorel.serialization.jackson.ObjectMapperFactory;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to deserialize JSON back to an AbstractIterable implementation. This
 * class will add all JSON elements array within in AbstractIterable object
 * and set the serializable fields in the AbstractIterable implementation.
 *
 * @see AbstractIterableSerializer
 */
public abstract class AbstractIterableWithFieldsDeserializer<T> extends AbstractIterableDeserializer<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractIterableWithFieldsDeserializer.class);

    /**
     * This key must match the key AbstractIterableWithFieldsSerializer writes the items under.
     */
    private static final String VALUES = "innerValues";

    /**
     * Constructor setting all mapping classes.
     *
     * @param itemClass
     * @param itemsClass
     */
    protected AbstractIterableWithFieldsDeserializer(Class<T> itemClass,
                                                     Class<? extends AbstractIterable<T>> itemsClass) {
        super(itemClass, itemsClass);
    }

    @Override
    public AbstractIterable<T> deserialize(JsonParser jsonParser, DeserializationContext context) throws IOException {
        try {
            Constructor<? extends AbstractIterable<T>> ctor = itemsClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            AbstractIterable<T> iterable = ctor.newInstance();
            JsonNode rootNode = jsonParser.getCodec().readTree(jsonParser);
            // Failures while setting fields are only logged. The items are still read, so any
            // field that was not set keeps its constructor value.
            try {
                BeanInfo beanInfo = Introspector.getBeanInfo(itemsClass);
                setFields(rootNode, iterable, beanInfo);
            } catch (IntrospectionException | NoSuchFieldException | IllegalAccessException | IOException e) {
                LOGGER.error("Failed setting field value ", e);
            }
            ObjectReader or = ObjectMapperFactory.instance().readerFor(itemClass);
            // The JSON must contain an innerValues member. Otherwise get() returns null and
            // reading fails before any item is added.
            for (Iterator<JsonNode> jsonNodeIterator = rootNode.get(VALUES).elements(); jsonNodeIterator.hasNext(); ) {
                JsonNode jsonNode = jsonNodeIterator.next();
                iterable.add(or.readValue(jsonNode));
            }
            return iterable;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Iterates each field and get all set and get methods to see
     * if they are marked as serializable then deserialize if so.
     *
     * @param instance
     * @param beanInfo
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     */
    private void setFields(JsonNode parent, Object instance, BeanInfo beanInfo) throws
            NoSuchFieldException, IllegalAccessException, IOException {
        // The fields of the runtime class and of its superclasses, as the serializer writes them.
        for (Field field : getAllFields(instance.getClass())) {
            PropertyDescriptor propertyDescriptor = getPropertyDescriptor(beanInfo, field.getName());
            if (isSerializable(field, propertyDescriptor)) {
                setField(parent, instance, field);
            }
        }
    }

    /**
     * Get all fields from given parameter type and
     * it's super class.
     *
     * @param type to get fields from
     * @return A list containing all fields of the given type.
     */
    private List<Field> getAllFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            fields.addAll(Arrays.asList(c.getDeclaredFields()));
        }
        return fields;
    }


    /**
     * Get property descriptor for the given field name.
     *
     * @param beanInfo
     * @param fieldName
     * @return related property descriptor.
     */
    private PropertyDescriptor getPropertyDescriptor(BeanInfo beanInfo, String fieldName) {
        for (PropertyDescriptor propertyDescriptor : beanInfo.getPropertyDescriptors()) {
            if (propertyDescriptor.getName().contentEquals(fieldName)) {
                return propertyDescriptor;
            }
        }
        return null;
    }

    /**
     * Check if the field is marked as serializable to obtain a serialized JSON.
     *
     * @param field              to check
     * @param propertyDescriptor related to the field
     * @return true if the field is serializable
     */
    private boolean isSerializable(Field field, PropertyDescriptor propertyDescriptor) {
        // The modifiers must equal exactly PRIVATE, so static, final and transient fields are
        // excluded. A field qualifies if it has no JsonIgnore, or if it has JsonIgnore while its
        // setter has JsonProperty and its getter has JsonIgnore. Since && binds tighter than ||,
        // those last checks form one group, and a field without accessors has no descriptor.
        return field.getModifiers() == Modifier.PRIVATE
                && (!checkIgnoreAnnotationProperty(field) || propertyDescriptor != null
                && checkIgnoreAnnotationSetMethod(propertyDescriptor)
                && checkIgnoreAnnotationGetMethod(propertyDescriptor));
    }

    /**
     * @param field
     * @return true if the field has the ignore serialization annotation
     */
    private boolean checkIgnoreAnnotationProperty(Field field) {
        for (Annotation annotation : field.getDeclaredAnnotations()) {
            // Annotations are matched by their toString text, so any annotation whose text
            // contains "JsonIgnore" counts, whatever its package or value.
            if (annotation.toString().contains("JsonIgnore")) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param propertyDescriptor
     * @return true if the set method has the JsonProperty annotation
     */
    private boolean checkIgnoreAnnotationSetMethod(PropertyDescriptor propertyDescriptor) {
        Method method = propertyDescriptor.getWriteMethod();
        if (method != null) {
            for (Annotation annotation : method.getDeclaredAnnotations()) {
                if (annotation.toString().contains("JsonProperty")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param propertyDescriptor
     * @return true if the get method has the ignore serialization annotation
     */
    private boolean checkIgnoreAnnotationGetMethod(PropertyDescriptor propertyDescriptor) {
        Method method = propertyDescriptor.getReadMethod();
        if (method != null) {
            for (Annotation annotation : method.getDeclaredAnnotations()) {
                if (annotation.toString().contains("JsonIgnore")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Set the field on the object to the value found under the
     * field's name in the given parent JSON node.
     *
     * @param instance the instance that is used to set the field
     * @param field    to be set with a value
     */
    private void setField(JsonNode parent, Object instance, Field field) throws NoSuchFieldException,
            IllegalAccessException, IOException {
        // The field name is the JSON key. When the key is absent, the field is left unchanged.
        JsonNode childNode = parent.get(field.getName());
        // Access must be forced because isSerializable only accepts private fields.
        field.setAccessible(true);
        if (childNode != null) {
            field.set(instance, toObject(childNode, field));
        }
    }

    /**
     * Will deserialize the Node into an object defined by the given
     * field.
     *
     * @param node
     * @param field
     * @return The deserialized object.
     * @throws IOException
     */
    private Object toObject(JsonNode node, Field field) throws IOException {
            // The reader uses the field's generic type, so a List<Foo> field is read with Foo elements.
            ObjectReader or = ObjectMapperFactory.instance().readerFor(
                    ObjectMapperFactory.instance().constructType(field.getGenericType()));
            return or.readValue(node);
    }
}
