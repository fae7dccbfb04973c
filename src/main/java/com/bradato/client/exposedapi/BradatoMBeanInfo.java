/*
 * Introspects a class once and records which methods carry JmxReadable, JmxWritable or
 * JmxInvokable. From this it builds both the MBeanInfo that JMX clients see and the lookup tables
 * BradatoMBean uses to dispatch calls. The constructor walks the interfaces of the class and of
 * each superclass first, then the class's own public methods. Getters and setters are merged by
 * attribute name into Attribute records, and operations are keyed by name plus parameter type
 * names. A method that fails its annotation check throws IllegalArgumentException and aborts
 * construction; after construction the maps are only read.
 */
package com.bradato.client.exposedapi;

import com.bradato.platform.util.ReflectionUtils;
import com.bradato.sdk.client.exposedapi.jmx.JmxInvokable;
import com.bradato.sdk.client.exposedapi.jmx.JmxReadable;
import com.bradato.sdk.client.exposedapi.jmx.JmxWritable;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;

class BradatoMBeanInfo {

    /**
     * Shared empty arrays, since these MBeans declare no constructors or notifications.
     */
    private static final MBeanConstructorInfo[] NO_CONSTRUCTORS = new MBeanConstructorInfo[0];
    private static final MBeanNotificationInfo[] NO_NOTIFICATIONS = new MBeanNotificationInfo[0];

    private final MBeanInfo mbeanInfo;
    /**
     * Keyed by the method name with its get, is or set prefix removed, so getX and setX fill one
     * record.
     */
    private final HashMap<String, Attribute> attrs = new HashMap<>();
    /**
     * Keyed by name and parameter type names so that overloads stay distinct.
     */
    private final HashMap<Signature, Method> methods = new HashMap<>();

    public BradatoMBeanInfo(Class<?> beanClass) {

        // Interfaces go first and the class's own public methods second, so when both yield the
        // same attribute or signature, the later registration replaces the earlier Method.
        addInterfaces(beanClass);
        for (Method method : beanClass.getMethods()) {
            addSetter(method);
            addGetter(method);
            addOperation(method);
        }

        // Reject JMX annotations on non-public declared methods.
        for (Method method : beanClass.getDeclaredMethods()) {
            // getMethods returns only public methods, so an annotated non-public one would
            // otherwise be skipped silently. This scan covers only methods declared by beanClass
            // itself, not those of its superclasses.
            if (!ReflectionUtils.isPublic(method)) {
                Annotation[] annos = method.getAnnotations();
                for (Annotation anno : annos) {
                    if (anno instanceof JmxReadable || anno instanceof JmxWritable || anno instanceof JmxInvokable) {
                        invalidMethod(method, anno, "Method must be public");
                    }
                }
            }
        }

        MBeanAttributeInfo[] attributeInfo = new MBeanAttributeInfo[attrs.size()];
        int i = 0;

        for (Map.Entry<String, Attribute> entry : attrs.entrySet()) {
            // Attribute order follows HashMap iteration and is not sorted, unlike the operations.
            attributeInfo[i] = entry.getValue().getAttributeInfo(entry.getKey());
            ++i;
        }

        MBeanOperationInfo[] operationInfo = new MBeanOperationInfo[methods.size()];
        i = 0;

        for (Method method : methods.values()) {
            // The description is null; MBeanOperationInfo takes the name, parameter types and
            // return type from the Method.
            operationInfo[i] = new MBeanOperationInfo(null, method);
            ++i;
        }

        // Sorts by name only; the stable object sort keeps overloads of one name in the order the
        // map yielded them.
        Arrays.sort(operationInfo, new OperationComparator());

        // The MBean's class name is beanClass's name, which can differ from the wrapped instance's
        // class.
        mbeanInfo = new MBeanInfo(beanClass.getName(), null, attributeInfo, NO_CONSTRUCTORS, operationInfo,
                NO_NOTIFICATIONS);

    }

    public MBeanInfo getMBeanInfo() {
        return mbeanInfo;
    }

    /**
     * Returns null both for an unknown name and for a write-only attribute.
     */
    public Method getAttributeGetter(String attribute) {
        Attribute attr = attrs.get(attribute);
        if (attr != null) {
            return attr.getter;
        }
        return null;
    }

    public Method getInvokableMethod(String name, String[] signature) {
        // Matches only when the caller's strings equal Class.getName() of each parameter type, in
        // order.
        return methods.get(new Signature(name, signature));
    }

    public Method getAttributeSetter(String attribute) {
        Attribute attr = attrs.get(attribute);
        if (attr != null) {
            return attr.setter;
        }
        return null;
    }

    /**
     * Upper-cases only the first character, e.g. "count" becomes "Count"; an empty string is
     * returned as is.
     */
    public static String capitalize(String value) {
        if (value.length() > 0) {
            return Character.toUpperCase(value.charAt(0)) + value.substring(1);
        }
        return value;
    }

    /**
     * Recurses up the superclass chain until getSuperclass() returns null, registering annotated
     * methods from every interface found. getMethods on an interface also returns methods
     * inherited from its superinterfaces, so those are covered too.
     */
    private void addInterfaces(Class<?> beanClass) {
        for (Class<?> iface : beanClass.getInterfaces()) {
            for (Method method : iface.getMethods()) {
                addSetter(method);
                addGetter(method);
                addOperation(method);
            }
        }

        Class<?> superClass = beanClass.getSuperclass();
        if (superClass != null) {
            addInterfaces(superClass);
        }
    }

