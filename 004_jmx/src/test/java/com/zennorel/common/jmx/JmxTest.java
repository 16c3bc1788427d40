/*
 * Tests the JMX helpers against the platform MBeanServer. MBeanRegistry registers objects under
 * ObjectNames and removes them on deregister or on close. ObjectNameFactory builds names from a
 * domain with a type and a name, or from a map of key properties. PropertiesMBean exposes the
 * entries of a properties resource as attributes. Each test checks registration on the server
 * directly, under its own test domain.
 */
package com.zennorel.common.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

class JmxTest {

    /**
     * Its getter is read back through the server as the attribute Value, giving 7.
     */
    public static class Sample {
        public int getValue() {
            return 7;
        }
    }

    private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();

    @Test
    void registryRegistersDeregistersAndUnregistersOnClose() throws Exception {
        MBeanRegistry registry = MBeanRegistryFactory.createRegistry();
        ObjectName one = ObjectNameFactory.createObjectName("test.registry", "Sample", "one");
        ObjectName two = ObjectNameFactory.createObjectName("test.registry", "Sample", "two");

        registry.register(new Sample(), one);
        // This overload takes domain, type and name and builds the ObjectName itself, here the
        // same name as two.
        registry.register(new Sample(), "test.registry", "Sample", "two");
        assertEquals(7, server.getAttribute(one, "Value"));
        assertTrue(server.isRegistered(two));

        registry.deregister(one);
        assertFalse(server.isRegistered(one));
        // close unregisters whatever is still registered, here only two.
        registry.close();
        assertFalse(server.isRegistered(two));
    }

    @Test
    void objectNamesFromPartsAndFromAMap() throws Exception {
        assertEquals(new ObjectName("app:type=Cache,name=users"), ObjectNameFactory.createObjectName("app", "Cache", "users"));
        // Map entries become key properties; ObjectName equality compares canonical names, so the
        // map's iteration order does not matter.
        assertEquals(new ObjectName("app:kind=a,id=1"), ObjectNameFactory.createObjectName("app", Map.of("kind", "a", "id", "1")));
        // A colon in the domain and a comma in a property value are refused with
        // IllegalArgumentException rather than quoted.
        assertThrows(IllegalArgumentException.class, () -> ObjectNameFactory.createObjectName("a:b", "Cache", "users"));
        assertThrows(IllegalArgumentException.class, () -> ObjectNameFactory.createObjectName("app", Map.of("kind", "a,b")));
    }

    @Test
    void propertiesMBeanServesEachEntryUntilClosed() throws Exception {
        ObjectName name = ObjectNameFactory.createObjectName("test.properties", "Properties", "sample");
        // The name function reads the name key from the loaded properties, so the ObjectName
        // depends on the resource; the test expects name sample and color blue, two entries in
        // all.
        PropertiesMBean bean = new PropertiesMBean(
                properties -> ObjectNameFactory.createObjectName("test.properties", "Properties", properties.getProperty("name")),
                "sample.properties", MBeanRegistryFactory.createRegistry());

        // Nothing is registered until init.
        bean.init();

        assertEquals("blue", server.getAttribute(name, "color"));
        assertEquals(2, server.getMBeanInfo(name).getAttributes().length);
        bean.close();
        assertFalse(server.isRegistered(name));
    }

    @Test
    void propertiesMBeanWithAMissingFileRegistersNothing() throws Exception {
        AtomicInteger names = new AtomicInteger();

        // With the resource missing, init neither calls the name function nor registers anything,
        // so the counter stays at 0.
        new PropertiesMBean(properties -> {
            names.incrementAndGet();
            return ObjectNameFactory.createObjectName("test.properties", "Properties", "missing");
        }, "missing.properties", MBeanRegistryFactory.createRegistry()).init();

        assertEquals(0, names.get());
        assertFalse(server.isRegistered(ObjectNameFactory.createObjectName("test.properties", "Properties", "missing")));
    }
}
