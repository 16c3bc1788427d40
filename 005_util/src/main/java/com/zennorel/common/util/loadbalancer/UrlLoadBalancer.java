/*
 * Contract for opening an input stream; failures surface as IOException.
 */
package com.zennorel.common.util.loadbalancer;

import java.io.IOException;
import java.io.InputStream;

public interface UrlLoadBalancer {

	InputStream connect() throws IOException;

}
