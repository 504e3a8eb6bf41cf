/*
 * Marks a configuration class that switches on caching. Spring hands the annotation's model
 * attribute to the nested selector, which imports RedisCacheConfig only for REDIS, the default;
 * EHCACHE imports nothing.
 */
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
import org.springframework.context.annotation.ImportSelector;
import org.springframework.core.type.AnnotationMetadata;

/**
 * 开启缓存
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import({ EnableCache.ModeSelector.class })
public @interface EnableCache {
    /**
     * 定制注解
     */
    Class<? extends Annotation> annotation() default Annotation.class;
    /**
     * 缓存模式
     */
    CacheMode model() default CacheMode.REDIS;

    /**
     * 按缓存模式导入配置: 只有REDIS导入RedisCacheConfig
     */
    class ModeSelector implements ImportSelector {
        @Override
        public String[] selectImports(AnnotationMetadata metadata) {
            // The identity check below depends on the attribute map holding the CacheMode constant
            // itself.
            Object model = metadata.getAnnotationAttributes(EnableCache.class.getName()).get("model");
            // An empty array imports no configuration at all.
            return CacheMode.REDIS == model ? new String[] {RedisCacheConfig.class.getName()} : new String[0];
        }
    }
}
