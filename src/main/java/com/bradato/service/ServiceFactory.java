package com.bradato.service;

import com.bradato.platform.util.ReflectionUtils;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.PooledClient;
import com.bradato.sdk.client.SharedClient;
import com.bradato.sdk.error.PlatformError;
import com.bradato.util.BradatoLogger;
import com.bradato.util.IOUtils;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Predicate;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.WordUtils;
import org.apache.curator.CuratorConnectionLossException;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.utils.CloseableExecutorService;
import org.apache.curator.utils.CloseableUtils;
import org.apache.curator.utils.ThreadUtils;
import org.apache.curator.x.discovery.ServiceCache;
import org.apache.curator.x.discovery.ServiceInstance;
import org.apache.curator.x.discovery.ServiceInstanceBuilder;
import org.apache.curator.x.discovery.ServiceProvider;
import org.apache.curator.x.discovery.details.ServiceCacheListener;
import org.apache.curator.x.discovery.details.ServiceProviderImpl;

/**
 * Mechanism for acquiring and registering internal services.
 */
public class ServiceFactory {

  final static ConcurrentHashMap<Class<?>, ServiceProvider<AieServiceInfo>> providers = new ConcurrentHashMap<>();
  final static ConcurrentHashMap<Class<?>, ServiceCache<AieServiceInfo>> caches = new ConcurrentHashMap<>();
  final static ConcurrentHashMap<Class<?>, Object> clientFactoryParams = new ConcurrentHashMap<>();
  final static ConcurrentHashMap<Class<?>, PooledClientProxy> pooledProxies = new ConcurrentHashMap<>();
  final static ConcurrentHashMap<Class<?>, Object> pooledServices = new ConcurrentHashMap<>();
  private static final ConcurrentHashMap<Class<?>, Object> sharedClients = new ConcurrentHashMap<>();
  private static final List<Closeable> closeables = new CopyOnWriteArrayList<>();
  /**
   * Every public entry point takes the read lock, so any number of them run at once. Only reset,
   * and callers of lockForWrite, take the write lock, and they wait until no read holder is left.
   * Read holders therefore never see the maps half cleared.
   */
  private static final ReadWriteLock rwLock = new ReentrantReadWriteLock(false);

  /**
   * Holds a registry of registration times of services being registered by an implementation.
   */
  final static ConcurrentHashMap<String, Date> lastRegistration = new ConcurrentHashMap<>();

  static ExecutorService listenerExecutor = null;
  static {
    initializeListenerExecutor();
  }

  static void initializeListenerExecutor() {
    if (listenerExecutor != null) {
      listenerExecutor.shutdownNow();
    }
    listenerExecutor = Executors.newCachedThreadPool(new ThreadFactoryBuilder().setNameFormat("ServiceFactory-%d").build());
  }

  private final static ConcurrentHashMap<ServiceInstance<AieServiceInfo>, Boolean> isLocalMap = new ConcurrentHashMap<>();

  private static UUID serviceJvmId = UUID.randomUUID();

  private final static BradatoLogger log = BradatoLogger.getLogger(ServiceFactory.class);
  private static List<ServiceInstance<AieServiceInfo>> registeredServices = new CopyOnWriteArrayList<>();

  /**
   * Creates and registers a service instance for the specified class.  The payload
   * information created includes a description if provided, and a custom client factory if
   * provided.
   * @param api the class of the API
   * @param description a description for this service
   * @param port The local port on which the API implementation is available.
   * @param customFactory an optional custom factory for this service so that consumers can
   * create proxies, etc. This class must be a top-level class or a static nested
   * class.
   * @param predicates an optional list of classes that provide a predict method that is called when an exception occurs
   * when recreation-predicates are supported if one of the recreate predicates returns true
   * @return the registered service instance
   * @throws BradatoException if the service could not be registered
   */
  @SafeVarargs
  public static <T> ServiceInstance<AieServiceInfo> registerService(Class<T> api, String description, int port,
      Class<? extends RemoteClientApiFactory> customFactory, Class<? extends Predicate<Throwable>>... predicates)
          throws BradatoException {
    AieServiceInfo serviceInfo = prepareServiceInfo(description, customFactory, predicates);
    ServiceInstanceBuilder<AieServiceInfo> builder = prepareServiceInstanceBuilder(api.getName(), serviceInfo, port);
    ServiceInstance<AieServiceInfo> service = builder.build();
    rwLock.readLock().lock();
    try {
      registerService(service);
      return service;
    } catch (Exception e) {
      throw new BradatoException(PlatformError.SERVICE_REGISTRATION_FAILURE, e,
          "Failed to register service %s", api);
    } finally {
      rwLock.readLock().unlock();
    }
  }

