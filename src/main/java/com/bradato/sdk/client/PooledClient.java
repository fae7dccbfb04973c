package com.bradato.sdk.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.function.Predicate;

/**
 * Marks a service API (or a client-based implementation) whose clients are pooled: every call on
 * the proxy that ServiceFactory hands out borrows a client from a pool, so a client is used by one
 * caller at a time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PooledClient {

  /**
   * Predicates that tell a transient failure; a pooled client that fails with one is discarded
   * rather than returned to the pool.
   */
  Class<? extends Predicate<Throwable>>[] transientPredicate() default {};
}
