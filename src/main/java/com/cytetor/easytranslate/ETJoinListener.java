/*
 * Reads the welcome setting on each join rather than once, then sends the prefix with its & codes
 * turned into colours, followed by plain usage text.
 */
package com.cytetor.easytranslate;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/** Tells a joining player how to use /translate, when settings.welcome_message is true. */
public class ETJoinListener implements Listener {

    EasyTranslatePlugin plugin;

    public ETJoinListener(EasyTranslatePlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (plugin.getConfig().getBoolean("settings.welcome_message")) {
            event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.translationPrefix)
                + "/translate turns chat translation on and off, /translate <code> sets your language.");
        }
    }
}
