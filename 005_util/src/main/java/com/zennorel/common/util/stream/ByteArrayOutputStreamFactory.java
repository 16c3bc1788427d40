/*
 * Hands out a new in-memory byte stream on every call; the string and URI overloads ignore their
 * argument and delegate to create(), so no call touches a file or other location.
 */
package com.zennorel.common.util.stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;

public class ByteArrayOutputStreamFactory implements OutputStreamFactory<ByteArrayOutputStream> {

    @Override
    public ByteArrayOutputStream create() throws IOException {
        return new ByteArrayOutputStream();
    }

    @Override
    public ByteArrayOutputStream create(String uri) throws IOException {
        return create();
    }

    @Override
    public ByteArrayOutputStream create(URI uri) throws IOException {
        return create();
    }
}
