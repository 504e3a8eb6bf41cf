/*
 * Connects Spring's cache abstraction to Redis when Jedis and ConfigManager are on the classpath.
 * A pooled Jedis connection factory built from ConfigManager settings feeds a RedisTemplate with
 * string keys and JDK-serialized values. That template backs a RedisCacheManager, which gets a
 * default lifetime plus per-cache lifetimes parsed from one config string. The beans find each
 * other by qualifier names that equal their method names.
 */
package com.talvofen.cache;

import com.talvofen.core.config.ConfigManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.CachingConfigurerSupport;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.interceptor.KeyGenerator;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.data.redis.cache.RedisCacheManager;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPoolConfig;

/**
 * Redis缓存配置
 */
@Configuration
@EnableCaching
@Order(51)
@ConditionalOnClass({Jedis.class, ConfigManager.class})
public class RedisCacheConfig extends CachingConfigurerSupport {
    @Bean
    @ConditionalOnClass(JedisConnectionFactory.class)
    public JedisConnectionFactory redisConnFactory() {
        // Every setting reads ConfigManager and falls back to the given default when the key is
        // absent; without a password key no AUTH is sent.
        JedisConnectionFactory conn = new JedisConnectionFactory();
        conn.setHostName(ConfigManager.getStr("spring.redis.host", "127.0.0.1"));
        conn.setPort(ConfigManager.getInt("spring.redis.port", 6379));
        // With pooling on, connections come from a Jedis pool limited by the idle settings below:
        // up to 8 idle connections and none kept by default.
        conn.setUsePool(true);
        JedisPoolConfig jpcfg = new JedisPoolConfig();
        jpcfg.setMaxIdle(ConfigManager.getInt("spring.redis.pool.max-idle", 8));
        jpcfg.setMinIdle(ConfigManager.getInt("spring.redis.pool.min-idle", 0));
        conn.setPoolConfig(jpcfg);
        conn.setDatabase(ConfigManager.getInt("spring.redis.database", 0));
        conn.setPassword(ConfigManager.getStr("spring.redis.password"));
        return conn;
    }

    @Bean
    public KeyGenerator cacheKG() {
        // Optional name of a custom key generator class; when it is blank, SimpleKeyGen is used.
        String keyGeneratorClassName = ConfigManager.getStr("cache.key.generator");
        if (StringUtils.isNotBlank(keyGeneratorClassName)) {
            try {
                Class<?> generatorClass = Class.forName(keyGeneratorClassName);
                if(KeyGenerator.class.isAssignableFrom(generatorClass)) {
                    // Needs an accessible no-argument constructor; any loading or instantiation
                    // error goes to the catch below and yields SimpleKeyGen.
                    return (KeyGenerator)generatorClass.newInstance();
                }
            } catch (Exception e) {
                return new SimpleKeyGen();
            }
        }
        // Reached when no class is configured or when the named class does not implement
        // KeyGenerator.
        return new SimpleKeyGen();
    }

    @Override
    public KeyGenerator keyGenerator() {
        // Because a @Configuration class is proxied, this call returns the container's single
        // cacheKG bean rather than building a new generator.
        return cacheKG();
    }

    @Bean
    public RedisTemplate<String, String> redisTemplate(@Qualifier("redisConnFactory") RedisConnectionFactory connectionFactory) {
        StringRedisTemplate template = new StringRedisTemplate(connectionFactory);
        // Keys stay strings, but values are JDK-serialized, so cached values must implement
        // Serializable.
        template.setValueSerializer(new JdkSerializationRedisSerializer());
        template.afterPropertiesSet();
        return template;
    }

    @Bean
    @ConditionalOnClass(CacheManager.class)
    public CacheManager cacheManager(@Qualifier("redisTemplate") RedisTemplate redisTemplate) {
        RedisCacheManager cacheManager = new RedisCacheManager(redisTemplate);
        // Existing caches are loaded from Redis at startup only when cache.remote.init equals 1.
        if (ConfigManager.getInt("cache.remote.init") == 1) {
            cacheManager.setLoadRemoteCachesOnStartup(true);
            cacheManager.initializeCaches();
        }
        // Applies to every cache that has no entry in the expires map below.
        cacheManager.setDefaultExpiration(ConfigManager.getInt("cache.expires.default", 3600));
        Map<String, Long> expires = new HashMap<>(2);
        // 格式: 缓存名:过期秒数,缓存名:过期秒数
        String expiresConfig = ConfigManager.getStr("cache.expires", "");
        if (null != expiresConfig) {
            // Example: "users:600,orders" maps users to 600 seconds and orders, which has no
            // seconds part, to 3600. An empty string gives one blank name and adds nothing. A
            // non-numeric seconds part makes Long.valueOf throw, and the bean is not created.
            for (String exp : expiresConfig.split(",")) {
                String[] parts =exp.split(":");
                if (StringUtils.isNotBlank(parts[0])) {
                    String seconds = parts.length > 1 ? parts[1] : null;
                    expires.put(parts[0], Long.valueOf(StringUtils.defaultIfBlank(seconds, "3600")));
                }
            }
        }
        cacheManager.setExpires(expires);
        return cacheManager;
    }
}
