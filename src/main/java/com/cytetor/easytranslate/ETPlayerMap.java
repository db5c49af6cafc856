/*
 * Keeps the flags by UUID in memory only, so they last only as long as this object, unlike the
 * language saved in the config; a concurrent map lets the asynchronous chat handler read them
 * while commands write.
 */
package com.cytetor.easytranslate;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/** Whether each player has translation on; off until they turn it on. */
public class ETPlayerMap {

    Map<UUID, Boolean> translationsEnabled = new ConcurrentHashMap<>();

    public ETPlayerMap(EasyTranslatePlugin plugin) {
    }

    public boolean hasTranslationsEnabled(Player player) {
        return translationsEnabled.getOrDefault(player.getUniqueId(), false);
    }

    public void setTranslationsEnabled(Player player, boolean enabled) {
        translationsEnabled.put(player.getUniqueId(), enabled);
    }
}
