// Stand-in for the maker's Redis helper (com.bravero.redis), which is not in this repository: hands each call to a Jedis client (host and port from the system properties redis.host and redis.port, default localhost:6379).
package com.bravero.redis;

import java.util.Set;

import redis.clients.jedis.JedisPooled;

public class RedisUtil {
    private final JedisPooled jedis;

    public RedisUtil() {
        this(System.getProperty("redis.host", "localhost"), Integer.getInteger("redis.port", 6379));
    }

    public RedisUtil(String host, int port) {
        jedis = new JedisPooled(host, port);
    }

    public long hincrBy(String key, String field, long value) {
        return jedis.hincrBy(key, field, value);
    }

    public Set<String> smembers(String key) {
        return jedis.smembers(key);
    }

    public long sadd(String key, String... members) {
        return jedis.sadd(key, members);
    }

    public long expire(String key, long seconds) {
        return jedis.expire(key, seconds);
    }
}