    private void addGetter(Method method) {
        Annotation anno = method.getAnnotation(JmxReadable.class);
        final boolean readable = anno != null;
        if (readable) {
            String name = method.getName();
            if (JMXUtils.isValidReadable(method)) {
                // getCount and isCount both map to "Count", while a readable method named plain
                // count keeps "count" as its key.
                if (name.startsWith("get")) {
                    name = name.substring(3);
                } else if (name.startsWith("is")) {
                    name = name.substring(2);
                }
                Attribute attr = attrs.get(name);
                if (attr == null) {
                    attr = new Attribute();
                    attrs.put(name, attr);
                }
                attr.setGetter(method);
            } else {
                invalidMethod(method, anno, "Not a valid getter");
            }
        }

    }

    private void addSetter(Method method) {
        Annotation anno = method.getAnnotation(JmxWritable.class);
        final boolean writable = anno != null;
        if (writable) {
            String name = method.getName();
            if (JMXUtils.isValidWritable(method)) {
                // Only "set" is stripped, so setCount pairs with getCount under "Count".
                if (name.startsWith("set")) {
                    name = name.substring(3);
                }
                Attribute attr = attrs.get(name);
                if (attr == null) {
                    attr = new Attribute();
                    attrs.put(name, attr);
                }
                attr.setSetter(method);
            } else {
                invalidMethod(method, anno, "Not a valid setter");
            }
        }
    }

    private void addOperation(Method method) {
        Annotation anno = method.getAnnotation(JmxInvokable.class);
        final boolean invokable = anno != null;

        if (!invokable) {
            return;
        }

        if (JMXUtils.isValidInvokable(method)) {
            methods.put(new Signature(method), method);
        } else {
            // The message reads "Method must be public" because isValidInvokable checks only
            // visibility.
            invalidMethod(method, anno, "Method must be public");
        }
    }

    /**
     * Throws an IllegalArgumentException with a standard message for errors dealing with JMX annotations.
     * 
     * @param method the erroneous method
     * @param anno the annotation
     * @param msg the detailed error message
     */
    private static void invalidMethod(Method method, Annotation anno, String msg) throws IllegalArgumentException {
        // For example, a JmxReadable method that fails the getter check yields a message ending
        // "[@JmxReadable]: Not a valid getter".
        throw new IllegalArgumentException(String.format("Method [%s] is not valid for annotation [@%s]: %s", method,
                anno.annotationType().getSimpleName(), msg));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof BradatoMBeanInfo) {
            BradatoMBeanInfo other = (BradatoMBeanInfo) o;
            // Compares introspection results only. The cached per-class use in BradatoMBean does
            // not depend on this.
            return this.mbeanInfo.equals(other.mbeanInfo) && attrs.equals(other.attrs);

        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // The sum of both hashes, so objects equal under equals get equal codes.
        return mbeanInfo.hashCode() + attrs.hashCode();
    }

    /**
     * Orders operations by name alone. All instances compare equal, hence the constant hash code.
     */
    private static class OperationComparator implements Serializable, Comparator<MBeanOperationInfo> {

        private static final long serialVersionUID = -856566046053969171L;

        @Override
        public int compare(MBeanOperationInfo a, MBeanOperationInfo b) {
            return a.getName().compareTo(b.getName());
        }

        @Override
        public boolean equals(Object o) {
            return (o instanceof OperationComparator);
        }

        @Override
        public int hashCode() {
            return 42;
        }
    }

    /**
     * Merges the getter and setter of one attribute. Its type comes from whichever was set last:
     * the getter's return type or the setter's single parameter type.
     */
    private static class Attribute {

        private JmxReadable readable = null;
        private Method getter = null;
        private Method setter = null;
        private Class<?> type = null;

        public void setGetter(Method method) {
            this.getter = method;
            // Kept so getAttributeInfo can read the description; a setter carries none.
            this.readable = method.getAnnotation(JmxReadable.class);
            this.type = method.getReturnType();
        }

        public void setSetter(Method method) {
            Class<?>[] types = method.getParameterTypes();
            // A method with any parameter count other than one is ignored and leaves the record
            // unchanged.
            if (types.length == 1) {
                this.setter = method;
                this.type = types[0];
            }
        }

        public MBeanAttributeInfo getAttributeInfo(String name) {
            // The isIs flag of MBeanAttributeInfo is true only when a getter exists and its name
            // starts with "is", e.g. isEnabled.
            boolean isable = (this.getter != null && this.getter.getName().startsWith("is"));

            // The description stays empty for a write-only attribute, which has no JmxReadable
            // annotation.
            String desc = "";
            if (this.readable != null) {
                desc = this.readable.desc();
            }

            return new MBeanAttributeInfo(name, this.type.getName(), desc, (this.getter != null),
                    (this.setter != null), isable);
        }
    }

    /**
     * The operation key is the name plus parameter type names from Class.getName(), e.g. foo(int,
     * String) becomes foo with ["int", "java.lang.String"].
     */
    private static class Signature {

        private final String name;
        private final String[] params;

        public Signature(String name, String[] params) {
            super();
            this.name = name;
            this.params = params;
        }

        /**
         * Initialize the Signature from a Method object.
         * 
         * @param method the {@link Method}
         */
        public Signature(Method method) {
            Class<?>[] paramTypes = method.getParameterTypes();
            this.name = method.getName();
            this.params = new String[paramTypes.length];
            for (int i = 0; i < this.params.length; i++) {
                this.params[i] = paramTypes[i].getName();
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            // Equal signatures have equal names and element-wise equal arrays, so they always
            // produce equal hashes, as HashMap requires.
            return this.name.hashCode() | Arrays.hashCode(this.params);
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (o instanceof Signature) {
                Signature other = (Signature) o;
                return this.name.equals(other.name) && Arrays.equals(this.params, other.params);
            }
            return false;
        }
    }
}