  /**
   * Registers the service with the appropriate implementation class.
   * @param service the service instance to register
   * @throws BradatoException if the service could not be registered
   */
  public static ServiceInstance<AieServiceInfo> registerService(ServiceInstance<AieServiceInfo> service) throws BradatoException {
    rwLock.readLock().lock();
    try {
      service.getPayload().setJvmId(serviceJvmId);
      service.getPayload().setNodeName(Platform.instance.getNodeName());
      ServiceDiscoveryHelper.instance().registerService(service);
      ((CopyOnWriteArrayList<ServiceInstance<AieServiceInfo>>) registeredServices).addIfAbsent(service);
      log.info("Registered %s: %s", service.getName(), service.getPayload().getDescription());
      lastRegistration.put(service.getName(), new Date());
      log.debug("         Local impl: %s", service.getPayload().getLocalClass());
    } catch (Exception e) {
      // A failed registration is taken out of the list, so reset will not try to register it
      // again.
      registeredServices.remove(service);
      throw new BradatoException(PlatformError.SERVICE_REGISTRATION_FAILURE, e, "Could not register service %s", service);
    } finally {
      rwLock.readLock().unlock();
    }

    return service;
  }

  /**
   * Removes the specified service from the list of available services.
   * @param service The service to remove.
   * @throws BradatoException if the service could not be unregistered
   */
  public static void unregisterService(ServiceInstance<AieServiceInfo> service) throws BradatoException {
    rwLock.readLock().lock();
    try {
      ServiceDiscoveryHelper.instance().unregisterService(service);
      registeredServices.remove(service);
      log.info("Unregistered %s: %s", service.getName(), service.getPayload().getDescription());
    } catch (Exception e) {
      throw new BradatoException(PlatformError.SERVICE_UNREGISTRATION_FAILURE, e,
          "Could not unregister service %s", service);
    } finally {
      rwLock.readLock().unlock();
    }
  }

  /**
   * Creates an instance of the specific service class, returning an instance of that class, or null
   * if the service did not register within the specified timeout.
   *
   * @param clazz The class for which to create a service instance.
   * @param timeout the timeout in milliseconds to wait for the service to be available
   * @return An instance of this service.
   * @throws BradatoException if unable to create the service proxy.
   */
  public static <T> T getService(Class<T> clazz, long timeout) throws BradatoException {
    return getService(clazz, null, timeout);
  }

  /**
   * Creates an instance of the specific service class, returning an instance of that class, or null
   * if the service did not register within the specified timeout.
   *
   * @param clazz The class for which to create a service instance.
   * @param timeout the timeout in milliseconds to wait for the service to be available
   * @param logErrorOnTimeout a boolean indicating whether to issue an error if the service is not found before the timeout expires
   * @return An instance of this service.
   * @throws BradatoException if unable to create the service proxy.
   */
  public static <T> T getService(Class<T> clazz, long timeout, boolean logErrorOnTimeout) throws BradatoException {
    return getService(clazz, null, timeout, logErrorOnTimeout);
  }

  /**
   * Creates an instance of the specific service class, returning an instance of that class, or null
   * if the service did not register within the specified timeout.
   * No timeout is used. The call will be blocked until the service is available.
   *
   * @param clazz The class for which to create a service instance.
   * @return An instance of this service.
   * @throws BradatoException if unable to create the service proxy.
   */
  public static <T> T getService(Class<T> clazz) throws BradatoException {
    return getService(clazz, Long.MAX_VALUE);
  }

  /**
   * Creates an instance of the specific service class, returning an instance of that class, or null
   * if the service is not registered on the specified node.
   *
   * @param clazz the class for which to create a service instance.
   * @param nodeName the name of the node on which the service should be registered.
   * @return An instance of this service.
   * @throws BradatoException if unable to create the service proxy.
   */
  public static <T> T getService(Class<T> clazz, String nodeName) throws BradatoException {
    return getService(clazz, nodeName, 0);
  }

  /**
   * Creates an instance of the specific service class, returning an instance of that class, or null
   * if the service did not register within the specified timeout, or the service is not registered on the specified node.
   *
   * @param clazz The class for which to create a service instance.
   * @param nodeName the name of the node on which the service should be registered.
   * @param timeout the timeout in milliseconds to wait for the service to be available
   * @return An instance of this service
   * @throws BradatoException if unable to create the service proxy.
   */
  public static <T> T getService(Class<T> clazz, String nodeName, long timeout) throws BradatoException {
    return getService(clazz, nodeName, timeout, true);
  }

