package com.bradato.sdk.client.exposedapi.jmx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class (or API interface) whose JmxReadable, JmxWritable and JmxInvokable members are
 * exposed over JMX through a BradatoMBean.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JmxManageable {
}
