/*
 * Hands out API clients from one of three sources, tried in order: a registered singleton for the
 * class, a local factory loaded by reflection when `local` is set, or a JMX MBean proxy over a
 * remote connection. Connectors are cached per host and port in a static map shared by every
 * instance, and singletons live in another static map. reset closes every cached connector and
 * empties both maps. The first getApi call on any instance registers reset with ServiceFactory, so
 * shutting down the service factory also drops all connections.
 */
package com.bradato.client.exposedapi;

import com.bradato.platform.util.ReflectionUtils;
import com.bradato.sdk.BradatoException;
import com.bradato.service.AbstractClientApiFactory;
import com.bradato.service.JmxAuthParams;
import com.bradato.service.ServiceFactory;
import com.bradato.util.IOUtils;
import com.bradato.util.JmxUtils;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.remote.JMXConnector;

/**
 * Creates clients for Admin JMX 
 *
 */
public class JmxApiServiceFactory<T> extends AbstractClientApiFactory<T> {

	private AbstractClientApiFactory<T> localFactory = null;
	private JmxAuthParams jmxAuthParams = null;
	
	/**
	 * Keyed by API class and checked before any local or remote lookup, so a registered object
	 * overrides both for every instance.
	 */
	private static Map<Class<?>,Object> singletons = Collections.synchronizedMap(new HashMap<Class<?>, Object>());
	/**
	 * Shared guard so the close hook is added to ServiceFactory once per class, not once per
	 * factory instance.
	 */
	private static AtomicBoolean registeredForClose = new AtomicBoolean(false);
	
	public static void registerSingleton(Class<?> api, Object singleton) {
		singletons.put(api, singleton);
	}
	
	public static synchronized void reset() {
		// Connectors are closed before the map is cleared, because once removed from the map
		// nothing else refers to them.
		for(JMXConnector jmxConnector : jmxConnectors.values()) {
			IOUtils.close(jmxConnector);
		}
		jmxConnectors.clear();
		singletons.clear();
	}
	
	/**
	 * A helper class to index a connection by host and port
	 *
	 */
	private static class HostPort {
		final String host;
		final int port;
		public HostPort(final String host, final int port) {
			super();
			this.host = host;
			this.port = port;
		}
		@Override
		public int hashCode() {
			// A null host hashes as 0, which matches equals treating two null hosts as equal.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((host == null) ? 0 : host.hashCode());
			result = prime * result + port;
			return result;
		}
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			HostPort other = (HostPort) obj;
			if (host == null) {
				if (other.host != null) {
					return false;
				}
			} else if (!host.equals(other.host)) {
				return false;
			}
			if (port != other.port) {
				return false;
			}
			return true;
		}
	}
	
	//store connectors by host/port
	private static ConcurrentHashMap<HostPort, JMXConnector> jmxConnectors = new ConcurrentHashMap<>();
	
	@SuppressWarnings("unchecked")
	public JmxApiServiceFactory() {
		try {
			// If the class cannot be loaded or built, the exception is dropped and localFactory
			// stays null, so getApi skips the local path and uses JMX.
			localFactory = ReflectionUtils.forName(
					"com.bradato.platform.service.exposed.LocalExposedApiServiceFactory", 
					AbstractClientApiFactory.class).newInstance();
		} catch (BradatoException | InstantiationException | IllegalAccessException e) {}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public T getApi(Class<T> clazz) {
		// Only the first caller sees false and swaps it to true, so concurrent first calls still
		// add one closeable.
		if(registeredForClose.compareAndSet(false, true)) {
			ServiceFactory.addCloseable(new Closeable() {				
				@Override
				public void close() throws IOException {
					JmxApiServiceFactory.reset();
				}
			});	
		}
		Object res = singletons.get(clazz);
		if(res != null)
			return clazz.cast(res);
		if(localFactory != null && local)
			return localFactory.getApi(clazz);
		HostPort hp = new HostPort(address, port);
		return connectedApi(clazz, hp);
	}

	private T connectedApi(Class<T> clazz, HostPort hp) {
		JMXConnector jmxConnector = jmxConnectors.get(hp);
		if(jmxConnector == null) {
			// Without auth params the connection is attempted with a null username and password.
			String username = jmxAuthParams == null ? null : jmxAuthParams.getUsername();
			String password = jmxAuthParams == null ? null : jmxAuthParams.getPassword();
			try {
				jmxConnector = JmxUtils.connectToRemoteServer(address, port, username, password);
			} catch (IOException e) {
				throw new RuntimeException(String.format("Could not connect to remote JMX server at %s:%d, username=%s", 
						address, port, username), e);
			}
			// Two threads can both miss the cache and connect; putIfAbsent keeps whichever was
			// stored first, and the other closes its own connector and uses the stored one.
			JMXConnector existing = jmxConnectors.putIfAbsent(hp, jmxConnector);
			if(existing != null) {
				IOUtils.close(jmxConnector);
				jmxConnector = existing;
			}				
		}
		try {
			MBeanServerConnection conn = jmxConnector.getMBeanServerConnection();
			// The final true makes the proxy also implement NotificationEmitter.
			return JMX.newMBeanProxy(conn, JmxUtils.getAdminObjectName(clazz), clazz, true);
		} catch (MalformedObjectNameException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			// A cached connector the server has closed is dropped and closed, then the call
			// recurses, finds no entry and opens a fresh connection.
			if(e.getMessage() != null && e.getMessage().contains("Connection closed")) {
				jmxConnectors.remove(hp);
				IOUtils.close(jmxConnector);
				return connectedApi(clazz, hp);
			} else
				throw new RuntimeException(e);
		}
	}

	public void setJmxAuthParams(JmxAuthParams params) {this.jmxAuthParams = params;}
}
