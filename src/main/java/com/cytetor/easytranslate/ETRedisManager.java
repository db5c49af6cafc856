/*
 * Connects once, when built, to the host and port under settings.redis_settings, and sets
 * connected only if the ping answers PONG; a failed ping is printed, not thrown. Entries live
 * under locale, colon, text, so es:Hello and fr:Hello are separate; only writes check connected.
 */
package com.cytetor.easytranslate;

import redis.clients.jedis.JedisPooled;
import redis.clients.jedis.exceptions.JedisException;

/** Caches translated lines in Redis by locale and text; the pooled client is thread-safe. */
public class ETRedisManager {

    JedisPooled jedis;
    boolean connected;

    public ETRedisManager(EasyTranslatePlugin plugin) {
        jedis = new JedisPooled(plugin.getConfig().getString("settings.redis_settings.host"), plugin.getConfig().getInt("settings.redis_settings.port"));
        try {
            connected = "PONG".equals(jedis.ping());
        } catch (JedisException e) {
            System.out.println("[ET] No Redis cache: " + e.getMessage());
        }
    }

    public boolean madeConnection() {
        return connected;
    }

    public boolean lazyExists(String text, String locale) {
        return jedis.exists(locale + ":" + text);
    }

    public String readMessageFromCache(String text, String locale) {
        return jedis.get(locale + ":" + text);
    }

    public void writeMessageToCache(String text, String message, String locale) {
        if (connected) {
            jedis.set(locale + ":" + text, message);
        }
    }
}
