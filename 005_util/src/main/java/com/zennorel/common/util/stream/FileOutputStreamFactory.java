/*
 * Opens file output streams for a path string or a file URI; each call opens a new stream that the
 * caller must close.
 */
package com.zennorel.common.util.stream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

public class FileOutputStreamFactory implements OutputStreamFactory<FileOutputStream> {

    private boolean createIfNotExists = true;

    public FileOutputStreamFactory() {

    }

    public FileOutputStreamFactory(boolean createIfNotExists) {

        this.createIfNotExists = createIfNotExists;
    }

    @Override
    public FileOutputStream create() throws IOException {

        // With no path there is nothing to open, so this throws an unchecked exception; callers
        // must use one of the overloads.
        throw new UnsupportedOperationException("Unable to create a FileOutputStream to a unspecified path.");
    }

    @Override

    public FileOutputStream create(String pathToFile) throws IOException {

        return new FileOutputStream(new File(pathToFile));
    }

    @Override
    public FileOutputStream create(URI uri) throws IOException {

        // new File(URI) accepts only absolute hierarchical file: URIs and throws
        // IllegalArgumentException for anything else.
        return new FileOutputStream(new File(uri));
    }
}
