package com.bradato.platform.util;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.PlatformError;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Static reflection helpers; lookups return null when nothing matches, while loading and
 * instantiation failures are wrapped in BradatoException.
 */
public final class ReflectionUtils {

    public static boolean isPublic(final Method method) {
        return (method.getModifiers() & Modifier.PUBLIC) != 0;
    }


    
    /**
     * Any public, no-argument, non-void method counts, so methods such as hashCode also qualify as
     * getters.
     */
    public static boolean isGetter(final Method method) {
        if (!isPublic(method)) {
            return false;
        }
        if (method.getParameterTypes().length != 0) {
            return false;
        }
        if (method.getReturnType() == void.class) {
            return false;
        }
        // the getFoo naming convention is not required
        return true;
    }

    
    /**
     * Any public method with one parameter and a void return counts, whatever its name.
     */
    public static boolean isSetter(final Method method) {
        if (!isPublic(method)) {
            return false;
        }
        if (method.getParameterTypes().length != 1) {
            return false;
        }
        if (method.getReturnType() != void.class) {
            return false;
        }
        return true;
    }

    public static Method getGetter(Class<?> beanClass, String name) {
        try {
            // An empty name returns null without a lookup; a null name throws NullPointerException
            // here.
            if (name.length() <= 0) {
                return null;
            }
            // getMethod only finds public methods, including inherited ones; a match that is not a
            // getter also gives null.
            final Method param = beanClass.getMethod(name, new Class<?>[0]);
            return isGetter(param) ? param : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public static Method getSetter(Class<?> beanClass, String name, Class<?> type) {
        try {
            if (name.length() <= 0) {
                return null;
            }
            // The parameter type must match exactly; a setter whose parameter is a supertype of
            // type is not found.
            final Method param = beanClass.getMethod(name, new Class<?>[] {type});
            return isSetter(param) ? param : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Fails with CLASS_NOT_ACCEPTED when the class loads but has the wrong type, and with
     * INSTANTIATION_FAILED when it cannot be found.
     */
    public static <T> Class<? extends T> forName(String className, Class<T> clazz) throws BradatoException{
        try {
             return Class.forName(className).asSubclass(clazz);
        }catch (ClassCastException cce){
            throw new BradatoException(PlatformError.CLASS_NOT_ACCEPTED, "Class %s is not a subclass of the expected type %s", className, clazz);
        }catch (ClassNotFoundException e) {
            throw new BradatoException(PlatformError.INSTANTIATION_FAILED, e, "%s not found: %s", className, e);
        }

    }

    /**
     * A wrong type returns false, but a class that cannot be found still throws.
     */
    public static boolean isSubclass(String className, Class<?> clazz) throws BradatoException{
        try {
            Class.forName(className).asSubclass(clazz);
            return true;
        } catch (ClassCastException cce) {
            return false;
        } catch (ClassNotFoundException e) {
            throw new BradatoException(PlatformError.INSTANTIATION_FAILED, e, "%s not found: %s", className, e);
        }
    }

    /**
     * Needs a public no-argument constructor; every reflective failure, including one thrown
     * inside the constructor, becomes INSTANTIATION_FAILED.
     */
    public static <T> T newInstance(Class<? extends T> clazz) throws BradatoException{
        try{
            return clazz.getConstructor(new Class<?>[0]).newInstance();
        }catch(InstantiationException e){
            throw new BradatoException(PlatformError.INSTANTIATION_FAILED, e, "Failed to instantiate %s", clazz);
        }catch(IllegalAccessException e){
            throw new BradatoException(PlatformError.INSTANTIATION_FAILED, e, "Cannot access %s", clazz);
        }catch(IllegalArgumentException e){
            throw new BradatoException(PlatformError.INSTANTIATION_FAILED, e, "No default constructor for %s", clazz);
        }catch(SecurityException e){
            throw new BradatoException(PlatformError.INSTANTIATION_FAILED, e, "Security violation trying to access for %s", clazz);
        }catch(InvocationTargetException e){
            throw new BradatoException(PlatformError.INSTANTIATION_FAILED, e, "Error invoking default constructor for %s", clazz);
        }catch(NoSuchMethodException e){
            throw new BradatoException(PlatformError.INSTANTIATION_FAILED, e, "No default constructor for %s", clazz);
        }
    }

    public static Object newInstance(String className) throws BradatoException {
        try {
            return newInstance(Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new BradatoException(PlatformError.INSTANTIATION_FAILED, e, "%s not found: %s", className, e);
        }
    }


    /**
     * Invokes the given method on the bean.
     * @param bean the bean to invoke.
     * @param name the name of the method to invoke.
     * @param args the arguments to pass to the method.
     * @return the return value of the method invocation or null if the method has a void return type.
     * @throws InvocationTargetException 
     * @throws NoSuchMethodException 
     * @throws IllegalAccessException 
     */
    public static Object invoke(Object bean, String name, Object... args) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        return invoke(bean.getClass(), bean, name, args);
    }

    /**
     * Invokes the given method on the bean.
     * @param beanClass the class in which the method is looked up.
     * @param bean the bean to invoke.
     * @param name the name of the method to invoke.
     * @param args the arguments to pass to the method.
     * @return the return value of the method invocation or null if the method has a void return type.
     * @throws InvocationTargetException 
     * @throws NoSuchMethodException 
     * @throws IllegalAccessException 
     */
    public static Object invoke(Class<?> beanClass, Object bean, String name, Object... args) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        // Parameter types come from the runtime classes of the arguments, so a null argument
        // throws NullPointerException, and primitive or supertype parameters do not match (an
        // Integer argument does not find a method taking int).
        final Class<?>[] types;
        if (args == null) {
            types = new Class<?>[0];
        } else {
            types = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++) {
                types[i] = args[i].getClass();
            }
        }
        return beanClass.getMethod(name, types).invoke(bean, args);
    }
    
    /**
     * Find an annotation, heeding class hierarchy and interfaces implemented
     * @param clazz The class to inspect
     * @param annotation The annotation we're attempting to location
     * @return The instance (if any) of that annotation we've found
     */
    public static <T extends Annotation> T getAnnotation(Class<?> clazz, Class<T> annotation) {
        // Search is depth-first: the class itself, then its superclass chain, then each interface
        // in declaration order, and the first match wins.
        T res = clazz.getAnnotation(annotation);
        if (res != null) {
            return res;
        }
        // look at superclass, if any
        Class<?> superclass = clazz.getSuperclass();
        if (superclass != null) {
            res = getAnnotation(superclass, annotation);
            if (res != null) {
                return res;
            }
        }
        // check interfaces
        for (Class<?> iface : clazz.getInterfaces()) {
            res = getAnnotation(iface, annotation);
            if (res != null) {
                return res;
            }
        }
        
        // if we get here, we found null, so return it.
        return res;
    }
    
    public static <T extends Annotation> boolean isAnnotationPresent(Class<?> clazz, Class<T> annotation) {
        return getAnnotation(clazz, annotation) != null;
    }
}
