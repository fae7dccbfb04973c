package com.bradato.service;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.PlatformError;
import com.bradato.util.BradatoLogger;
import com.bradato.util.IOUtils;
import com.google.common.annotations.VisibleForTesting;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Properties;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.framework.state.ConnectionStateListener;
import org.apache.curator.utils.CloseableUtils;
import org.apache.curator.x.discovery.ServiceInstance;
import org.apache.curator.x.discovery.ServiceInstanceBuilder;

/**
 * Holds one shared CuratorFramework and the builder that makes it. Creation, shutdown and reset
 * all synchronize on CuratorHelper.class, so they never interleave.
 */
public class CuratorHelper {
	/**
	 * Name of the property that specifies the propfile to use instead of /com/bradato/service/aie-services.properties
	 */
	public static final String AIE_SERVICES_PROPFILE = "aie.services.propfile";

	/**
	 * Name used as the curator namespace for bradato nodes.
	 */
	public static final String ROOT = "bradato";

	/**
	 * Property naming the CuratorFrameworkBuilder implementation class.
	 */
	private static final String CURATOR_FRAMEWORK_BUILDER_PROP = "curator.framework.builder";

	/**
	 * Default services property file, a resource in the classpath. Can be overridden with AIE_SERVICES_PROPFILE.
	 */
	public static final String DEFAULT_AIE_SERVICES_PROPERTIES = "/com/bradato/service/aie-services.properties";

	/*
	 * Optional classpath resource with additional service definitions.
	 */
	private static final String SONAR_SERVICES_PROPERTIES = "/com/bradato/sonar/persist/sonar-services.properties";

	/**
	 * A property that, if set, defines the Curator session timeout.
	 */
	public static final String CURATOR_DEFAULT_SESSION_TIMEOUT_PROP = "curator.default.session.timeout";

	/**
	 * A property that, if set, sets the maximum amount of time to wait for a successful connection.
	 */
	public static final String CURATOR_DEFAULT_CONNECTION_TIMEOUT_PROP = "curator.default.connection.timeout";

	public static final String ZOO_URI_SCHEME = "zoo";
	
	// Constants in use with property names above:
	public static final String DEFAULT_SESSION_TIMEOUT = "60000";
	public static final String DEFAULT_CONNECTION_TIMEOUT = "20000";
	/**
	 * package visible for testing
	 */
	@VisibleForTesting
	static volatile CuratorFrameworkBuilder frameworkBuilder;
	/**
	 * Stays null until the first reset(), and getLastResetDate returns it as is.
	 */
	private static volatile Date lastReset = null;

	/*
	 * Just one curator framework, cloned with "usingNamespace" within each API and child.
	 */
	volatile static CuratorFramework curator;
	
	private static final BradatoLogger log = BradatoLogger.getLogger(CuratorHelper.class);

	/**
	 * Load the properties that define services from the class path unless a propfile location has been
	 * specified using the system property aie.services.propfile.
	 */
	public static Properties loadProperties() {
		// When the system property is set, the file it names replaces the classpath default, and
		// the default resource is not read at all.
		String propFile = System.getProperty(AIE_SERVICES_PROPFILE);
		InputStream is;
		if (propFile == null) {
			URL propLocation
					= CuratorHelper.class.getResource(DEFAULT_AIE_SERVICES_PROPERTIES);
			try {
				if (propLocation == null) {
					throw new RuntimeException("Could not locate " + DEFAULT_AIE_SERVICES_PROPERTIES + " in classpath");
				}
				is = propLocation.openStream();
				log.info("Loading service definitions from %s", propLocation);
			} catch (IOException ex) {
				throw new RuntimeException("Could not load services resource file " + propLocation);
			}
		} else {
			try {
				is = new FileInputStream(propFile);
				log.info("Loading service definitions from %s", propFile);
			} catch (IOException ex) {
				throw new RuntimeException("Could not load services resource file " + propFile);
			}
		}

		// The optional sonar file loads after the main definitions, so any key found in both takes
		// the sonar value.
		try {
			Properties props = new Properties();
			props.load(is);

			// Append the sonar service definitions if present
			URL sonarPropLocation = CuratorHelper.class.getResource(SONAR_SERVICES_PROPERTIES);
			if (sonarPropLocation != null) {
				appendProperties(props, sonarPropLocation);
			}

			return props;
		} catch (IOException ex) {
			throw new RuntimeException("Failed to load services resource file", ex);
		} finally {
			// Closes the main stream on every path, including a load failure. The sonar stream is
			// closed by its own try-with-resources.
			IOUtils.close(is);
		}
	}

