package com.bradato.client.exposedapi;

import com.bradato.platform.util.ReflectionUtils;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.BradatoRuntimeException;
import com.bradato.sdk.client.exposedapi.jmx.JmxManageable;
import com.bradato.sdk.error.PlatformError;
import com.bradato.service.AbstractTransientExceptionPredicate;
import com.bradato.service.AieServiceInfo;
import com.bradato.service.JmxAuthParams;
import com.bradato.service.ServiceFactory;
import com.bradato.util.BradatoLogger;
import com.bradato.util.JmxUtils;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.rmi.ConnectException;
import java.util.ArrayList;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.JMException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.apache.commons.lang.StringUtils;
import org.apache.curator.x.discovery.ServiceInstance;

public class JMXUtils extends JmxUtils {

    public static final String BRADATO_DOMAIN = "Bradato";

    public static final String SYS_PROP_ENABLE_REMOTE_JMX = "bradato.jmx.remote.enable";

    public static final String SYS_PROP_JMX_AUTH_PROVIDER_BEAN_NAME = "bradato.jmx.auth.provider.bean.name";

    public static final String SYS_PROP_ENABLE_SSL_JMX = "bradato.jmx.ssl.enable";

    private static BradatoLogger log = BradatoLogger.getLogger(JMXUtils.class);

    /**
     * Builds an object name string in the Bradato JMX domain.
     * 
     * @param format the format of the key properties
     * @param args the format arguments
     * @return the object name string
     */
    private static String formatObjectName(String format, Object... args) {
        return BRADATO_DOMAIN + ":" + String.format(format, args);
    }

    /**
     * Returns null instead of throwing on a malformed name, so callers must check before
     * registering.
     */
    public static ObjectName newObjectName(String format, Object... args) {

        String name = formatObjectName(format, args);

        try {
            return new ObjectName(name);
        } catch (MalformedObjectNameException e) {
            log.warn(PlatformError.JMX_ERROR, e, "Illegal JMX ObjectName '%s'", name);
            return null;
        }
    }

    public static ObjectName objectName(Class<?> clazz, String type, String category, String instanceName)
            throws MalformedObjectNameException {
        // Unlike newObjectName, this propagates MalformedObjectNameException. It breaks if any
        // argument contains characters illegal in an ObjectName value, such as a comma or '='.
        return new ObjectName(formatObjectName("type=%s,category=%s,name=%s,instance=%s", type, category, clazz
                .getSimpleName(), instanceName));
    }

    public static MBeanServer getMBeanServer() {
        return ManagementFactory.getPlatformMBeanServer();
    }

    /**
     * Unregisters all MBeans whose domain contains Bradato or Mule.
     * 
     * @return true when JMX beans have been de-registered (false otherwise).
     */
    public static synchronized boolean confirmDeregistration() {
        final ArrayList<ObjectName> ours = new ArrayList<ObjectName>();

        final Set<ObjectName> beans = getMBeanServer().queryNames(null, null);

        for (ObjectName bean : beans) {
            if (bean.getDomain().contains(BRADATO_DOMAIN) || bean.getDomain().contains("Mule")) {
                ours.add(bean);
            }
        }
        
        if(ours.size() > 0) {
            for (ObjectName oname : ours) {
                try {
                    unregisterMBean(oname);
                } catch (InstanceNotFoundException e) {
                    // ignore
                } catch (JMException e) {
                    log.error(PlatformError.JMX_ERROR, e, "Error while auto-deregistering %s", oname.getCanonicalName());
                }
                
                // This is logged even when the unregister failed or the bean was already gone.
                log.debug("Auto-deregistered %s", oname.getCanonicalName());
            }
        }
        
        return ours.size() > 0;
    }

