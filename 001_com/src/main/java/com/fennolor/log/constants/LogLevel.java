/*
 * Levels from lowest to highest; ZLLog filters by ordinal, so order matters.
 */
package com.fennolor.log.constants;

/**
 * SDK 日志等级，由低到高。
 */
public enum LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR
}
