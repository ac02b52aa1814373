/*
 * Static slot holding the config most recently passed to any HttpEngine constructor.
 */
package com.vallera.http.core;

public class ContextHolder {

    static HttpConfig config;


}
