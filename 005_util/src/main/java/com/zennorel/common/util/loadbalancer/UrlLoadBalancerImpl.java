/*
 * Expands a URI whose authority holds several host:port entries split by commas into one URL per
 * entry, keeping the scheme, path and query. A URI without an authority becomes a single URL.
 * connect works round-robin from a random starting host, moves on to the next host after an
 * IOException, and gives up once it has failed as many times as there are hosts. The counter is
 * atomic, so concurrent callers share the rotation without locking.
 */
package com.zennorel.common.util.loadbalancer;

import com.zennorel.common.util.HostAndPort;
import com.zennorel.common.util.StringUtil;
import com.zennorel.common.util.object.Required;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class UrlLoadBalancerImpl implements UrlLoadBalancer {

	private static final String SEPARATOR = ",";
	private static final String HOST_PORT_SEPARATOR = ":";

	private URI multiHostUrl;
	private List<URL> individualHosts;
	private AtomicInteger currentHost;

	public UrlLoadBalancerImpl(URI multiHostUrl) {
		this.multiHostUrl = Required.notNull(multiHostUrl, "multiHostUrl");
		assertFragmentNotSpecified(multiHostUrl);
		individualHosts = findTargetUrls(multiHostUrl);
		// The random start spreads the first calls of separate instances across the hosts.
		currentHost = new AtomicInteger(ThreadLocalRandom.current().nextInt(0, individualHosts.size()));
	}

	@Override
	public InputStream connect() throws IOException {
		// With three hosts, three failed openings in a row bring attempts to 3 and throw; a
		// success at any point returns at once.
		int attempts = 0;
		while (true) {
			try {
				return internalConnect(getNextHostUrl());
			} catch (IOException e) {
				attempts++;
				if (attempts >= individualHosts.size()) {
					throw new IOException("Could not connect to any host of: " + multiHostUrl);
				}
			}
		}
	}

	/**
	 * Package-private and non-final, so a subclass in the package can replace the network call.
	 */
	InputStream internalConnect(URL url) throws IOException {
		return url.openStream();
	}

	/**
	 * Collecting into a set merges duplicate host entries.
	 */
	Set<URL> getUrls() {
		return individualHosts.stream().collect(Collectors.toSet());
	}

	private URL getNextHostUrl() {
		// The counter wraps from Integer.MAX_VALUE to Integer.MIN_VALUE; with three hosts
		// floorMod(-2147483648, 3) is 1, whereas % would give -2.
		int index = currentHost.getAndIncrement();
		// floorMod keeps the index valid once the counter wraps around to negative values
		return individualHosts.get(Math.floorMod(index, individualHosts.size()));
	}

	private List<URL> findTargetUrls(URI multiHostUrl) {
		if (isMultiHostCompatibleURI(multiHostUrl)) {
			List<HostAndPort> hostAndPorts = HostAndPort.from(multiHostUrl.getAuthority(), SEPARATOR,
					HOST_PORT_SEPARATOR);
			return hostAndPorts.stream().map(hostAndPort -> createUrl(multiHostUrl, hostAndPort)).collect(Collectors.toList());
		}
		return Collections.singletonList(createUrl(multiHostUrl));
	}

	private boolean isMultiHostCompatibleURI(URI multiHostUrl) {
		// URIs such as mailto:x have no authority and take the single-URL path.
		return multiHostUrl != null && multiHostUrl.getAuthority() != null;
	}

	private URL createUrl(URI multiHostUrl) {
		try {
			return multiHostUrl.toURL();
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unused")
	private void assertQueryParamNotSpecified(URI multiHostUrl) {
		if (multiHostUrl.getQuery() != null && multiHostUrl.getQuery().length() > 0) {
			throw new UnsupportedOperationException("Query parameters are currently not supported");
		}
	}

	private URL createUrl(URI multiHostUrl, HostAndPort hostAndPort) {
		try {
			String filePart = extractFilePart(multiHostUrl);
			return new URL(multiHostUrl.getScheme(), hostAndPort.getHost(), hostAndPort.getPort(), filePart);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	private String extractFilePart(URI multiHostUrl) {
		StringBuilder sb = new StringBuilder(multiHostUrl.getPath());
		// The URL constructor takes path and query as one file string, so path /a with query x=1
		// becomes /a?x=1.
		if (StringUtil.isNotEmpty(multiHostUrl.getQuery())) {
			sb.append("?").append(multiHostUrl.getQuery());
		}
		return sb.toString();
	}

	private void assertFragmentNotSpecified(URI multiHostUrl) {
		// The constructor calls this before expanding hosts, so a URI with a fragment is rejected
		// before any URL is built.
		if (multiHostUrl.getFragment() != null && multiHostUrl.getFragment().length() > 0) {
			throw new UnsupportedOperationException("fragments are currently not supported");
		}
	}

}