	/**
	 * Read errors are swallowed here. A failure partway through leaves whatever keys were loaded
	 * before it.
	 */
	private static void appendProperties(Properties props, URL propLocation) {
		try (InputStream is = propLocation.openStream()) {
			log.info("Loading service definitions from %s", propLocation);
			if (is == null) {
				return;
			}
			props.load(is);
		} catch (IOException ex) {
			// we intentionally lose IOExceptions
		}
	}

	/**
	 * Returns a CuratorFrameworkBuilder that can be used to construct a new
	 * CuratorFramework. Instantiates the class specified by the
	 * CURATOR_FRAMEWORK_BUILDER_PROP in the services properties file. If the builder is not
	 * named, or if the class can't be found, an exception is thrown.
	 *
	 * @return the builder
	 */
	static CuratorFrameworkBuilder curatorFrameworkBuilder() {
		// Built once and reused until reset() clears it. The next call after a reset reloads the
		// properties, so edited definitions take effect then.
		if (frameworkBuilder == null) {
			synchronized (CuratorHelper.class) {
				if (frameworkBuilder == null) {
					Properties props = loadProperties();

					String builderName = props.getProperty(CURATOR_FRAMEWORK_BUILDER_PROP);
					if (builderName == null) {
						throw new RuntimeException("Property " + CURATOR_FRAMEWORK_BUILDER_PROP + " not defined in resources file");
					} else {
						try {
							Class<?> builderClass = Class.forName(builderName);
							if (!CuratorFrameworkBuilder.class.isAssignableFrom(builderClass)) {
								throw new RuntimeException(builderName + " specified by "
										+ CURATOR_FRAMEWORK_BUILDER_PROP + " does not implement " + CuratorFrameworkBuilder.class);
							}
							// newInstance needs an accessible no-argument constructor. Otherwise
							// the failure comes back as a RuntimeException naming the resource.
							CuratorFrameworkBuilder builder = CuratorFrameworkBuilder.class.cast(builderClass.newInstance());
							builder.setProperties(props);
							frameworkBuilder = builder;
						} catch (IllegalAccessException | InstantiationException | ClassNotFoundException ex) {
							throw new RuntimeException("Failed to load services resource", ex);
						}
					}
				}
			}
		}
		return frameworkBuilder;
	}
	

	/*
	 * Access to connection info.
	 */
	public static String getConnectionInfo() {
		return getConnectionInfo(true);
	}
	
	/**
	 * Lookup order is the system property first, then the environment variable, else null. A value
	 * set through setConnectionInfo wins over the environment.
	 */
	public static String getConnectionInfo(boolean logError) {
		String info = System.getProperty("AIE_ZOOKEEPER");
		if (info != null) {
			log.debug("ZooKeeper connection info obtained from system property %s: %s", "AIE_ZOOKEEPER", info);
			return info;
		}
		
		info = System.getenv("AIE_ZOOKEEPER");
		if (info != null) {
			log.debug("ZooKeeper connection info obtained from environment variable %s: %s", "AIE_ZOOKEEPER", info);
			return info;
		}
		
		if (logError) {
			log.error(PlatformError.CONFIGURATION_ERROR, "ZooKeeper connection information not found in system property or environment variable '%s'",
					"AIE_ZOOKEEPER");
		}

		return null;
	}


	
	/**
	 * @param zkConnectionInfo zookeeper location
	 */
	public static void setConnectionInfo(String zkConnectionInfo) {
		// Returns early when the value is unchanged, which avoids closing and rebuilding the
		// shared framework. Passing null when nothing is set still clears the property and resets.
		String current = getConnectionInfo(false); // do not log an error if the connection has not already been set
		if (current != null && current.equals(zkConnectionInfo)) {
			return;
		}
		
		if (zkConnectionInfo == null) {
			System.clearProperty("AIE_ZOOKEEPER");
		} else {
			System.setProperty("AIE_ZOOKEEPER", zkConnectionInfo);
		}
		// Keeps the current platform identity across the reset, so only the connection target
		// changes. The framework is rebuilt lazily on the next instance() call.
		String host = Platform.instance.getHost();
		String nodeName = Platform.instance.getNodeName();
		String projectName = Platform.instance.getProjectName();
		String envName = Platform.instance.getProjectEnvironment();
		CuratorHelper.reset(true, host, nodeName, projectName, envName);
	}
	

