package com.bradato.sdk.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a service API whose proxy looks the service up again on every call, so each call goes to
 * the instance the discovery strategy picks at that moment (the local one when there is one).
 * See AieServiceInfo.isAlwaysCreate.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StickyClient {
}
