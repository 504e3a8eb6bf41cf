package com.talvofen.cache.anatation;

import com.talvofen.cache.CacheMode;
import com.talvofen.cache.RedisCacheConfig;

import java.lang.annotation.Annotation;
import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 开启缓存
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import({ RedisCacheConfig.class })
public @interface EnableCache {
    /**
     * 定制注解
     */
    Class<? extends Annotation> annotation() default Annotation.class;
    /**
     * 缓存模式
     */
    CacheMode model() default CacheMode.REDIS;
}
