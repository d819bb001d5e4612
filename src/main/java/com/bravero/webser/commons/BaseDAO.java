/*
 * Base for DAOs that pairs Spring's iBATIS support with a memcached wrapper, which is built when
 * the client is injected. setMemcachedClient must run before getMemcached is used; until then
 * getMemcached returns null. The nested Memcached class turns values into JSON with a new Gson on
 * every call and parses them back into the requested class on read.
 */
package com.bravero.webser.commons;

import com.bravero.webser.util.GsonUtil;

import net.spy.memcached.MemcachedClient;

import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

/**
 * DAOs reach MariaDB through the iBATIS template of SqlMapClientDaoSupport and memcached through
 * getMemcached(), which keeps values as JSON.
 */
public class BaseDAO extends SqlMapClientDaoSupport {
    private Memcached memcached;

    public Memcached getMemcached() {
        return memcached;
    }

    /**
     * Each call builds a fresh wrapper, so a second injection replaces the first client.
     */
    public void setMemcachedClient(MemcachedClient memcachedClient) {
        this.memcached = new Memcached(memcachedClient);
    }

    public static class Memcached {
        private final MemcachedClient client;

        public Memcached(MemcachedClient client) {
            this.client = client;
        }

        public <T> T get(String key, Class<T> clazz) {
            // The cast requires that the stored value is a String, as set writes it. A missing key
            // returns null without parsing. Storing null writes the JSON text null, which also
            // reads back as null.
            String json = (String) client.get(key);
            return json == null ? null : GsonUtil.createGson().fromJson(json, clazz);
        }

        /**
         * exp goes straight to the client as the memcached expiry. The Future that the client
         * returns is dropped, so this method can return before the write has finished.
         */
        public void set(String key, int exp, Object value) {
            client.set(key, exp, GsonUtil.createGson().toJson(value));
        }
    }
}
