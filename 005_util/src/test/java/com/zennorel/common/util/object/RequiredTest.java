/*
 * Exercises the Required argument checks from both sides: one test feeds each check acceptable
 * input and expects its value back or a normal return, the other feeds rejected input and expects
 * an IllegalArgumentException with an exact message. The refused helper joins those two
 * assertions, so any wording change in Required fails here. A JUnit temporary directory supplies a
 * real file and directory for the file-system checks.
 */
package com.zennorel.common.util.object;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class RequiredTest {

    /**
     * assertThrows fails if nothing is thrown or the type is not IllegalArgumentException or a
     * subtype; the whole message text is then compared, not a fragment.
     */
    private static void refused(String message, Executable check) {
        assertEquals(message, assertThrows(IllegalArgumentException.class, check).getMessage());
    }

    @Test
    void passingChecksReturnTheirValue(@TempDir Path dir) throws Exception {
        // The file has to exist on disk, because notNullAndIsFile rejects a missing path with
        // "file does not exist".
        File file = Files.createFile(dir.resolve("a.txt")).toFile();

        assertEquals("x", Required.notNull("x", "value"));
        // The trailing true lets null pass, so the call returns null instead of throwing.
        assertNull(Required.notNull(null, "value", true));
        assertEquals("d", Required.notNullOrDefault(null, "d"));
        assertEquals("x", Required.notNullOrDefault("x", "d"));
        assertEquals("x", Required.notNullOrEmpty("x", "value"));
        // Likewise the true flag lets an empty string through, which the two-argument form
        // refuses.
        assertEquals("", Required.notNullOrEmpty("", "value", true));
        assertEquals(List.of(1), Required.notNullOrEmpty(List.of(1), "list"));
        // The pattern a(\d+) matches all of "a12", so capture group 1 of the returned match is the
        // digits "12".
        assertEquals("12", Required.matches("a12", Pattern.compile("a(\\d+)")).group(1));
        assertSame(file, Required.notNullAndIsFile(file, "file"));
        File directory = dir.toFile();
        assertSame(directory, Required.notNullAndIsDirectory(directory, "dir"));
        // Deprecated is itself annotated with Documented, so the check passes and hands back its
        // first argument.
        assertSame(Deprecated.class, Required.hasAnnotation(Deprecated.class, java.lang.annotation.Documented.class));
        assertEquals("x", Required.<String>isInstance("x", CharSequence.class, "not text"));
        // Expected to return normally even though the condition is false, unlike that(false,
        // "limit %d", 3) in the failing test.
        Required.that(false, "ignored", true);
        Required.notEmpty(Map.of("k", "v"), "map");
        Required.isInstanceOf(String.class, "x", "value");
        Required.hasLength("x", "empty");
        // An empty search string does not count as contained in "abc".
        Required.doesNotContain("abc", "", "contains");
    }

    @Test
    void failingChecksThrowWithTheirMessage(@TempDir Path dir) {
        refused("value cannot be null", () -> Required.notNull(null, "value"));
        refused("default cannot be null", () -> Required.notNullOrDefault("x", null));
        // The cast selects the String overload; null and empty give different messages, "cannot be
        // null" versus "cannot be null or empty".
        refused("value cannot be null", () -> Required.notNullOrEmpty((String) null, "value"));
        refused("value cannot be null or empty", () -> Required.notNullOrEmpty("", "value"));
        refused("list cannot be null or empty", () -> Required.notNullOrEmpty(List.of(), "list"));
        // A zero-length array counts as empty, just as the empty list does.
        refused("array cannot be null or empty", () -> Required.notNullOrEmpty(new String[0], "array"));
        // The message quotes the input and shows the pattern source.
        refused("'b' cannot be matched with pattern a", () -> Required.matches("b", Pattern.compile("a")));
        refused("file does not exist", () -> Required.notNullAndIsFile(dir.resolve("none").toFile(), "file"));
        refused("dir is not a file", () -> Required.notNullAndIsFile(dir.toFile(), "dir"));
        // The expected text is matched exactly, including the two spaces before "annotation".
        refused("The type 'String' does not have the class  annotation 'Deprecated'", () -> Required.hasAnnotation(String.class, Deprecated.class));
        // The message is a format string, so %d with 3 becomes "limit 3".
        refused("limit 3", () -> Required.that(false, "limit %d", 3));
        // The message can also come from a supplier.
        refused("supplied", () -> Required.that(false, () -> "supplied"));
        // -1 fails the predicate i >= 0, so the check throws with the given message.
        refused("negative", () -> Required.that(-1, "negative", (Integer i) -> i >= 0));
        refused("not text", () -> Required.isInstance(1, CharSequence.class, "not text"));
        // notEmpty quotes the name in single quotes, unlike notNullOrEmpty.
        refused("'list' cannot be null or empty", () -> Required.notEmpty(List.of(), "list"));
        // isInstanceOf names the expected type by its simple name, String.
        refused("'value' is not instance of 'String'", () -> Required.isInstanceOf(String.class, 1, "value"));
        refused("empty", () -> Required.hasLength("", "empty"));
        refused("contains", () -> Required.doesNotContain("abc", "b", "contains"));
    }
}
