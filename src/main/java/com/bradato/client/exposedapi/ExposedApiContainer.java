/*
 * A holder with final fields that ties an exposed API's name to its declared API class and to the
 * object implementing it.
 */
package com.bradato.client.exposedapi;

import com.bradato.sdk.client.exposedapi.ExposedApi;

public final class ExposedApiContainer {
    private final String name;
    private final Class<? extends ExposedApi> apiClass;
    private final ExposedApi api;

    public ExposedApiContainer(String name, Class<? extends ExposedApi> apiClass, ExposedApi api) {
        this.apiClass = apiClass;
        this.api = api;
        this.name = name;
    }

    @Override
    public String toString() {
        // Joins the three parts with hyphens, e.g. "main-com.x.Api-com.x.ApiImpl", using the
        // implementation's runtime class.
        return String.format("%s-%s-%s", 
                name, 
                apiClass.getName(), 
                api.getClass().getName());
    }

    public String getName() {
        return name;
    }

    public Class<? extends ExposedApi> getApiClass() {
        return apiClass;
    }

    public ExposedApi getApi() {
        return api;
    }

}