  /**
   * Creates an instance of the specific service class, returning an instance of that class, or null
   * if the service did not register within the specified timeout, or the service is not registered on the specified node.
   *
   * @param clazz The class for which to create a service instance.
   * @param nodeName the name of the node on which the service should be registered.
   * @param timeout the timeout in milliseconds to wait for the service to be available
   * @param logErrorOnTimeout a boolean indicating whether to issue an error if the service is not found before the timeout expires
   * @return An instance of this service
   * @throws BradatoException if unable to create the service proxy.
   */
  public static <T> T getService(Class<T> clazz, String nodeName, long timeout, boolean logErrorOnTimeout) throws BradatoException {
    rwLock.readLock().lock();
    try {
      // No need for registered services to be available for this to return.  If we've got a retained instance,
      // just return it.
      // Handles client-based services *and* Shared clients
      if (pooledServices.containsKey(clazz)) {
        return clazz.cast(pooledServices.get(clazz));
      } if (sharedClients.containsKey(clazz)) {
        return clazz.cast(sharedClients.get(clazz));
      }
    } finally {
      rwLock.readLock().unlock();
    }

    // A negative timeout means waiting with no limit. Each pass takes off 100 ms, so a timeout of
    // 250 gives passes at 250, 150 and 50, and the loop stops once timeLeft drops to -50. A
    // timeout of 0 still makes exactly one lookup.
    long timeLeft = (timeout >= 0 ? timeout : Long.MAX_VALUE);
    boolean clientBasedTried = false;
    ServiceInstance<AieServiceInfo> instance = null;
    while (timeLeft >= 0) {
      instance = getServiceInstanceInternal(clazz, nodeName);
      // The client-based lookup runs at most once per call. If it finds a class, the method
      // returns at once and never waits for a registered instance.
      if (!clientBasedTried && instance == null) {
        // Check for client-based service
        Class<?> clientBasedClass = CuratorHelper.curatorFrameworkBuilder().lookupClientBasedService(clazz);
        if (clientBasedClass != null) {
          return createClientBasedServiceImpl(clientBasedClass, clazz);
        } else {
          clientBasedTried = true;
        }
      }
      if (instance != null) {
        break;
      }
      try {
        Thread.sleep(100);
        timeLeft -= 100;
      } catch (InterruptedException ex) {
        throw new BradatoException(PlatformError.INTERRUPTED_ERROR, ex,
            "Interrupted while waiting for service to be registered");
      }
    }

    if (instance == null) {
      if (logErrorOnTimeout) {
        log.error(PlatformError.SERVICE_CREATION_FAILURE,
            "Service %s was not found within timeout %d", clazz, timeout);
      }
      return null;
    }

    return createInstanceBasedServiceImpl(clazz, nodeName, instance);
  }

  static <T> T createClientBasedServiceImpl(Class<?> clazz, Class<T> iface) throws BradatoException {
    try {
      if (ReflectionUtils.isAnnotationPresent(clazz, SharedClient.class)) {
        return iface.cast(recordSharedClient(clazz.newInstance()));
      } else if (ReflectionUtils.isAnnotationPresent(clazz, PooledClient.class)) {
        PooledClient ann = ReflectionUtils.getAnnotation(clazz, PooledClient.class);
        ArrayList<Class<? extends Predicate<Throwable>>> preds = new ArrayList<>();
        for (Class<? extends Predicate<Throwable>> pred : ann.transientPredicate()) {
          preds.add(pred);
        }
        return pooledClient(iface, clazz, null, preds);
      } else {
        return iface.cast(clazz.newInstance());
      }
    } catch (InstantiationException | IllegalAccessException e) {
      throw new BradatoException(PlatformError.SERVICE_CREATION_FAILURE, e,
          "Cannot create client-based service class %s for API %s", clazz, iface);
    }
  }

