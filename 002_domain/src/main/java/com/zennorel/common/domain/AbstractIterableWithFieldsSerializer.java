package com.zennorel.common.domain;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to serialize AbstractIterable to a JSON, it will add all non-static
 * and non-final fields of a AbstractIterable implementation
 * <p>
 * It will store the inner values in a <i>innerValues</i> array in the JSON.</p>
 *
 * <p>
 * Fields that has <code>JsonIgnore</code> will not be serialized
 * unless they have a getter and setter with <code>JsonProperty</code> and
 * <code>JsonIgnore</code>, respectively.</p>
 *
 * <p>
 * If you don't want to serialize any fields in the AbstractIterable implementation
 * but serialize the AbstractIterable items, use instead {@code AbstractIterableSerializer}.</p>
 */
public abstract class AbstractIterableWithFieldsSerializer<T> extends AbstractIterableSerializer<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractIterableWithFieldsSerializer.class);
    /**
     * This key must match the key AbstractIterableWithFieldsDeserializer reads the items from.
     */
    private static final String VALUES = "innerValues";
    /**
     * Constructor setting all mapping classes.
     *
     * @param itemClass
     * @param itemsClass
     */
    protected AbstractIterableWithFieldsSerializer(Class<T> itemClass, Class<? extends AbstractIterable<T>> itemsClass) {
        super(itemClass, itemsClass);
    }

    @Override
    public void serialize(AbstractIterable<T> value, JsonGenerator jsonGenerator, SerializerProvider serializers) throws IOException {
        // The output has the shape {"name":..., "innerValues":[...]}: qualifying fields first,
        // then the items.
        jsonGenerator.writeStartObject();
        BeanInfo beanInfo = null;
        try {
            // Bean properties come from itemsClass, while the fields come from the runtime class
            // of value.
            beanInfo = Introspector.getBeanInfo(itemsClass);
        } catch (IntrospectionException e) {
            LOGGER.error("Failed getting bean info", e);
        }
        if (beanInfo != null) {
            // The PRIVATE-only rule leaves out AbstractIterable's own protected fields, its
            // private transient cursor and serialVersionUID, so the items appear only under
            // innerValues.
            getFields(value.getClass(), beanInfo).forEach(field -> {
                try {
                    field.setAccessible(true);
                    Object fieldValue = field.get(value);
                    jsonGenerator.writeFieldName(field.getName());
                    jsonGenerator.writeObject(fieldValue);
                } catch (IllegalAccessException e) {
                    // A field that cannot be read is logged and skipped before its name is written,
                    // and the remaining fields are still written.
                    LOGGER.error("Failed writing field to JSON", e);
                } catch (IOException e) {
                    // Its name is already written, so the output is broken: the failure is passed on.
                    throw new UncheckedIOException(e);
                }
            });
            jsonGenerator.writeArrayFieldStart(VALUES);
            for(T t : value){
                jsonGenerator.writeObject(t);
            }
            jsonGenerator.writeEndArray();
            jsonGenerator.writeEndObject();
        }
    }

    /**
     * @param type
     * @param beanInfo
     * @return List of all fields that will serialized within the given type
     */
    private List<Field> getFields(Class<?> type, BeanInfo beanInfo){
        List<Field> fields = new ArrayList<>();
        for(Field field : getAllFields(type)){
            PropertyDescriptor propertyDescriptor = getPropertyDescriptor(beanInfo, field.getName());
            if(isSerializable(field, propertyDescriptor)){
                fields.add(field);
            }
        }
        return fields;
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
        // The walk goes up to Object, so private fields of superclasses are included too.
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
    private PropertyDescriptor getPropertyDescriptor(BeanInfo beanInfo, String fieldName){
        for(PropertyDescriptor propertyDescriptor : beanInfo.getPropertyDescriptors()){
            if(propertyDescriptor.getName().contentEquals(fieldName)){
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
        // A field qualifies if it has no JsonIgnore, or if it has JsonIgnore while its setter has
        // JsonIgnore and its getter has JsonProperty. This pairing is the reverse of the one the
        // deserializer accepts. A field without accessors has no descriptor.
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
            if (annotation.toString().contains("JsonIgnore")) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param propertyDescriptor
     * @return true if the set method has the ignore serialization annotation
     */
    private boolean checkIgnoreAnnotationSetMethod(PropertyDescriptor propertyDescriptor) {
        Method method = propertyDescriptor.getWriteMethod();
        if (method != null) {
            for (Annotation annotation : method.getDeclaredAnnotations()) {
                // This looks for JsonIgnore on the setter, matched by annotation text.
                if (annotation.toString().contains("JsonIgnore")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param propertyDescriptor
     * @return true if the get method has the JsonProperty annotation
     */
    private boolean checkIgnoreAnnotationGetMethod(PropertyDescriptor propertyDescriptor) {
        Method method = propertyDescriptor.getReadMethod();
        if (method != null) {
            for (Annotation annotation : method.getDeclaredAnnotations()) {
                // This looks for JsonProperty on the getter, matched by annotation text.
                if (annotation.toString().contains("JsonProperty")) {
                    return true;
                }
            }
        }
        return false;
    }
}
