/*
 * Translates the text segments of one outgoing chat packet off the main thread and sends the
 * result to the packet's player as one coloured line. The packet listener in EasyTranslatePlugin
 * fills messages and msgsToTranslate, cancels the packet and schedules run. run walks messages in
 * order, translates the listed texts from the detected locale to the player's locale, recolours
 * each segment through backToColor and joins them with single spaces. It may then store the line
 * through the cache manager under the full packet text and locale.
 */
package com.cytetor.easytranslate;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.google.cloud.translate.Translate;
import com.google.cloud.translate.Translation;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.apache.commons.lang.StringEscapeUtils;
import org.bukkit.ChatColor;

public class ETProtocolRunnable implements Runnable {

    LinkedHashMap<String, String> messages;
    Translate translator;
    PacketEvent e;
    PacketContainer packet;
    /**
     * Texts that may be translated; a key of messages missing from this list, such as one starting
     * with "/", is sent untranslated.
     */
    LinkedList<String> msgsToTranslate;
    String detectedLocale;
    String playerLocale;
    ETRedisManager redisManager;
    String fullMsg;

    public ETProtocolRunnable(Translate translator, String dLocale, String pLocale, LinkedList<String> msgsToTranslate, LinkedHashMap<String, String> messages, PacketEvent event, ETRedisManager redisManager, String fullMsg) {
        this.translator = translator;
        this.e = event;
        this.packet = event.getPacket();
        this.messages = messages;
        this.msgsToTranslate = msgsToTranslate;
        this.detectedLocale = dLocale;
        this.playerLocale = pLocale;
        this.redisManager = redisManager;
        this.fullMsg = fullMsg;
    }

    @Override
    public void run() {

        // Each kept segment is appended with a trailing space, which the substring below removes.
        StringBuilder msg = new StringBuilder();

        for(String m : messages.keySet()) {
            if(msgsToTranslate.contains(m)) {
                // An empty translatable text is dropped entirely, adding neither text nor a space.
                if(m.length() > 0) {
                    try
                    {
                        Translation t = translator.translate(m, Translate.TranslateOption.sourceLanguage(detectedLocale), Translate.TranslateOption.targetLanguage(playerLocale));
                        // The translation is used only when it is not null and, after HTML
                        // entities are decoded, differs from the original ignoring case; e.g.
                        // "Steve" coming back as "steve" keeps "Steve".
                        if (t.getTranslatedText() != null && !StringEscapeUtils.unescapeHtml(t.getTranslatedText()).equalsIgnoreCase(m)) {
                            msg.append(backToColor(messages.get(m), StringEscapeUtils.unescapeHtml(t.getTranslatedText())));
                        } else {
                            msg.append(backToColor(messages.get(m), m));
                        }
                        msg.append(" ");
                    }
                    catch(Exception e)
                    {
                        // Any failure of the translation call falls back to the original text with
                        // its colour, so the line is still sent.
                        msg.append(backToColor(messages.get(m), m));
                        msg.append(" ");
                    }
                }
            } else {
                msg.append(backToColor(messages.get(m), m));
                msg.append(" ");
            }
        }
        if(msg.toString().length() > 0) {
            // Drops the final space; e.g. segments "Hi" and "there" give "Hi there", plus their
            // colour codes.
            String line = msg.toString().substring(0, msg.toString().length() - 1);
            e.getPlayer().sendMessage(line);
            // The cache is keyed by the text of every segment plus the player's locale, as the
            // packet listener looks it up, and it stores the final coloured line.
            if(!line.startsWith("/") && redisManager != null) {
                // backToColor puts a colour code first for every colour it lists, so the "/" check
                // above can skip caching only when the first kept segment has another colour name
                // and its text starts with "/".
                redisManager.writeMessageToCache(fullMsg, line, playerLocale);
            }
        }
    }

    /**
     * Prefixes text with the Bukkit colour code for a lowercase colour name from chat JSON, e.g.
     * "gold" and "Hi" give the gold code then "Hi"; any other name returns text unchanged, and a
     * null colour throws, as a switch on a null String does.
     */
    public String backToColor(String color, String text) {
        switch (color) {
            case "dark_aqua":
                text = ChatColor.DARK_AQUA + text;
                break;
            case "dark_blue":
                text = ChatColor.DARK_BLUE + text;
                break;
            case "dark_green":
                text = ChatColor.DARK_GREEN + text;
                break;
            case "dark_purple":
                text = ChatColor.DARK_PURPLE + text;
                break;
            case "dark_red":
                text = ChatColor.DARK_RED + text;
                break;
            case "gold":
                text = ChatColor.GOLD + text;
                break;
            case "gray":
                text = ChatColor.GRAY + text;
                break;
            case "black":
                text = ChatColor.BLACK + text;
                break;
            case "dark_gray":
                text = ChatColor.DARK_GRAY + text;
                break;
            case "green":
                text = ChatColor.GREEN + text;
                break;
            case "red":
                text = ChatColor.RED + text;
                break;
            case "aqua":
                text = ChatColor.AQUA + text;
                break;
            case "blue":
                text = ChatColor.BLUE + text;
                break;
            case "light_purple":
                text = ChatColor.LIGHT_PURPLE + text;
                break;
            case "white":
                text = ChatColor.WHITE + text;
                break;
            case "yellow":
                text = ChatColor.YELLOW + text;
                break;
        }
        return text;
    }
}
