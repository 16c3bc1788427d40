/*
 * Tests the AbstractIterable collection base through four subclasses. Names uses the plain Jackson
 * serializer pair, and Plain gets fixed items and has no Jackson annotations. Team adds bean
 * properties and uses the with-fields pair, and Squad extends Team with a generic list field. Each
 * subclass passes its item class and its own class to the base, and the static valueOf factories
 * build instances from arrays, lists, streams or an existing collection. The tests cover views,
 * equality, empty input, Java serialization that keeps only the items, and JSON whose fields
 * follow the JsonIgnore and JsonProperty annotations.
 */
package com.zennorel.common.domain;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class AbstractIterableTest {

    @JsonSerialize(using = Names.Serializer.class)
    @JsonDeserialize(using = Names.Deserializer.class)
    static class Names extends AbstractIterable<String> {
        /**
         * Instances come from valueOf, which is handed Names.class rather than calling this
         * constructor itself.
         */
        private Names() {
            super(String.class, Names.class);
        }

        static Names of(String... names) {
            return valueOf(names, String.class, Names.class);
        }

        static class Serializer extends AbstractIterableSerializer<String> {
            Serializer() {
                super(String.class, Names.class);
            }
        }

        static class Deserializer extends AbstractIterableDeserializer<String> {
            Deserializer() {
                super(String.class, Names.class);
            }
        }
    }

    static class Plain extends AbstractIterable<String> {
        Plain() {
            // The items go straight to the super constructor, so every Plain holds x and y.
            super(String.class, Plain.class, "x", "y");
        }
    }

    @JsonSerialize(using = Team.Serializer.class)
    @JsonDeserialize(using = Team.Deserializer.class)
    static class Team extends AbstractIterable<String> {
        private String name;
        /**
         * secret is ignored both ways; outbound is ignored on field and setter but has
         * JsonProperty on its getter, so it is written and not read; inbound is the reverse, read
         * but not written.
         */
        @JsonIgnore
        private String secret;
        @JsonIgnore
        private String outbound;
        @JsonIgnore
        private String inbound;

        private Team() {
            super(String.class, Team.class);
        }

        /**
         * The extra fields are set after valueOf builds the instance, so the serialization tests
         * can see which of them survive.
         */
        static Team of(String name, String... members) {
            Team team = valueOf(members, String.class, Team.class);
            team.name = name;
            team.secret = "s";
            team.outbound = "o";
            team.inbound = "i";
            return team;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSecret() {
            return secret;
        }

        public void setSecret(String secret) {
            this.secret = secret;
        }

        @JsonProperty
        public String getOutbound() {
            return outbound;
        }

        @JsonIgnore
        public void setOutbound(String outbound) {
            this.outbound = outbound;
        }

        @JsonIgnore
        public String getInbound() {
            return inbound;
        }

        @JsonProperty
        public void setInbound(String inbound) {
            this.inbound = inbound;
        }

        static class Serializer extends AbstractIterableWithFieldsSerializer<String> {
            Serializer() {
                super(String.class, Team.class);
            }
        }

        static class Deserializer extends AbstractIterableWithFieldsDeserializer<String> {
            Deserializer() {
                super(String.class, Team.class);
            }
        }
    }

    @JsonSerialize(using = Squad.Serializer.class)
    @JsonDeserialize(using = Squad.Deserializer.class)
    static class Squad extends Team {
        /**
         * A list of Names, so reading it back needs the element type from the field's generic
         * signature, not just List.
         */
        private List<Names> roster;
        @JsonIgnore
        private String note;

        static Squad of(String name, Names roster, String... members) {
            Squad squad = valueOf(members, String.class, Squad.class);
            squad.setName(name);
            squad.roster = List.of(roster);
            squad.note = "n";
            return squad;
        }

        public List<Names> getRoster() {
            return roster;
        }

        static class Serializer extends AbstractIterableWithFieldsSerializer<String> {
            Serializer() {
                super(String.class, Squad.class);
            }
        }

        static class Deserializer extends AbstractIterableWithFieldsDeserializer<String> {
            Deserializer() {
                super(String.class, Squad.class);
            }
        }
    }

    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    void typedCollectionOffersItsViews() {
        // Order and duplicates are kept: size is 3, while asSet reduces b, a, b to a and b.
        Names names = Names.of("b", "a", "b");

        assertEquals(3, names.size());
        assertFalse(names.isEmpty());
        // contains takes one item or another collection; Names.of(b, a) is contained because each
        // of its items is present.
        assertTrue(names.contains("a") && names.contains(Names.of("b", "a")));
        assertFalse(names.contains((String) null));
        // get with an item returns the stored equal item, found here through a distinct String
        // instance; a missing item gives null.
        assertEquals("a", names.get(new String("a")));
        assertNull(names.get("z"));
        assertEquals("b", names.getFirst());
        // get with an int is positional, so index 1 is a.
        assertEquals("a", names.get(1));
        assertEquals("b", names.getLast());
        assertEquals(List.of("b", "a", "b"), names.asList());
        assertEquals(Set.of("a", "b"), names.asSet());
        assertArrayEquals(new String[]{"b", "a", "b"}, names.asArray());
        assertArrayEquals(new String[]{"b", "a", "b"}, names.asArrayOfStrings());
        assertEquals("b:a:b", names.asStream().collect(Collectors.joining(":")));
        // asPropertyString joins with commas and asClassPathString with colons; toString puts the
        // simple class name before the comma-joined items.
        assertEquals("b,a,b", names.asPropertyString());
        assertEquals("b:a:b", names.asClassPathString());
        assertEquals("Names [b,a,b]", names.toString());
        Iterator<String> iterator = names.iterator();
        assertEquals("b", iterator.next());
        assertThrows(UnsupportedOperationException.class, iterator::remove);

        // Equality ignores order but counts duplicates: b, b, a and a, b, b both equal b, a, b and
        // share its hash code, while a, a, b has two a and so differs.
        assertEquals(names, Names.valueOf(List.of("b", "b", "a"), String.class, Names.class));
        assertEquals(names, Names.valueOf(Stream.of("a", "b", "b"), String.class, Names.class));
        assertEquals(names, Names.valueOf(names, Names.class));
        assertEquals(names.hashCode(), Names.of("a", "b", "b").hashCode());
        assertNotEquals(names, Names.of("b", "a"));
        assertNotEquals(Names.of("a", "a", "b"), names);
        // A null item takes part in comparison, so a, null is not equal to a, b.
        assertNotEquals(Names.of("a", "b"), Names.of("a", null));
        // The same items in another subclass are not equal, so the class is part of equality.
        assertNotEquals(names, Team.of("t", "b", "a", "b"));
        // This valueOf drops every item equal to the first extra argument and appends the second:
        // both b go from b, a, b, leaving a, then c is added; with two nulls the items are
        // unchanged.
        assertEquals(List.of("a", "c"), Names.valueOf(names, Names.class, "b", "c").asList());
        assertEquals(names.asList(), Names.valueOf(names, Names.class, null, null).asList());
    }

    @Test
    void emptinessAndBoundaries() {
        Names empty = Names.of();

        assertTrue(empty.isEmpty() && empty.isStrictEmpty());
        // An empty instance has no first or last item and throws IndexOutOfBoundsException rather
        // than returning null.
        assertThrows(IndexOutOfBoundsException.class, empty::getFirst);
        assertThrows(IndexOutOfBoundsException.class, empty::getLast);
        assertEquals("", empty.asPropertyString());
        // isStrictEmpty also holds when every item is an empty string; one non-empty item makes it
        // false.
        assertTrue(Names.of("", "").isStrictEmpty());
        assertFalse(Names.of("", "a").isStrictEmpty());
    }

    @Test
    void javaSerializationKeepsOnlyTheItems() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(Team.of("red", "a", "b"));
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            Team team = (Team) in.readObject();

            // Team.of set the name to red, yet after the ObjectOutputStream round trip only the
            // items and item class remain and name comes back null.
            assertEquals(List.of("a", "b"), team.asList());
            assertEquals(String.class, team.getItemClass());
            assertNull(team.getName());
        }
    }

    @Test
    void jacksonWritesAPlainArrayAndReadsItBack() throws Exception {
        // Plain carries no serializer annotations and is still written as a bare JSON array of its
        // items.
        assertEquals("[\"x\",\"y\"]", mapper.writeValueAsString(new Plain()));

        String json = mapper.writeValueAsString(Names.of("a", "b"));

        assertEquals("[\"a\",\"b\"]", json);
        assertEquals(Names.of("a", "b"), mapper.readValue(json, Names.class));
    }

    @Test
    void jacksonWithFieldsFollowsTheIgnoreRules() throws Exception {
        String json = mapper.writeValueAsString(Team.of("red", "a", "b"));

        // The with-fields serializer writes the bean properties and then the items under
        // innerValues; secret and inbound are left out, while outbound appears through its
        // JsonProperty getter.
        assertEquals("{\"name\":\"red\",\"outbound\":\"o\",\"innerValues\":[\"a\",\"b\"]}", json);
        Team team = mapper.readValue(json, Team.class);
        assertEquals("red", team.getName());
        assertEquals(List.of("a", "b"), team.asList());

        // The input carries every property, yet secret and outbound stay null because their
        // setters are ignored, and inbound is set through its JsonProperty setter.
        team = mapper.readValue("{\"name\":\"blue\",\"secret\":\"s\",\"outbound\":\"o\",\"inbound\":\"i\",\"innerValues\":[\"c\"]}", Team.class);
        assertEquals("blue", team.getName());
        assertNull(team.getSecret());
        assertNull(team.getOutbound());
        assertEquals("i", team.getInbound());
        assertEquals(List.of("c"), team.asList());
    }

    @Test
    void jacksonWithFieldsReadsInheritedAndGenericFields() throws Exception {
        String json = mapper.writeValueAsString(Squad.of("red", Names.of("x"), "a"));

        // Squad's own roster comes before the inherited name and outbound, outbound is null
        // because Squad.of never sets it, note is ignored, and the roster nests arrays because
        // each Names is itself written as an array.
        assertEquals("{\"roster\":[[\"x\"]],\"name\":\"red\",\"outbound\":null,\"innerValues\":[\"a\"]}", json);
        Squad squad = mapper.readValue(json, Squad.class);
        assertEquals("red", squad.getName());
        // The roster reads back as Names objects, not raw lists, so the generic List of Names type
        // was applied.
        assertEquals(List.of(Names.of("x")), squad.getRoster());
        assertEquals(List.of("a"), squad.asList());
    }
}
