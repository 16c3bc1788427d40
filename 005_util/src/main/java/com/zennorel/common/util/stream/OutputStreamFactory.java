/*
 * Contract for creating streams of type T with no target, or for a location given as a string or
 * URI.
 */
package com.zennorel.common.util.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

public interface OutputStreamFactory<T extends OutputStream> {

    T create() throws IOException;

    T create(String uri) throws IOException;

    T create(URI uri) throws IOException;
}