  private static <T> T createInstanceBasedServiceImpl(Class<T> clazz, String nodeName, ServiceInstance<AieServiceInfo> instance) throws BradatoException {
    T res;
    // A request aimed at a node always builds a fresh, unretained client. Retaining it would hand
    // the node-specific client to later callers that did not name a node.
    if (nodeName != null) {
      // We don't want to cache the specific service if they're asking for it on a particular node
      res = createApiFromInstance(clazz, instance, /* pooled= */ false); // No retention for targeted services.
      res = clazz.cast(Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] {clazz},
          new ExceptionUnwrappingServiceProxy(res)));
    } else if (AieServiceInfo.isAlwaysCreate(clazz)) {
      res = clazz.cast(Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] {clazz},
          new AlwaysRefetchServiceProxy(clazz, instance)));
    } else if (ReflectionUtils.isAnnotationPresent(clazz, PooledClient.class)) {
      res = createApiFromInstance(clazz, instance, /* pooled= */ true);
    } else if (ReflectionUtils.isAnnotationPresent(clazz, SharedClient.class)) {
      res = clazz.cast(recordSharedClient(createApiFromInstance(clazz, instance, /* pooled= */ true)));
    } else {
      res = createApiFromInstance(clazz, instance, /* pooled= */ false);
      res = clazz.cast(Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] {clazz},
          new RefetchOnExceptionServiceProxy(clazz, instance, res)));
    }
    return res;
  }

  private static Object recordSharedClient(Object o) {
    Class<?> clazz = o.getClass();
    // putIfAbsent makes the first instance stored under its concrete class the winner. A caller
    // that loses the race gets the stored instance, and its own instance is dropped without being
    // closed.
    Object prev = sharedClients.putIfAbsent(clazz, o);
    if (prev != null) {
      return clazz.cast(prev);
    }
    log.info("SharedClient %s:%x initialized", clazz, System.identityHashCode(o));
    // The client is also stored under each interface its class declares directly, so getService on
    // the API interface finds it. Interfaces inherited through superclasses are not added.
    for (Class<?> iface : clazz.getInterfaces()) {
      sharedClients.put(iface, o);
    }
    return o;
  }

  @SuppressWarnings("unchecked")
  static <T> T pooledClient(Class<T> clazz,
      Class<?> actualClass,
      ClientApiFactory<T> clientFactory,
      List<Class<? extends Predicate<Throwable>>> transientPredicates)
          throws IllegalAccessException, BradatoException {
    // Exactly one of actualClass and clientFactory must be non-null. The proxy is built either
    // from the class or from the factory, never from both.
    if (actualClass != null && clientFactory != null) {
      throw new IllegalArgumentException("Only one of actualClass or clientFactory expected");
    }
    if (actualClass == null && clientFactory == null) {
      throw new IllegalArgumentException("One of actualClass or clientFactory expected");
    }

    if (actualClass != null) {
      // Even if we find one in the map, we don't want to call this unless we have a no-arg c'tor.
      try {
        // This instance is made only to check that a no-arg constructor exists, and it is thrown
        // away. The check runs on every call, even when a proxy for the class is already stored.
        actualClass.newInstance();
      } catch (InstantiationException e) {
        throw new BradatoException(PlatformError.INSTANTIATION_FAILED, e,
            "Classes annotated with @PooledClient must have a no-arg constructor");
      }
    }
    PooledClientProxy proxy = pooledProxies.get(clazz);
    if (proxy == null) {
      if (actualClass != null) {
        proxy = new PooledClientProxy(actualClass, transientPredicates);
      } else {
        proxy = new PooledClientProxy(clientFactory, clazz, transientPredicates);
      }
      // Two threads can build a proxy at the same time. Only the one that putIfAbsent stores is
      // used, and the losing proxy is left unclosed.
      PooledClientProxy existingProxy = pooledProxies.putIfAbsent(clazz, proxy);
      if (existingProxy != null) {
        proxy = existingProxy;
      }
    }
    T res = clazz.cast(Proxy.newProxyInstance(
        Thread.currentThread().getContextClassLoader(),
        new Class[] {clazz},
        proxy));
    // As with the proxy, the first retained service for the class wins, so every caller gets the
    // same object.
    T existingService = (T) pooledServices.putIfAbsent(clazz, res);
    if (existingService != null) {
      res = existingService;
    }
    return res;
  }

  @SuppressWarnings("unchecked")
  static <T> T createApiFromInstance(Class<T> clazz,
      ServiceInstance<AieServiceInfo> instance,
      boolean pooled) throws BradatoException {
    rwLock.readLock().lock();
    try {
      T res;
      // A service whose jvmId matches this JVM, and that has a local class, is created directly
      // without going over the network. Services that only have a local class are refused to
      // callers in other JVMs further down.
      if (isLocal(instance) && instance.getPayload().getLocalClass() != null) {
        // Create a local instance.
        try {
          res = clazz.cast(instance.getPayload().getLocalClass().newInstance());
          if (res instanceof RequiresServiceInfo) {
            ((RequiresServiceInfo) res).setAieServiceInfo(instance.getPayload());
          }
        } catch (InstantiationException | IllegalAccessException ex) {
          throw new BradatoException(PlatformError.SERVICE_CREATION_FAILURE, ex,
              "Cannot create instance of local class %s", instance.getPayload().getLocalClass());
        }
      } else if (instance.getPayload().getCustomFactory() != null) {
        @SuppressWarnings("rawtypes")
        Class<? extends RemoteClientApiFactory> factoryClass = instance.getPayload().getCustomFactory();
        // Create a custom proxy client.
        try {

          RemoteClientApiFactory<T> factory = factoryClass.newInstance();
          factory.setAddress(instance.getAddress());
          factory.setPort(instance.getPort());
          factory.setSslPort(instance.getSslPort());
          factory.setLocal(isLocal(instance));
          factory.setDescription(instance.getPayload().getDescription());
          factory.setFactoryParameters(instance.getPayload().getFactoryParams());
          for (Class<?> requiredParamType : instance.getPayload().getRequiredParams()) {
            Object paramValue = null;
            // Every registered parameter is checked and there is no early exit. If several
            // registered types can be assigned to the required type, the one visited last in the
            // map's iteration order is used, and that order is not fixed.
            for (Map.Entry<Class<?>, Object> entry : clientFactoryParams.entrySet()) {
              // Go through all registered parameters. If there is a parameter type that matches the current required
              // parameter type, use the parameter value for the current parameter.
              Class<?> paramType = entry.getKey();
              if (requiredParamType.isAssignableFrom(paramType)) {
                paramValue = entry.getValue();
              }
            }
            if (paramValue != null) {
              try {
                // The value is set through a bean property named after the required type with its
                // first letter lowered. For example, a required type ClientParams needs a setter
                // setClientParams on the factory.
                PropertyUtils.setSimpleProperty(factory, WordUtils.uncapitalize(requiredParamType.getSimpleName()), paramValue);
              } catch (Exception ex) {
                throw new BradatoException(PlatformError.SERVICE_CLIENT_PARAMS_REQUIRED, ex,
                    "Exception setting parameter %s, client factory %s for service %s requires registration of parameters of this type",
                    requiredParamType.getSimpleName(), factory.getClass(), clazz);
              }

            } else {
              // If no registered parameter can be assigned to a required type, creation fails.
              // setFactoryParams must be called before such a service is fetched.
              throw new BradatoException(PlatformError.SERVICE_CLIENT_PARAMS_REQUIRED,
                  "Client factory %s for service %s requires registration of parameters of type %s",
                  factory.getClass(), clazz, requiredParamType);
            }
          }

          if (pooled) {
            res = pooledClient(clazz, null, factory, instance.getPayload().getRecreationPredicates());
          } else {
            res = factory.getApi(clazz);
          }
        } catch (InstantiationException | IllegalAccessException ex) {
          throw new BradatoException(PlatformError.SERVICE_CREATION_FAILURE, ex,
              "Cannot create instance of local class %s", instance.getPayload().getLocalClass());
        }
      } else if (instance.getPayload().getLocalClass() != null) {
        throw new BradatoException(PlatformError.SERVICE_ONLY_AVAILABLE_LOCALLY,
            "Service %s is only available to local clients (via %s)", clazz, instance.getPayload().getLocalClass());
      } else {
        throw new BradatoException(PlatformError.CODE_ERROR,
            "No classes specified as implementations for accessing %s", clazz);
      }
      return res;
    } finally {
      rwLock.readLock().unlock();
    }
  }

  /**
   * Starts the service provider cache with round-robin load balancing.
   *
   * @param clazz service name to load balance
   * @return the service provider for the specified clazz
   * @throws BradatoException if unable to gain access to underlying configuration mechanism
   */
  static <T> ServiceProvider<AieServiceInfo> getProvider(Class<T> clazz) throws BradatoException {
    ServiceProvider<AieServiceInfo> provider = providers.get(clazz);
    if (provider == null) {
      try {
        provider = ServiceDiscoveryHelper.instance().serviceProviderBuilder()
            .providerStrategy(new RoundRobinUnlessLocalStrategy())
            .serviceName(clazz.getName())
            .build();
        fixExecutorClose(provider);
        provider.start();
      } catch (CuratorConnectionLossException ex) {
        if (provider != null) CloseableUtils.closeQuietly(provider);
        throw new BradatoException(PlatformError.UNHANDLED_EXCEPTION, ex,
            "Connection to configuration server lost.  Service %s not available", clazz);
      } catch (Exception e) {
        if (provider != null) CloseableUtils.closeQuietly(provider);
        throw new BradatoException(PlatformError.SERVICE_CREATION_FAILURE, e,
            "Could not start service provider for service %s", clazz);
      }
      // If another thread stored a provider first, this newly started one is closed and the stored
      // one is used. closeQuietly may throw IllegalStateException when the provider is not in a
      // closable state, so that exception is swallowed.
      ServiceProvider<AieServiceInfo> existingProvider = providers.putIfAbsent(clazz, provider);
      if (existingProvider != null) {
        try {
          CloseableUtils.closeQuietly(provider);
        } catch (IllegalStateException e) {
          // Ignore - another provider is already registered and will be used instead.
        }
        provider = existingProvider;
      }
    }
    return provider;
  }

  /**
   * Makes the provider's internal executor shut down on close. The flag is a private final field,
   * so getting access requires reflection.
   * @param provider the provider whose executor is adjusted
   */
  private static void fixExecutorClose(ServiceProvider<AieServiceInfo> provider) {
    try {
      // This walks private fields of the Curator classes, from the provider to its cache, then its
      // path cache, then its executor. If any field name changes, the walk fails, the exception is
      // logged and ignored, and the executor simply keeps its default close behaviour.
      Field providerCacheField = ServiceProviderImpl.class.getDeclaredField("cache");
      providerCacheField.setAccessible(true);
      Object providerCache = providerCacheField.get(provider);
      Field pathCacheField = providerCache.getClass().getDeclaredField("cache");
      pathCacheField.setAccessible(true);
      Object pathCache = pathCacheField.get(providerCache);
      Field executorField = pathCache.getClass().getDeclaredField("executorService");
      executorField.setAccessible(true);
      Object executor = executorField.get(pathCache);
      Field shutdownOnCloseField = executor.getClass().getDeclaredField("shutdownOnClose");
      shutdownOnCloseField.setAccessible(true);
      // Clearing the FINAL bit through Field.modifiers is what makes the final field writable.
      // Newer JDKs hide that field, and then this throws and the method falls through to the
      // ignore branch.
      Field modifiersField = Field.class.getDeclaredField("modifiers");
      modifiersField.setAccessible(true);
      // The field's existing modifiers are kept and only FINAL is cleared.
      modifiersField.setInt(shutdownOnCloseField, shutdownOnCloseField.getModifiers() & ~Modifier.FINAL);
      shutdownOnCloseField.set(executor, true);
    } catch (Exception ex) {
      // Just ignore, not a huge deal really
      log.ignoreException(ex);
    }
  }

  private static <T> ServiceInstance<AieServiceInfo> getServiceInstanceInternal(Class<T> clazz, String nodeName) throws BradatoException {
    rwLock.readLock().lock();
    try {
      ServiceProvider<AieServiceInfo> provider = getProvider(clazz);
      if (provider == null) {
        return null;
      }

      if (nodeName != null) {
        try {
          // Only instances whose payload node name matches are returned, and the first match wins.
          // Having no match is not an error here; it gives null, so getService keeps polling.
          Collection<ServiceInstance<AieServiceInfo>> instances = provider.getAllInstances();
          for (ServiceInstance<AieServiceInfo> i : instances) {
            if (nodeName.equals(i.getPayload().getNodeName())) {
              return i;
            }
          }
          return null;
        } catch (Exception e) {
          throw new BradatoException(PlatformError.SERVICE_CREATION_FAILURE, e,
              "Could not get instance of service %s", clazz);
        }
      } else {
        try {
          return provider.getInstance();
        } catch (Exception e) {
          throw new BradatoException(PlatformError.SERVICE_CREATION_FAILURE, e,
              "Could not get instance of service %s", clazz);
        }
      }
    } finally {
      rwLock.readLock().unlock();
    }
  }

  static <T> ServiceInstance<AieServiceInfo> getServiceInstance(Class<T> clazz, String nodeName) throws BradatoException {
    ServiceInstance<AieServiceInfo> instance = getServiceInstanceInternal(clazz, nodeName);

    if (instance == null) {
      throw new BradatoException(PlatformError.SERVICE_CREATION_FAILURE,
          "Could not get instance of service %s", clazz);
    } else {
      return instance;
    }
  }

  /**
   * Returns whether or not the service instance passed is actually running in this JVM
   * @param instance the instance to check
   * @return true if the service instance is local, false otherwise.
   */
  static boolean isLocal(ServiceInstance<AieServiceInfo> instance) {
    if (instance == null) {
      return false;
    }

    // The result is cached per instance. The cache is cleared together with serviceJvmId on
    // reset(true), so entries never compare against an old id.
    Boolean local = isLocalMap.get(instance);
    if (local == null) {
      local = instance.getPayload().getJvmId().equals(serviceJvmId);
      isLocalMap.put(instance, local);
    }
    return local;
  }

  /**
   * Listen for changes in the service, including transitions from unavailable to available.
   * @param clazz the class to listen to
   * @param listener the listener to invoke when the called service changes
   * @throws BradatoException if the service cache could not be started
   */
  public static <T> void addServiceListener(Class<T> clazz, ServiceListener listener) throws BradatoException {
    rwLock.readLock().lock();
    try {
      ServiceCache<AieServiceInfo> cache = caches.get(clazz);
      if (cache == null) {
        cache = ServiceDiscoveryHelper.instance().serviceCacheBuilder().name(clazz.getName())
            .threadFactory(ThreadUtils.newThreadFactory("ServiceCache"))
            .build();
        // The cache stored first wins. A losing cache is closed without ever having been started,
        // and only the winning cache is started.
        ServiceCache<AieServiceInfo> existingCache = caches.putIfAbsent(clazz, cache);
        if (existingCache != null) {
          try {
            CloseableUtils.closeQuietly(cache);
          } catch (IllegalStateException e) {
            // ignore - the cache registered by another caller is used instead
          }
          cache = existingCache;
        } else {
          try {
            cache.start();
          } catch (CuratorConnectionLossException ex) {
            throw new BradatoException(PlatformError.UNHANDLED_EXCEPTION, ex,
                "Connection to configuration server lost.  Service cache for service %s not available", clazz);
          } catch (Exception e) {
            throw new BradatoException(PlatformError.SERVICE_CREATION_FAILURE, e,
                "Could not start service cache for service %s", clazz);
          }
        }
      }
      // The listener is added even when the cache failed to start, because a start failure throws
      // before this line.
      cache.addListener(new AieServiceCacheListener(cache, listener), listenerExecutor);

      // Call the listener immediately if the service is already available.
      // Waits at most 2s for the service.
      try {
        // getService can itself wait here for up to 2 seconds while the read lock is held. A reset
        // cannot run during that time.
        if (ServiceFactory.getService(clazz, 2000, false) != null) {
          listener.serviceAvailable();
        }
      } catch (BradatoException e) {
        // ignore
      }
    } finally {
      rwLock.readLock().unlock();
    }
  }

  public static <T> T getFactoryParams(Class<T> clazz) {
    rwLock.readLock().lock();
    try {
      Object obj = clientFactoryParams.get(clazz);
      if (obj == null) {
        return null;
      }
      return clazz.cast(obj);
    } finally {
      rwLock.readLock().unlock();
    }
  }

  /**
   * Sets the parameters known to this ServiceFactory. When services that have
   * custom factories are retrieved, these parameters will be made available
   * to the custom factories, provided there is a property accessor for the
   * provided class in the custom factory.
   *
   * Note that the clientFactoryParams map stores the class of the provided
   * parameters as well as its superclasses (below Object) and its directly
   * implemented interfaces, so setting parameters under any of these
   * classes will overwrite any existing parameters.
   * @param params the parameters to register
   */
  public static void setFactoryParams(Object params) {
    rwLock.readLock().lock();
    try {
      clientFactoryParams.put(params.getClass(), params);
      // The parameters are also stored under each superclass below Object, so
      // getFactoryParams(SuperType.class) finds them.
      for (Class<?> superClazz = params.getClass().getSuperclass(); superClazz != null && superClazz != Object.class; superClazz = superClazz.getSuperclass()) {
        clientFactoryParams.put(superClazz, params);
      }
      for (Class<?> interfaze : params.getClass().getInterfaces()) {
        clientFactoryParams.put(interfaze, params);
      }
    } finally {
      rwLock.readLock().unlock();
    }
  }

  /**
   * Resets the internal state of the service factory.  All connections to services
   * are closed, all listeners are removed, and the executor is discarded.  This
   * should *only* ever be done if a connection to the registry server is lost
   * and all services need to be re-created.  This should never be needed by
   * any implementation other than internal to the service factory.
   *
   * @param clearServices a boolean indicating whether known registered services should be forgotten
   */
  public static void reset(boolean clearServices) {
    rwLock.writeLock().lock();
    try {
      log.info("Resetting service connections, listeners, and client parameters");
      // Providers, caches and pooled proxies are closed before their maps are cleared.
      for (ServiceProvider<AieServiceInfo> provider : providers.values()) {
        IOUtils.close(provider);
      }
      providers.clear();
      for (ServiceCache<AieServiceInfo> cache : caches.values()) {
        IOUtils.close(cache);
      }
      caches.clear();
      lastRegistration.clear();
      sharedClients.clear();
      pooledServices.clear();
      for (PooledClientProxy proxy : pooledProxies.values()) {
        IOUtils.close(proxy);
      }
      pooledProxies.clear();
      // The old listener executor is shut down with shutdownNow, so listener tasks that are still
      // running get interrupted.
      initializeListenerExecutor();
      if (clearServices) {
        clientFactoryParams.clear();
        registeredServices.clear();
        isLocalMap.clear();
        // A fresh JVM id makes every previously registered instance count as remote from now on.
        serviceJvmId = UUID.randomUUID();
      } else {
        // Re-register everything we've got
        for (ServiceInstance<AieServiceInfo> info : registeredServices) {
          try {
            registerService(info);
            log.info("Re-registered service %s after connection loss", info.getName());
          } catch (BradatoException ae) {
            registeredServices.remove(info);
            log.error(ae.getErrorCode(), ae, "Could not re-register service %s, it will no longer be provided by this node", info.getName());
          }
        }
      }

      // Closeables are closed on every reset but stay in the list, so a later reset closes them
      // again.
      for (Closeable closeable : closeables) {
        IOUtils.close(closeable);
      }

    } finally {
      rwLock.writeLock().unlock();
    }
  }

  static void lockForWrite() {
    rwLock.writeLock().lock();
  }

  static void unlockForWrite() {
    rwLock.writeLock().unlock();
  }

  @SafeVarargs
  public static <T> AieServiceInfo prepareServiceInfo(String description,
      Class<? extends RemoteClientApiFactory> customFactory,
      Class<? extends Predicate<Throwable>>... predicates)
          throws BradatoException {
    AieServiceInfo serviceInfo = new AieServiceInfo();
    serviceInfo.setDescription(description);
    serviceInfo.setCustomFactory(customFactory);
    for (Class<? extends Predicate<Throwable>> predicate : predicates) {
      serviceInfo.addRecreationPredicate(predicate);
    }
    // Only inner classes that are not static are refused, since they cannot be created without an
    // enclosing instance. Top-level and static nested classes pass, and so does no factory at all.
    if (customFactory != null && customFactory.isMemberClass()) {
      if (!Modifier.isStatic(customFactory.getModifiers())) {
        throw new BradatoException(PlatformError.SERVICE_REGISTRATION_FAILURE,
            "Invalid factory class %s, only top-level or static nested classes may serve as custom factories", customFactory);
      }
    }
    return serviceInfo;
  }

  public static ServiceInstanceBuilder<AieServiceInfo> prepareServiceInstanceBuilder(String apiClassName, AieServiceInfo serviceInfo, int port) throws BradatoException {
    return CuratorHelper.serviceInstanceBuilder()
        .name(apiClassName).payload(serviceInfo).port(port);
  }

  /**
   * Access to registration of another thing to be closed when the service factory is reset.  This is necessary
   * only when the service registration is not done through the factory itself.
   * @param closeable the object to close on reset
   */
  public static void addCloseable(Closeable closeable) {
    rwLock.readLock().lock();
    try {
      closeables.add(closeable);
    } finally {
      rwLock.readLock().unlock();
    }
  }

  public static class AieServiceCacheListener implements ServiceCacheListener {

    private final ServiceCache<AieServiceInfo> cache;
    private final ServiceListener listener;

    public AieServiceCacheListener(ServiceCache<AieServiceInfo> cache, ServiceListener listener) {
      this.listener = listener;
      this.cache = cache;
    }

    @Override
    public void stateChanged(CuratorFramework client, ConnectionState newState) {
      log.info("State change: %s", newState);
    }

    @Override
    public void cacheChanged() {
      // The listener is told only when at least one instance exists. Changes that leave the cache
      // empty are not reported.
      if (!cache.getInstances().isEmpty()) {
        try {
          // Listener failures are logged rather than thrown, so the cache keeps delivering later
          // events.
          listener.serviceAvailable();
        } catch (Exception ex) {
          log.warn(PlatformError.UNHANDLED_EXCEPTION, "Listener of class type %s encountered exception: %s", listener.getClass(), ex.getMessage());
        }
      }
    }
  }
}
