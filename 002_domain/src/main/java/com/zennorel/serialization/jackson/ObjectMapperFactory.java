/*
 * Gives every caller the same ObjectMapper, created once in a static field when the class loads.
 */
package com.zennorel.serialization.jackson;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Holds the one shared ObjectMapper.
 */
public final class ObjectMapperFactory {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private ObjectMapperFactory() {
    }

    public static ObjectMapper instance() {
        return OBJECT_MAPPER;
    }
}
