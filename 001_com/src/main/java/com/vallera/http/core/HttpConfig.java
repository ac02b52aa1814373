/*
 * Marker type with no methods; HttpEngine stores an instance in ContextHolder.
 */
package com.vallera.http.core;

public interface HttpConfig {
}
