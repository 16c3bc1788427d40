package com.zennorel.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A host and its port; a host given without a port has port -1.
 */
public class HostAndPort {

	private final String host;
	private final int port;

	private HostAndPort(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Splits text such as "h1:8081,h2:8082,h3" with "," and ":" into its hosts and ports.
	 */
	public static List<HostAndPort> from(String text, String separator, String hostPortSeparator) {
		List<HostAndPort> result = new ArrayList<>();
		for (String part : text.split(Pattern.quote(separator))) {
			int index = part.lastIndexOf(hostPortSeparator);
			if (index < 0) {
				result.add(new HostAndPort(part, -1));
			} else {
				result.add(new HostAndPort(part.substring(0, index),
						Integer.parseInt(part.substring(index + hostPortSeparator.length()))));
			}
		}
		return result;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
