/*
 * Each test writes config.yml with api_host aimed at a local translation service started once for
 * the class, then builds a fresh host and plugin and acts as players through them. The helpers
 * send input and wait up to five seconds for that player's next message, so scheduled translations
 * are awaited rather than slept for. All tests share one config file on disk, so each one writes
 * or deletes it first.
 */
package com.cytetor.easytranslate;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.*;
import standin.Host;
import standin.Host.HostPlayer;
import standin.TranslationService;

// The plugin in the stand-in host (in target/server) with the translation stand-in.
class EasyTranslatePluginTest {
    /**
     * A gold Hola, then a plain /spawn; in English it is expected as §6Hello §f/spawn, since GOLD
     * is ordinal 6 and WHITE is 15, which is f in hex.
     */
    static final String PACKET = "{\"extra\":[{\"text\":\"Hola\",\"color\":\"gold\"},{\"text\":\"/spawn\"}]}";
    static final String REDIS = "  total_translate: true\n  redis_settings:\n    enabled: true\n    host: localhost\n    port: ";
    File config = new File("plugins/EasyTranslate/config.yml");
    static HttpServer service;
    Host host;
    EasyTranslatePlugin plugin;

    @BeforeAll
    static void startService() throws IOException {
        service = TranslationService.start(0);
    }

    void start(String settings) throws IOException {
        config.getParentFile().mkdirs();
        // The settings text lands under settings:, so each of its lines needs two leading spaces.
        Files.write(config.toPath(), ("API_KEY: key\nsettings:\n  prefix: '&e[ET] '\n  translation_color: '&7'\n  api_host: http://127.0.0.1:"
            + service.getAddress().getPort() + "\n" + settings).getBytes("UTF-8"));
        restart();
    }

    void restart() {
        host = new Host();
        host.enable(plugin = new EasyTranslatePlugin());
    }

    HostPlayer join(String name, String locale, String command) throws Exception {
        HostPlayer player = host.join(name, locale);
        // An empty command still gets Unknown command., and the clear drops that along with the
        // welcome.
        host.command(player, command, false);
        player.received.clear();
        return player;
    }

    String next(HostPlayer player) throws InterruptedException {
        return player.received.poll(5, TimeUnit.SECONDS);
    }

    String say(HostPlayer player, String command) throws InterruptedException {
        host.command(player, command, false);
        return next(player);
    }

    String packet(HostPlayer player, String json) throws InterruptedException {
        host.sendPacket(player, json);
        return next(player);
    }

    @Test
    void startWithoutKeyRegistersNothing() throws Exception {
        config.delete();
        restart();
        // The assertion shows the default config returning with its placeholder key; with that key
        // /translate has no executor, so PluginCommand answers Unknown command.
        restart();
        assertEquals("READ WIKI FOR INFO", plugin.getConfig().getString("API_KEY"));
        assertEquals("Unknown command.", say(join("Bob", "en_us", ""), "/translate"));
    }

    @Test
    void startWithKeyProbesThenCompletesLanguageCodes() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        start("");
        System.setOut(out);
        assertTrue(printed.toString("UTF-8").contains("[ET] If is reading this in English"));
        // Completing e yields en and es, the codes from the local service with that prefix.
        assertEquals(Arrays.asList("en", "es"), host.command(join("Bob", "en_us", ""), "/translate e", true));
    }

    @Test
    void translateCommand() throws Exception {
        start("");
        HostPlayer bob = join("Bob", "en_us", "/translate");
        // Bob turned translation on when he joined, so this second /translate turns it off; &e in
        // the prefix has become §e.
        assertEquals("§e[ET] Translation is now off.", say(bob, "/translate"));
        // Two arguments make onCommand return false, and PluginCommand then sends the declared
        // usage.
        assertEquals("/translate [language code]", say(bob, "/translate es fr"));
        host.command(host.console, "/translate", false);
        // §c is RED, ordinal 12 in hex.
        assertEquals("§c[ET] This command is for players only!", host.console.received.poll());
        say(bob, "/translate es");
        assertTrue(plugin.playerMap.hasTranslationsEnabled(bob));
        // The restart reloads config.yml from disk, so the locale read next shows that saveConfig
        // wrote it.
        restart();
        assertEquals("es", plugin.getConfig().getString("player_settings." + bob.getUniqueId() + ".locale"));
    }

    @Test
    void welcomeOnJoinUnlessTurnedOff() throws Exception {
        start("");
        assertTrue(host.join("Bob", "en_us").received.poll().contains("/translate <code>"));
        start("  welcome_message: false\n");
        assertTrue(host.join("Bob", "en_us").received.isEmpty());
    }

    @Test
    void chatReachesEachRecipientInTheirLanguage() throws Exception {
        start("");
        HostPlayer bob = join("Bob", "en_us", "/translate");
        HostPlayer carl = join("Carl", "en_gb", "");
        HostPlayer ana = join("Ana", "es_es", "/translate");
        host.chat(ana, "Hola amigo");
        // The translation follows after the delay.
        assertEquals("[<Ana> Hola amigo]", "" + bob.received);
        bob.received.clear();
        assertEquals("§e[ET] §7Hello friend", next(bob));
        // Carl, with translation off, and Ana each show only the plain line.
        assertEquals("[<Ana> Hola amigo][<Ana> Hola amigo]", "" + carl.received + ana.received);
        // A repeat comes from cacheMap.
        plugin.translator = null;
        host.chat(ana, "Hola amigo");
        bob.received.poll();
        assertEquals("§e[ET] §7Hello friend", next(bob));
    }

    @Test
    void totalTranslationOfChatPackets() throws Exception {
        start("  total_translate: true\n");
        // With total_translate on, Ana in Spanish and Carl with translation off get the packet
        // unchanged, while Bob gets it as coloured, translated text.
        assertEquals(PACKET, packet(join("Ana", "es_es", "/translate"), PACKET));
        assertEquals(PACKET, packet(join("Carl", "en_us", ""), PACKET));
        assertEquals("§6Hello §f/spawn", packet(join("Bob", "en_us", "/translate"), PACKET));
    }

    @Test
    void redisCachesTotalTranslation() throws Exception {
        start(REDIS + "6379\n");
        // A fresh number makes the text new to Redis, so an entry left by an earlier run cannot
        // answer.
        String json = PACKET.replace("Hola", "Hola " + System.nanoTime());
        String line = packet(join("Bob", "en_us", "/translate"), json);
        assertTrue(line.startsWith("§6Hello "));
        Thread.sleep(200);
        plugin.translator = null;
        // With no translator left, Dan's identical line must come from a cache.
        assertEquals(line, packet(join("Dan", "en_gb", "/translate"), json));
        // Nothing listens on port 1.
        start(REDIS + "1\n");
        assertEquals("§6Hello §f/spawn", packet(join("Bob", "en_us", "/translate"), PACKET));
    }
}
