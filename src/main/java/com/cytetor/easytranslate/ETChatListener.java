/*
 * Works through each chat message's recipients one at a time: those with translation off are
 * skipped, and each of the rest gets a translation, looked up in or added to plugin.cacheMap, sent
 * as a delayed line of prefix, colour and text. An exception while translating for one recipient
 * is logged and the loop goes on to the next.
 */
package com.cytetor.easytranslate;

import com.google.cloud.translate.Translate;

import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/** Sends chat to each recipient with translation on in their language, after the delay. */
public class ETChatListener implements Listener {

    EasyTranslatePlugin plugin;

    public ETChatListener(EasyTranslatePlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        String message = event.getMessage();
        for (Player recipient : event.getRecipients()) {
            if (!plugin.playerMap.hasTranslationsEnabled(recipient)) {
                continue;
            }
            String locale = plugin.getConfig().getString("player_settings." + recipient.getUniqueId() + ".locale");
            if (locale == null) {
                // With no saved code, a client locale of es_es gives es.
                locale = recipient.getLocale().substring(0, 2);
            }
            try {
                // Keyed by message, then by language, so the service is called only for a pair not
                // yet cached; the text it returns is HTML-unescaped before it is stored.
                String translated = plugin.cacheMap.computeIfAbsent(message, m -> new HashMap<>()).computeIfAbsent(locale,
                    l -> StringEscapeUtils.unescapeHtml(plugin.translator.translate(message, Translate.TranslateOption.targetLanguage(l)).getTranslatedText()));
                // A result equal to the message, ignoring case, sends nothing.
                if (!translated.equalsIgnoreCase(message)) {
                    String line = ChatColor.translateAlternateColorCodes('&', plugin.translationPrefix + plugin.translationColor) + translated;
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        plugin.setLastMsg(line);
                        recipient.sendMessage(line);
                    }, plugin.getConfig().getInt("settings.translation_delay"));
                }
            } catch (Exception e) {
                plugin.getLogger().warning("[ET] Chat not translated: " + e.getMessage());
            }
        }
    }
}
