/*
 * Exposes an arbitrary object as a DynamicMBean whose attributes and operations come from JMX
 * annotations on a class. The constructor fetches that class's BradatoMBeanInfo from a static
 * cache shared by all instances, so introspection runs once per class. Every later call looks up a
 * Method in that info and invokes it reflectively on the wrapped object. Unknown attributes raise
 * AttributeNotFoundException, and reflection failures become ReflectionException or
 * MBeanException. The bulk getters and setters log and skip failures per attribute rather than
 * failing the whole request.
 */
package com.bradato.client.exposedapi;

import com.bradato.util.BradatoLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

public class BradatoMBean<T> implements DynamicMBean {
    
    protected static final BradatoLogger log = BradatoLogger.getLogger(BradatoMBean.class);
    
    /**
     * Maps each introspected class to its info. It is static and shared by every wrapper, and
     * access is guarded by synchronizing on the map itself because HashMap is not thread-safe.
     */
    private static HashMap<Class<?>, BradatoMBeanInfo> cachedInfo = new HashMap<>();
    
    private final BradatoMBeanInfo beanInfo;
    private final T bean;
    
    /**
     * Introspects the bean's runtime class; use the two-argument form to expose only what a given
     * class or interface declares.
     */
    public BradatoMBean(T bean) {
        this(bean, bean.getClass());
    }
    
    /**
     * beanClass decides which annotated methods are exposed, while calls are made on bean, so bean
     * must be an instance of beanClass or Method.invoke will reject it.
     */
    public BradatoMBean(T bean, Class<?> beanClass) {
        this.bean = bean;
        // Check and insert happen under one lock, so two threads wrapping the same class never
        // build two infos. An invalid annotation makes BradatoMBeanInfo throw here, and nothing is
        // cached for that class.
        synchronized (cachedInfo) {
            if (!cachedInfo.containsKey(beanClass)) {
                beanInfo = new BradatoMBeanInfo(beanClass);
                cachedInfo.put(beanClass, beanInfo);
            } else {
                beanInfo = cachedInfo.get(beanClass);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.management.DynamicMBean#getMBeanInfo()
     */
    @Override
    public MBeanInfo getMBeanInfo() {
        return beanInfo.getMBeanInfo();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.management.DynamicMBean#getAttribute(java.lang.String)
     */
    @Override
    public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException {
        // The name is the key built by BradatoMBeanInfo, e.g. getter getCount or isCount gives
        // "Count". A write-only attribute has no getter, so it also ends in
        // AttributeNotFoundException.
        Method method = beanInfo.getAttributeGetter(attribute);
        if (method != null) {
            try {
                return method.invoke(bean);
            } catch (InvocationTargetException e) {
                throw new ReflectionException(e);
            } catch (IllegalAccessException e) {
                throw new ReflectionException(e);
            } catch (Exception e) {
                // Any other failure, for example IllegalArgumentException from Method.invoke, is
                // reported as MBeanException.
                throw new MBeanException(e);
            }
        }
        throw new AttributeNotFoundException(attribute);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.management.DynamicMBean#setAttribute(javax.management.Attribute)
     */
    @Override
    public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException,
            MBeanException, ReflectionException {
        Method method = beanInfo.getAttributeSetter(attribute.getName());
        if (method != null) {
            try {
                // A value whose type does not match the setter's parameter makes Method.invoke
                // throw IllegalArgumentException, which the generic catch turns into
                // MBeanException.
                method.invoke(bean, attribute.getValue());
                return;
            } catch (InvocationTargetException e) {
                throw new ReflectionException(e);
            } catch (IllegalAccessException e) {
                throw new ReflectionException(e);
            } catch (Exception e) {
                throw new MBeanException(e);
            }
        }
        throw new AttributeNotFoundException(attribute.getName());
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.management.DynamicMBean#invoke(java.lang.String,
     * java.lang.Object[], java.lang.String[])
     */
    @Override
    public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException,
            ReflectionException {
        // Null arrays become empty so that a no-argument operation is found: its Signature holds
        // an empty parameter array, and Arrays.equals matches that against an empty array but not
        // a null one.
        params = params == null ? new Object[] {} : params;
        signature = signature == null ? new String[] {} : signature;
        
        // The lookup misses unless each signature string equals Class.getName() of the parameter
        // type, e.g. "int", "java.lang.String" or "[I"; a miss returns null without any exception.
        Method method = beanInfo.getInvokableMethod(actionName, signature);
        if (method != null) {
            try {
                return method.invoke(bean, params);
            } catch (IllegalAccessException e) {
                throw new ReflectionException(e);
            } catch (IllegalArgumentException e) {
                throw new ReflectionException(e);
            } catch (InvocationTargetException e) {
                // Unwraps the operation's own exception so the client sees it. An Error has no
                // Exception cause, so it stays wrapped in the InvocationTargetException.
                throw new MBeanException(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
            } catch (RuntimeException e) {
                throw new MBeanException(e);
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.management.DynamicMBean#getAttributes(java.lang.String[])
     */
    @Override
    public final AttributeList getAttributes(String[] attributes) {
        AttributeList attrs = new AttributeList();
        // Each name is read independently, and one that is unknown or fails is logged and left
        // out, so the returned list may be shorter than the request.
        for (String attr : attributes) {
            try {
                attrs.add(new Attribute(attr, getAttribute(attr)));
            } catch (Exception e) {
                log.ignoreException(e);
            }
        }
        return attrs;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.management.DynamicMBean#setAttributes(javax.management.
     * AttributeList)
     */
    @Override
    public final AttributeList setAttributes(AttributeList attributes) {

        AttributeList attrs = new AttributeList();
        // Copying into an Attribute[] gives typed elements for the loop.
        for (Attribute attr : attributes.toArray(new Attribute[attributes.size()])) {
            String attName = attr.getName();
            try {
                try {
                    // The finally reads the value back even when the set failed, so the result
                    // shows what the attribute holds afterwards. If that read throws, for instance
                    // for a write-only attribute, the entry is omitted and only the read's
                    // exception is logged.
                    setAttribute(attr);
                } finally {
                    attrs.add(new Attribute(attName, getAttribute(attName)));
                }
            } catch (Exception e) {
                log.ignoreException(e);
            }
        }
        return attrs;
    }
}
