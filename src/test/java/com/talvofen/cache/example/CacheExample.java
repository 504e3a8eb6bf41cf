/*
 * A Spring Boot example that squares each command-line argument through a @Cacheable service.
 * @EnableCache turns on caching, so a repeated argument prints no "computing" line. The context is
 * closed after the loop.
 */
package com.talvofen.cache.example;

import com.talvofen.cache.anatation.EnableCache;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Service;

/**
 * 示例: 每个命令行参数的平方, 重复的参数从Redis读取
 */
@SpringBootApplication
@EnableCache
public class CacheExample {
    @Service
    public static class Squares {
        @Cacheable("squares")
        public Long square(Long n) {
            System.out.println("computing " + n);
            // n * n wraps around silently once n is larger than about 3.04e9.
            return n * n;
        }
    }

    public static void main(String[] args) {
        try (ConfigurableApplicationContext ctx = SpringApplication.run(CacheExample.class, args)) {
            Squares squares = ctx.getBean(Squares.class);
            for (String arg : args) {
                // Long.valueOf throws NumberFormatException for any argument that is not an
                // integer.
                System.out.println(arg + " -> " + squares.square(Long.valueOf(arg)));
            }
        }
    }
}
