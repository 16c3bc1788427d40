/*
 * Checks three output stream factories. The byte-array factory hands out a fresh in-memory stream
 * on each call and ignores its argument; the file factory opens a file named either by a path
 * string or by a URI; the print-stream factory writes to whatever System.out is when it is used.
 */
package com.zennorel.common.util.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OutputStreamFactoryTest {

    @Test
    void byteArrayFactoryGivesANewStreamEachTime() throws Exception {
        ByteArrayOutputStreamFactory factory = new ByteArrayOutputStreamFactory();
        // The name argument is ignored; writing one byte leaves a size of exactly 1.
        ByteArrayOutputStream stream = factory.create("ignored");
        stream.write(1);

        assertEquals(1, stream.size());
        // The no-argument create is allowed here and returns a different stream.
        assertNotSame(stream, factory.create());
    }

    @Test
    void fileFactoryWritesToAPathOrAUri(@TempDir Path dir) throws Exception {
        FileOutputStreamFactory factory = new FileOutputStreamFactory();
        // try-with-resources closes both streams, so their bytes are on disk before the files are
        // read back.
        try (OutputStream byPath = factory.create(dir.resolve("a.txt").toString());
             OutputStream byUri = factory.create(dir.resolve("b.txt").toUri())) {
            byPath.write('a');
            byUri.write('b');
        }

        assertEquals("a", Files.readString(dir.resolve("a.txt")));
        assertEquals("b", Files.readString(dir.resolve("b.txt")));
        // The file factory has no target without a name, so its no-argument create throws.
        assertThrows(UnsupportedOperationException.class, factory::create);
    }

    @Test
    void printStreamFactoryWritesToStandardOut() throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // System.out is swapped for a capturing stream with autoflush on; the finally block
        // restores it so later tests print normally.
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            // The factory is used after setOut, so its output lands in the capture buffer.
            new PrintStreamOutputStreamFactory().create("ignored").write("hi".getBytes(StandardCharsets.UTF_8));
        } finally {
            System.setOut(original);
        }

        assertEquals("hi", captured.toString(StandardCharsets.UTF_8));
    }
}
