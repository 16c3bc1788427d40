/*
 * Tests ClassCache, which loads a class by name and returns it only if it passes the lookup's
 * test, either assignability to a type or presence of an annotation, and null otherwise.
 */
package com.zennorel.common.util.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ClassCacheTest {

    @Test
    void resolvesAndCachesMatchingClassesOnly() {
        ClassCache cache = new ClassCache();

        assertEquals(ArrayList.class, cache.putIfAbsentAndIsAssignableFrom("java.util.ArrayList", List.class));
        // Runnable carries FunctionalInterface, so the annotation test passes.
        assertEquals(Runnable.class, cache.putIfAbsentAndIsAnnotatedWith("java.lang.Runnable", FunctionalInterface.class));
        // String loads but fails the test, giving null rather than an exception.
        assertNull(cache.putIfAbsentAndIsAssignableFrom("java.lang.String", List.class));
        assertNull(cache.putIfAbsentAndIsAnnotatedWith("java.lang.String", FunctionalInterface.class));
        // A cached class is tested again against each new lookup.
        assertEquals(ArrayList.class, cache.putIfAbsentAndIsAssignableFrom("java.util.ArrayList", List.class));
        assertNull(cache.putIfAbsentAndIsAssignableFrom("java.util.ArrayList", Map.class));
        assertNull(cache.putIfAbsentAndIsAnnotatedWith("java.util.ArrayList", FunctionalInterface.class));
        assertNull(cache.putIfAbsentAndIsAssignableFrom("java.lang.Runnable", List.class));
        // An unknown class name throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> cache.putIfAbsentAndIsAssignableFrom("no.such.Type", List.class));
    }
}
