/*
 * Shared base for the bean contexts: it keeps what addAutoCloseable receives and closes all of it
 * on close(), while clear() is refused unless a subclass overrides it.
 */
package com.zennorel.common.bean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBeanContext implements BeanContext {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractBeanContext.class);

    /**
     * A copy-on-write list, so closeables can be added while close() iterates. A closeable added
     * twice is closed twice, and one failure is only logged before the rest close.
     */
    private List<AutoCloseable> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void addAutoCloseable(AutoCloseable listener) {
        listeners.add(listener);
    }

    @Override
    public void close() throws Exception {
        listeners.forEach( autoCloseable -> {
            try {
                autoCloseable.close();
            } catch (Exception e) {
                LOGGER.error("Failed closing bean context.", e);
            }
        });

    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("The application context bean context does not support");
    }
}
