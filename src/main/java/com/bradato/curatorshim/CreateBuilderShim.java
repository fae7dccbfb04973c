/*
 * Adds a TTL step that, once taken, narrows the builder to the main create interface.
 */
package com.bradato.curatorshim;

public interface CreateBuilderShim extends CreateBuilderMainShim {
  CreateBuilderMainShim withTtl(long ttl);
}
