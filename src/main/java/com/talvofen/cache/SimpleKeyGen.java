/*
 * Builds a cache key from the target's runtime class name, the method name and the arguments.
 */
package com.talvofen.cache;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.springframework.cache.interceptor.KeyGenerator;

/**
 * 默认缓存key生成器: 类名.方法名[参数...], 例如 com.example.Users.find[42]
 */
public class SimpleKeyGen implements KeyGenerator {
    @Override
    public Object generate(Object target, Method method, Object... params) {
        // Arrays.deepToString prints nested arrays by content, so id 42 gives "find[42]" and args
        // a, b give "find[a, b]".
        return target.getClass().getName() + "." + method.getName() + Arrays.deepToString(params);
    }
}