    /**
     * Registers the MBean at a location based on the bean class and the instance name.
     * 
     * @param bean the bean instance
     * @param instance the instance name; the bean's hash code is used when blank
     * @throws MalformedObjectNameException
     * @throws MBeanRegistrationException
     * @throws NotCompliantMBeanException
     * @throws InstanceAlreadyExistsException
     */
    public static <T> ObjectName registerMBeanInstance(T bean, String instance) throws MalformedObjectNameException,
            MBeanRegistrationException, NotCompliantMBeanException, InstanceAlreadyExistsException {
        // Falls back to the hash code, for example "12345678". Distinct beans with equal hash
        // codes would then collide with InstanceAlreadyExistsException.
        if (StringUtils.isBlank(instance)) {
            instance = String.valueOf(bean.hashCode());
        }
        return registerMBean(bean, objectName(bean.getClass(), "other", bean.getClass().getPackage().getName(), instance));
    }

    /**
     * Registers the MBean at a location based on the passed bean object and object name.
     * 
     * @param bean the bean instance
     * @param oName the registration name
     * @throws MalformedObjectNameException
     * @throws MBeanRegistrationException
     * @throws NotCompliantMBeanException
     * @throws InstanceAlreadyExistsException
     */
    public static <T> ObjectName registerMBean(T bean, ObjectName oName) throws MalformedObjectNameException,
            MBeanRegistrationException, NotCompliantMBeanException, InstanceAlreadyExistsException {
        if (bean != null) {
            return registerMBean(bean.getClass(), bean, oName);
        } else {
            return null;
        }
    }

    /**
     * Registers an MBean at a location based on the passed bean object and object name.
     * 
     * @param beanClass the desired mbean interface class
     * @param bean the bean instance
     * @param oName the registration name
     * @throws MalformedObjectNameException
     * @throws MBeanRegistrationException
     * @throws NotCompliantMBeanException
     * @throws InstanceAlreadyExistsException
     */
    public static <T> ObjectName registerMBean(Class<?> beanClass, T bean, ObjectName oName)
            throws MalformedObjectNameException, MBeanRegistrationException, NotCompliantMBeanException,
            InstanceAlreadyExistsException {

        if (bean == null) {
            return null;
        }

        if (oName == null) {
            throw new IllegalArgumentException("Object Name must not be null");
        }

        log.debug("Attempting to register: %s", oName);

        final String className = bean.getClass().getName();
        final String mbeanName = className + "MBean";
        final String mxbeanName = className + "MXBean";
        MBeanServer server = getMBeanServer();

        if(server == null) {
            log.warn(PlatformError.JMX_ERROR, "Could not find JMX server.");
            return null;
        }
        
        // A bean that already implements a Standard MBean or MXBean interface named after its own
        // class is registered as is, and beanClass is ignored.
        for (Class<?> c : bean.getClass().getInterfaces()) {
            if (mbeanName.equals(c.getName()) || mxbeanName.equals(c.getName())) {
                server.registerMBean(bean, oName);
                return oName;
            }
        }
        // Only classes marked JmxManageable get the reflective wrapper. Anything else is handed to
        // the server directly and must already be JMX compliant.
        if (beanClass.getAnnotation(JmxManageable.class) != null) {
            server.registerMBean(new BradatoMBean<T>(bean, beanClass), oName);
        } else {
            server.registerMBean(bean, oName);
        }
        return oName;
    }

    public static <T> ObjectName register(ObjectName name, T bean) {
        if (bean == null || name == null) {
            return null;
        }
        // Converts every failure into a warning and a null return, so a caller cannot tell a
        // failed registration from a null argument.
        try {
            return registerMBean(bean, name);
        } catch (Exception e) {
            log.warn(PlatformError.JMX_ERROR, e, "Failed to register MBean '%s'", name);
            return null;
        }
    }

    public static ObjectName unregister(ObjectName name) {
        if (name != null) {
            try {
                getMBeanServer().unregisterMBean(name);
            } catch (MBeanRegistrationException e) {
                log.warn(PlatformError.JMX_ERROR, e, "Failed to unregister MBean '%s'", name);
            } catch (InstanceNotFoundException e) {
                // ignore
            } catch (RuntimeException e) {
                log.warn(PlatformError.JMX_ERROR, e, "Failed to unregister MBean '%s'", name);
            }
        }
        // Always returns null, so callers can clear a stored name with name = unregister(name).
        return null;
    }