	/**
	 * Returns the shared curator framework using the {@value #ROOT} namespace,
	 * creating and starting it on first use.
	 *
	 * @return the curator described above
	 */
	public static CuratorFramework instance() {
		return instance(null);
	}

	@VisibleForTesting
	/*
	 * The optional connection string is for testing
	 */
	static CuratorFramework instance(String zk) {
		ShutdownManager.initialize();
		CuratorFramework cf = curator;
		if (cf == null) {
			synchronized (CuratorHelper.class) {
				cf = curator;
				if (cf == null) {
					// zk may be null, and the builder then decides the connection string. The
					// field is set only once the client is started, so no caller sees it unstarted.
					// The listener added below only logs state changes and never reconnects.
					cf = curatorFrameworkBuilder().curator(zk);
					cf.start();
					curator = cf;
					curator.getConnectionStateListenable().addListener(new ConnectionStateListener() {
						@Override
						public void stateChanged(CuratorFramework client,
								ConnectionState newState) {
							if (newState == ConnectionState.LOST) {
								log.warn(PlatformError.FAILED_CONFIG_SERVER_CONNECT, "ZooKeeper connection LOST.");
							} else {
								log.info("Connection state change: %s", newState);
							}
						}
					});
				}
			}
		}
		// Every call returns a new namespaced view of the one shared client. Views held by callers
		// stop working once shutdown() or reset() closes that client.
		return cf.usingNamespace(ROOT);
	}

	/**
	 * Close the framework.
	 */
	@VisibleForTesting
	public static void shutdown() {
		try {
			synchronized (CuratorHelper.class) {
				if (curator != null) {
					log.info("Stopping curator...");
					// Nulling the field inside the lock means the next instance() call builds and
					// starts a fresh framework.
					CloseableUtils.closeQuietly(curator);
					curator = null;
				}
			}
		} catch (UnsupportedOperationException ex) {
			// ignored
		}
	}	

	public static Date getLastResetDate() {
		return lastReset;
	}


	/**
	 * Discards the existing framework and builder, resets service discovery and
	 * sets the platform to the specified values.
	 *
	 * @param clearServices passed on to ServiceDiscoveryHelper.reset
	 * @param nodeName node name
	 * @param projectName project name
	 * @param host host
	 * @param envName project environment name
	 */
	public static void reset(boolean clearServices, String host, String nodeName, String projectName, String envName) {
		// Block service discovery writes during the reset.
		ServiceDiscoveryHelper.lockForWrite();
		try {
			// block all framework access for a short time
			synchronized (CuratorHelper.class) {
				// Both fields are cleared before the old client closes. Any instance() call
				// blocked on this lock then builds a new framework from freshly loaded properties
				// instead of getting the closed one.
				CuratorFramework old = curator;
				curator = null;
				frameworkBuilder = null;
				// Service discovery is reset while the old client is still open. All of this
				// happens under the write lock taken above.
				ServiceDiscoveryHelper.reset(clearServices);
				CloseableUtils.closeQuietly(old);
				Platform.instance.reset(host, nodeName, projectName, envName);
				lastReset = new Date();
			}
		} finally {
			ServiceDiscoveryHelper.unlockForWrite();
		}
	}



	/**
	 * Convenience method to create a serviceInstanceBuilder, setting the address
	 * unless the platform host is the loopback.
	 * @return the builder
	 */
	public static ServiceInstanceBuilder<AieServiceInfo> serviceInstanceBuilder() throws BradatoException {
		ServiceInstanceBuilder<AieServiceInfo> builder;
		try
		{
			builder = ServiceInstance.<AieServiceInfo>builder();
			if (!Platform.instance.getHost().equals(Platform.DEFAULT_HOST) && !Platform.instance.getHost().equalsIgnoreCase(Platform.LOCALHOST)) {
				builder.address(Platform.instance.getHost());
			}
			return builder;
		}
		catch (Exception e)
		{
			throw new BradatoException(PlatformError.SERVICE_REGISTRATION_FAILURE, e, "Failed to construct service instance builder");
		}
	}
}
