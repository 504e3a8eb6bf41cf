/*
 * Names the two cache backends that EnableCache can choose between.
 */
package com.talvofen.cache;

/**
 * 缓存模式
 */
public enum CacheMode {
    REDIS,
    EHCACHE
}
