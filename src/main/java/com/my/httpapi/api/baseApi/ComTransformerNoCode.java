package com.my.httpapi.api.baseApi;

/**
 * For answers that carry no status code (e.g. a static JSON file). A code is only ever checked by
 * a service's converter, so this moves the request between threads just as ComTransformer does.
 */
public class ComTransformerNoCode<T> extends ComTransformer<T> {
}
