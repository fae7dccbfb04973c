package com.bradato.sdk.client.exposedapi;

/**
 * Marker for the APIs a component exposes to administration clients.
 */
public interface ExposedApi {
}
