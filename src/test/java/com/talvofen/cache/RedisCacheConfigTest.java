/*
 * Integration tests that start Spring contexts with @EnableCache against a Redis server and
 * inspect the stored entries with Jedis. The Redis host, port, password and database come from
 * ConfigManager. Each test passes its settings to start, which sets them as system properties only
 * while the context is built. The tests cover key format, a configured key generator and its
 * fallbacks, expiry per cache, loading remote caches, and the Ehcache mode.
 */
package com.talvofen.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talvofen.cache.anatation.EnableCache;
import com.talvofen.core.config.ConfigManager;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.cache.interceptor.KeyGenerator;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;

import redis.clients.jedis.Jedis;

public class RedisCacheConfigTest {
    @Configuration
    @EnableCache
    static class App {
        @Bean
        public Users users() {
            return new Users();
        }
    }

    @Configuration
    @EnableCache(model = CacheMode.EHCACHE)
    static class EhcacheApp {
    }

    public static class Users {
        /**
         * Counts real invocations, so the number after the colon shows whether a call ran or came
         * from the cache.
         */
        private int calls;

        @Cacheable("users")
        public String find(Long id) {
            return id + ":" + ++calls;
        }

        @Cacheable("users")
        public String find(String first, String last) {
            return first + last + ":" + ++calls;
        }
    }

    /**
     * Ignores target and method, so id 5 is stored under the key "args[5]".
     */
    public static class ArgsKeyGen implements KeyGenerator {
        @Override
        public Object generate(Object target, Method method, Object... params) {
            return "args" + Arrays.toString(params);
        }
    }

    private final Jedis jedis = new Jedis(ConfigManager.getStr("spring.redis.host"), ConfigManager.getInt("spring.redis.port"));
    private AnnotationConfigApplicationContext ctx;

    @Before
    public void flush() {
        // Authenticates and selects the configured database, so flushDB empties only that database
        // before each test.
        jedis.auth(ConfigManager.getStr("spring.redis.password"));
        jedis.select(ConfigManager.getInt("spring.redis.database"));
        jedis.flushDB();
    }

    @After
    public void close() {
        if (ctx != null) {
            ctx.close();
        }
        jedis.close();
    }

    /**
     * Settings come in key, value pairs. An odd count throws ArrayIndexOutOfBoundsException.
     */
    private AnnotationConfigApplicationContext start(String... settings) {
        for (int i = 0; i < settings.length; i += 2) {
            System.setProperty(settings[i], settings[i + 1]);
        }
        try {
            // Closes any earlier context, so one test can call start several times.
            if (ctx != null) {
                ctx.close();
            }
            ctx = new AnnotationConfigApplicationContext(App.class);
            return ctx;
        } finally {
            // Clears the properties even if startup fails, so they cannot leak into later contexts
            // or tests.
            for (int i = 0; i < settings.length; i += 2) {
                System.clearProperty(settings[i]);
            }
        }
    }

    @Test
    public void cacheableResultsLiveInRedisUnderStringKeys() {
        Users users = start().getBean(Users.class);
        // The first call runs and returns "42:1". The repeat is served from the cache, so the
        // counter stays at 1. Id 7 is new and becomes call 2.
        assertEquals("42:1", users.find(42L));
        assertEquals("42:1", users.find(42L));
        assertEquals("7:2", users.find(7L));
        assertEquals("ab:3", users.find("a", "b"));
        assertEquals("ab:3", users.find("a", "b"));
        // The key follows the SimpleKeyGen format with no cache-name prefix, and the value is
        // stored as JDK-serialized bytes.
        byte[] raw = jedis.get((Users.class.getName() + ".find[42]").getBytes());
        assertEquals("42:1", new JdkSerializationRedisSerializer().deserialize(raw));
        assertTrue(jedis.exists(Users.class.getName() + ".find[a, b]"));
        // In Ehcache mode the context must not register a bean named cacheManager.
        try (AnnotationConfigApplicationContext ehcache = new AnnotationConfigApplicationContext(EhcacheApp.class)) {
            assertFalse(ehcache.containsBean("cacheManager"));
        }
    }

    @Test
    public void configuredKeyGeneratorAndItsFallbacks() {
        start("cache.key.generator", ArgsKeyGen.class.getName()).getBean(Users.class).find(5L);
        assertTrue(jedis.exists("args[5]"));
        // Both an unknown class name and a class that is not a KeyGenerator must leave
        // SimpleKeyGen registered as bean cacheKG.
        for (String name : new String[] {"no.such.Generator", "java.lang.String"}) {
            assertEquals(SimpleKeyGen.class, start("cache.key.generator", name).getBean("cacheKG").getClass());
        }
    }

    @Test
    public void expiryPerCacheAndDefault() {
        // cache.expires lists name:seconds entries separated by commas. "orders" has no seconds
        // and is expected to get 3600. "other" is not listed and gets the 120 default.
        CacheManager cacheManager = start("cache.expires", "users:600,orders,", "cache.expires.default", "120")
                .getBean(CacheManager.class);
        cacheManager.getCache("users").put("u", "1");
        cacheManager.getCache("orders").put("o", "1");
        cacheManager.getCache("other").put("x", "1");
        // The 2-second delta allows for time passing between put and ttl.
        assertEquals(600, jedis.ttl("u"), 2);
        assertEquals(3600, jedis.ttl("o"), 2);
        assertEquals(120, jedis.ttl("x"), 2);
    }

    @Test
    public void remoteCachesLoadOnlyWithTheFlag() {
        // Writes a set named "remote~keys" before startup. Only the context started with
        // cache.remote.init should list "remote" among its caches.
        jedis.sadd("remote~keys", "k");
        assertFalse(start().getBean(CacheManager.class).getCacheNames().contains("remote"));
        assertTrue(start("cache.remote.init", "1").getBean(CacheManager.class).getCacheNames().contains("remote"));
    }
}
