/*
 * Checks that CompositeConsumer hands one value to each delegate in list order, recording first
 * and then second.
 */
package com.zennorel.common.util.function;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CompositeConsumerTest {

    @Test
    void handsTheValueToEachDelegateInOrder() {
        List<String> seen = new ArrayList<>();

        new CompositeConsumer<String>(List.of(value -> seen.add("first " + value), value -> seen.add("second " + value))).accept("x");

        assertEquals(List.of("first x", "second x"), seen);
    }
}