    public static ServiceInstance<AieServiceInfo> expose(ObjectName oname, Class<?> apiClass, Object api,
            boolean remoteAuth, int rmiPort) throws BradatoException {
        log.debug("Registering mBean %s", oname);
        // If the name is already registered, nothing is exposed or registered for discovery, and
        // the method returns null.
        if (!getMBeanServer().isRegistered(oname)) {
            try {
                // Register under apiClass rather than the class of 'api'
                registerMBean(apiClass, api, oname);
            } catch (InstanceAlreadyExistsException | MalformedObjectNameException | MBeanRegistrationException
                     | NotCompliantMBeanException ex) {
                throw new BradatoException(PlatformError.SERVICE_CREATION_FAILURE, ex,
                        "Could not expose %s API", apiClass.getSimpleName());
            }

            String description = "AIE " + apiClass.getSimpleName();
            AieServiceInfo serviceInfo = ServiceFactory.prepareServiceInfo(description, JmxApiServiceFactory.class);

            // Connection refusals let the client recreate the service instead of failing
            // permanently.
            serviceInfo.addRecreationPredicate(JmxConnectionErrorPredicate.class);
            if (remoteAuth) {
                serviceInfo.addRequiredParams(JmxAuthParams.class);
                // Local factory parameters deliberately throw if credentials are requested, so an
                // in-process lookup never goes through authenticated JMX.
                ServiceFactory.setFactoryParams(new JmxAuthParams() {
                    @Override
                    public String getUsername() {
                        throw new BradatoRuntimeException(PlatformError.SERVICE_CREATION_FAILURE,
                                "Local service call should not be via JMX and require authentication.");
                    }

                    @Override
                    public String getPassword() {
                        throw new BradatoRuntimeException(PlatformError.SERVICE_CREATION_FAILURE,
                                "Local service call should not be via JMX and require authentication.");
                    }
                });
            }

            // The service is announced under the API class's fully qualified name on the given RMI
            // port. Clients locate it by that name.
            ServiceInstance<AieServiceInfo> service = ServiceFactory.prepareServiceInstanceBuilder(apiClass.getName(),
                    serviceInfo, rmiPort).build();
            ServiceFactory.registerService(service);

            return service;
        }

        return null;
    }

    public static class JmxConnectionErrorPredicate extends AbstractTransientExceptionPredicate {
        @Override
        protected boolean isTransient(Throwable t) {
            // Both the RMI and socket variants of ConnectException count as transient. Other
            // failures do not trigger recreation.
            return t instanceof ConnectException || t instanceof java.net.ConnectException;
        }
    }

    /**
     * Method to unregister an MBean at a location
     * 
     * @param oName the registration name
     * @throws MBeanRegistrationException
     * @throws InstanceNotFoundException
     */
    public static void unregisterMBean(ObjectName oName) throws InstanceNotFoundException, MBeanRegistrationException {
        // Unlike unregister, this does not swallow InstanceNotFoundException. Callers must handle
        // an already-removed name.
        if (oName == null) {
            return;
        }
        getMBeanServer().unregisterMBean(oName);
    }

    /**
     * Method that returns whether the passed method is a valid readable JMX property. Readable methods are public
     * getters.
     */
    public static boolean isValidReadable(Method method) {
        return ReflectionUtils.isGetter(method);
    }

    /**
     * Method that returns whether the passed method is a valid writable JMX property. Writable methods are public
     * setters.
     */
    public static boolean isValidWritable(Method method) {
        return ReflectionUtils.isSetter(method);
    }

    /**
     * Method that returns whether the passed method is a valid invokable JMX operation. Invokable methods must be
     * public.
     */
    public static boolean isValidInvokable(Method method) {
        return ReflectionUtils.isPublic(method);
    }
}
