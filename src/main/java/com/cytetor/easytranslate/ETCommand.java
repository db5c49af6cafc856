/*
 * Handles /translate for players only, and the console gets a red refusal. One argument is written
 * to player_settings.<uuid>.locale and saved at once. Two or more arguments return false, which
 * makes Bukkit show the command's usage.
 */
package com.cytetor.easytranslate;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** /translate turns translation on and off; /translate CODE sets the player's language and turns it on. */
public class ETCommand implements CommandExecutor {

    EasyTranslatePlugin plugin;

    public ETCommand(EasyTranslatePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("" + ChatColor.RED + "[ET] This command is for players only!");
            return true;
        }
        if (args.length > 1) {
            return false;
        }
        Player player = (Player) sender;
        if (args.length == 1) {
            plugin.getConfig().set("player_settings." + player.getUniqueId() + ".locale", args[0]);
            plugin.saveConfig();
        }
        // A code always turns translation on and only the bare command flips it, so /translate es
        // never turns it off.
        boolean enabled = args.length == 1 || !plugin.playerMap.hasTranslationsEnabled(player);
        plugin.playerMap.setTranslationsEnabled(player, enabled);
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.translationPrefix)
            + (args.length == 1 ? "Your language is now " + args[0] + ". " : "") + "Translation is now " + (enabled ? "on." : "off."));
        return true;
    }
}
