/*
 * Sets the plugin up when the server enables it and, if configured, rewrites outgoing chat into
 * each player's language. onEnable creates the config on first start and goes no further;
 * otherwise it fills missing settings and, when a key is configured, builds the translation client
 * with the configured host, checks it with one detect and translate call, and registers the
 * command, tab completer and join and chat listeners. It then opens the cache manager when enabled
 * and, with total_translate set, adds a ProtocolLib listener that splits each chat packet's JSON
 * into coloured segments, replies from the cache when it can, and otherwise detects the language
 * and hands the segments to ETProtocolRunnable on an async task. lastMsg marks packets that
 * listener lets through untouched.
 */
package com.cytetor.easytranslate;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.google.cloud.translate.Detection;
import com.google.cloud.translate.Translate;
import com.google.cloud.translate.TranslateOptions;
import com.google.cloud.translate.Translation;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class EasyTranslatePlugin extends JavaPlugin {

    /**
     * Read from API_KEY only when the config file already existed; stays null on first start.
     */
    String apikey = null;
    /**
     * True only when onEnable had to write the default config; it then skips the key check, the
     * cache and the packet listener.
     */
    boolean firstStart = false;
    Translate translator = null;
    String translationPrefix = null;
    String translationColor = null;
    ETPlayerMap playerMap;
    LinkedBlockingQueue<BukkitTask> taskQueue;
    /**
     * Any chat packet whose first component's JSON contains this text is passed through
     * untranslated by the packet listener; it starts as "TESTING" and is replaced through
     * setLastMsg.
     */
    String lastMsg;
    EasyTranslatePlugin plugin;
    HashMap<String, HashMap<String, String>> cacheMap;
    /**
     * True only after the cache manager reports a connection; the listener reads the cache only
     * then.
     */
    boolean redisCacheEnabled = false;
    /**
     * Created whenever redis_settings.enabled is true, even if no connection is made;
     * ETProtocolRunnable receives it and writes to it whenever it is not null.
     */
    ETRedisManager redisManager;

    @Override
    public void onEnable()
    {
        plugin = this;
        //setup metrics
        int pluginId = 6715;
        new Metrics(this, pluginId);
        File configFile = new File(getDataFolder(), "config.yml");
        //check the config, if no file exists, create one.
        if (!configFile.exists())
        {
            // Writes the bundled default config; firstStart then blocks the rest of setup so a key
            // can be added before the next start.
            saveDefaultConfig();
            firstStart = true;
        }
        //setup the caches, player map and task queue
        cacheMap = new HashMap<>();
        playerMap = new ETPlayerMap(this);
        taskQueue = new LinkedBlockingQueue<>();
        translationPrefix = getConfig().getString("settings.prefix");
        translationColor = getConfig().getString("settings.translation_color");

        lastMsg = "TESTING";
        //check if first start
        if (firstStart)
        {
            System.out.println("" + ChatColor.RED + "[ET] You must provide an API key in the config file! If you do not, EasyTranslate will not run!");
            System.out.println("" + ChatColor.RED + "[ET] Read the wiki for more information!");
            System.out.println("" + ChatColor.RED + "[ET] Blocking Plugin From Starting...");
        }
        else
        {

            apikey = getConfig().getString("API_KEY");
            // Missing keys are added with defaults and saved at once, so an existing config gains
            // welcome_message true and translation_delay 10.
            if(!getConfig().isSet("settings.welcome_message")) {
                getConfig().set("settings.welcome_message", true);
                saveConfig();
            }

            if(!getConfig().isSet("settings.translation_delay")) {
                getConfig().set("settings.translation_delay", 10L);
                saveConfig();
            }
            //check if the API Key is there
            if (apikey != null && !apikey.equalsIgnoreCase("READ WIKI FOR INFO"))
            {
                // Reached when API_KEY is set and is not the text READ WIKI FOR INFO in any letter
                // case.
                System.out.println("" + ChatColor.GREEN + "[ET] Found API Key in Configuration!");
                //found
                System.out.println("" + ChatColor.GREEN + "[ET] Attempting to Authorize with GCP...");
                //try to authorize with GCP
                translator = TranslateOptions.newBuilder().setApiKey(apikey).setHost(getConfig().getString("settings.api_host")).build().getService();
                //verify authorization
                //check system language
                String probeText = "If you are reading this in your native language, it was translated from English!";
                // The probe is English unless the JVM's user.language is en, where a Spanish probe
                // is used, so the English translation printed below differs from the input.
                if (System.getProperty("user.language").equalsIgnoreCase("en"))
                {
                    probeText = "Si está leyendo esto en inglés, ¡fue traducido del español!";
                }
                // Detects the probe's language, translates it to English and prints the result;
                // these calls are not caught, so an exception here ends onEnable before the
                // command and listeners below are registered.
                Detection detection = translator.detect(probeText);
                String detectedLanguage = detection.getLanguage();
                Translation translation = translator.translate(probeText,
                    Translate.TranslateOption.sourceLanguage(detectedLanguage),
                    Translate.TranslateOption.targetLanguage("en"));
                System.out.println("" + ChatColor.GREEN + "[ET] " + translation.getTranslatedText());
                System.out.println("" + ChatColor.GREEN + "[ET] Plugin Load and Authorization Complete!");
                //register listeners and commands
                getCommand("translate").setExecutor(new ETCommand(this));
                // Command, tab completer and listeners are registered only on this path, after the
                // probe calls returned.
                getCommand("translate").setTabCompleter(new ETTabCompleter(this));
                getServer().getPluginManager().registerEvents(new ETJoinListener(this), this);
                getServer().getPluginManager().registerEvents(new ETChatListener(this), this);
            }
            else
            {
                System.out.println("" + ChatColor.RED + "[ET] You must provide an API key in the config file! If you do not, EasyTranslate will not run!");
                System.out.println("" + ChatColor.RED + "[ET] Read the wiki for more information!");
                System.out.println("" + ChatColor.RED + "[ET] Blocking Plugin From Starting...");
            }

            // Runs whether or not a key was found; the cache is used only if the manager connects.
            if(getConfig().getBoolean("settings.redis_settings.enabled")) {
                redisManager = new ETRedisManager(this);
                if(redisManager.madeConnection()) {
                    redisCacheEnabled = true;
                }
            }

            // Also outside the key check: the packet listener is added whenever total_translate is
            // true and the config file existed.
            if(getConfig().getBoolean("settings.total_translate"))
            {
                boolean isPapermc = false;

                try {
                    // Class.forName either returns the class or throws, so isPapermc is true
                    // exactly when that Paper class is present; it only changes the log output.
                    isPapermc = Class.forName("com.destroystokyo.paper.VersionHistoryManager$VersionData") != null;
                } catch (ClassNotFoundException e) {
                    System.out.println("[EasyTranslation] Not running PaperMC");
                }

                if (isPapermc)
                    System.out.println("[EasyTranslation] PaperMC Found Running");

                System.out.println("" + ChatColor.RED + "[EasyTranslation] TOTAL TRANSLATION IS ENABLED! THIS DOES NOT WORK ON ALL VERSIONS OF PAPER CURRENTLY!!!");
                ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();
                // Listens at HIGHEST priority to outgoing server chat packets; the handler runs
                // once per such packet before it is sent.
                protocolManager.addPacketListener(new PacketAdapter(this,
                    ListenerPriority.HIGHEST, PacketType.Play.Server.CHAT)
                {
                    @Override
                    public void onPacketSending(PacketEvent e){
                        if (e.getPacketType() == PacketType.Play.Server.CHAT)
                        {
                            if (e.getPlayer() == null)
                            {
                                return;
                            }
                            if (e.getPlayer() instanceof ConsoleCommandSender)
                            {
                                return;
                            }
                            // Only players marked in playerMap as having translations enabled are
                            // processed; other packets pass unchanged.
                            if (playerMap.hasTranslationsEnabled(e.getPlayer()))
                            {
                                PacketContainer packet = e.getPacket();

                                boolean shouldSendTM = true;

                                // Only the first chat component is read. Packets without it or its
                                // JSON, or whose JSON contains getLastMsg(), are left alone.
                                if (packet != null && packet.getChatComponents() != null && packet.getChatComponents().read(0) != null && packet.getChatComponents().read(0).getJson() != null && !packet.getChatComponents().read(0).getJson().contains(getLastMsg())) {
                                    // Only the top-level extra array is read, so text held in the
                                    // root object's own text field or in nested extra arrays is
                                    // neither translated nor part of the cache key.
                                    JsonObject jsonObject = (new JsonParser()).parse(packet.getChatComponents().read(0).getJson()).getAsJsonObject();
                                    if (jsonObject != null && jsonObject.get("extra") != null) {
                                        JsonArray extraArray = jsonObject.get("extra").getAsJsonArray();
                                        if (extraArray != null && extraArray.size() > 0) {
                                            // messages keeps text to colour for the runnable,
                                            // msgsToTranslate the texts it may translate, lazyMsg
                                            // the joined non-command texts for detection, and
                                            // fullMsg every text joined with no separator as the
                                            // cache key.
                                            LinkedHashMap<String, String> messages = new LinkedHashMap<>();
                                            LinkedList<String> msgsToTranslate = new LinkedList<>();
                                            StringBuilder lazyMsg = new StringBuilder();
                                            StringBuilder fullMsg = new StringBuilder();
                                            for (JsonElement ct : extraArray) {
                                                JsonObject colorTextObj = ct.getAsJsonObject();
                                                if (colorTextObj != null && colorTextObj.size() > 0) {
                                                    String text = "";
                                                    String color = "white";
                                                    // The segment is recorded once its entries are read.
                                                    // For each text, messages keeps the first position
                                                    // and the last colour seen.
                                                    for (Map.Entry<String, JsonElement> ent : colorTextObj.entrySet()) {

                                                        if (ent.getKey().equalsIgnoreCase("text")) {
                                                            text = ent.getValue().getAsString();
                                                        }

                                                        if (ent.getKey().equalsIgnoreCase("color")) {
                                                            color = ent.getValue().getAsString();
                                                        }
                                                    }

                                                    // Texts starting with "/" keep their colour but are
                                                    // never translated or detected; e.g. segments
                                                    // "/spawn" gold and "hola" white give
                                                    // msgsToTranslate [hola], lazyMsg "hola" and fullMsg
                                                    // "/spawnhola".
                                                    if(text.startsWith("/")) {
                                                        messages.put(text, color);
                                                    } else {
                                                        lazyMsg.append(text);
                                                        messages.put(text, color);
                                                        msgsToTranslate.add(text);
                                                    }

                                                    fullMsg.append(text);
                                                }
                                            }
                                            // The client locale is cut to its language, e.g.
                                            // "es_es" becomes "es"; a
                                            // player_settings.<uuid>.locale entry replaces it as
                                            // stored, without cutting.
                                            String playerLocale = e.getPlayer().getLocale().substring(0, 2);
                                            if (plugin.getConfig().getString("player_settings." + e.getPlayer().getUniqueId().toString() + ".locale") != null) {
                                                playerLocale = plugin.getConfig().getString("player_settings." + e.getPlayer().getUniqueId().toString() + ".locale");
                                            }

                                            if (redisCacheEnabled) {
                                                // On a cache hit the packet is cancelled and the
                                                // cached line is sent at once, with no detection or
                                                // translation.
                                                if (redisManager.lazyExists(fullMsg.toString(), playerLocale)) {
                                                    e.setCancelled(true);
                                                    e.getPlayer().sendMessage(redisManager.readMessageFromCache(fullMsg.toString(), playerLocale));
                                                    return;
                                                }
                                            }
                                            // Detection sees only the non-command texts, and its
                                            // result is cut to two letters, e.g. "zh-CN" to "zh",
                                            // so it compares with playerLocale.
                                            Detection detect = translator.detect(lazyMsg.toString());
                                            String detectedLocale = detect.getLanguage();
                                            detectedLocale = detectedLocale.substring(0, 2);


                                            // Text already in the player's language is sent as is.
                                            if (detectedLocale.equals(playerLocale)) {
                                                shouldSendTM = false;
                                            }

                                            if (!shouldSendTM) {
                                                e.setCancelled(false);
                                            } else {
                                                // When every segment starts with "/", nothing is
                                                // translatable and the packet is left as is.
                                                if (msgsToTranslate.size() > 0 && messages.size() > 0) {
                                                    // The original packet is dropped; the runnable later
                                                    // sends the rebuilt line with sendMessage, so the
                                                    // message arrives only after translation finishes.
                                                    e.setCancelled(true);
                                                    Bukkit.getServer().getScheduler().runTaskAsynchronously(plugin, new ETProtocolRunnable(translator, detectedLocale, playerLocale, msgsToTranslate, messages, e, redisManager, fullMsg.toString()));
                                                } else {
                                                    e.setCancelled(false);
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * Replaces the text whose presence in a packet's first chat component makes the packet
     * listener pass it through.
     */
    public void setLastMsg(String newMsg) {
        this.lastMsg = newMsg;
    }

    public EasyTranslatePlugin getPlugin() {
        return this;
    }

    public String getLastMsg() {
        return lastMsg;
    }
}
