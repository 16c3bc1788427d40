/*
 * Builds output streams that echo every written value to standard output; the string and URI
 * overloads ignore their argument.
 */
package com.zennorel.common.util.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

public class PrintStreamOutputStreamFactory implements OutputStreamFactory<OutputStream> {

    @Override
    public OutputStream create() {

        return new OutputStream() {
            @Override
            public void write(int b) {

                // Each written value is printed as the character with that code point, one call at
                // a time, with no buffering or multi-byte decoding.
                System.out.print(Character.toChars(b));
            }
        };
    }

    @Override
    public OutputStream create(String uri) throws IOException {

        return create();
    }

    @Override
    public OutputStream create(URI uri) throws IOException {

        return create();
    }
}
