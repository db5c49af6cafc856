// Stand-in host: a Bukkit server for the plugin jars in plugins/, driven by standard input.
package standin;

import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;

import com.comphenix.protocol.*;
import com.comphenix.protocol.events.*;
import com.comphenix.protocol.wrappers.WrappedChatComponent;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;
import org.yaml.snakeyaml.Yaml;

public class Host implements Server, PluginManager, BukkitScheduler, ProtocolManager {
    public final Sender console = new Console();
    public final Map<String, HostPlayer> players = new ConcurrentHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<PacketListener> packetListeners = new ArrayList<>();
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);

    public static class Sender implements CommandSender {
        public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        private final String name;

        Sender(String name) {
            this.name = name;
        }

        public void sendMessage(String message) {
            System.out.println("[" + name + "] " + message);
            received.add(message);
        }

        public String getName() {
            return name;
        }
    }

    static class Console extends Sender implements ConsoleCommandSender {
        Console() {
            super("console");
        }
    }

    public static class HostPlayer extends Sender implements Player {
        private final String locale;

        HostPlayer(String name, String locale) {
            super(name);
            this.locale = locale;
        }

        public String getLocale() {
            return locale;
        }

        public UUID getUniqueId() {
            // Derived from the name bytes, so the same name always gets the same UUID, whereas on
            // Bukkit the UUID belongs to the player's account.
            return UUID.nameUUIDFromBytes(getName().getBytes());
        }
    }

    public Host() {
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host();
        for (File jar : new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"))) {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Host.class.getClassLoader());
            Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
            host.enable((JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance());
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                String[] words = line.split(" ", 3);
                Sender who = words[1].equals("console") ? host.console : host.players.get(words[1]);
                switch (words[0]) {
                    case "join": host.join(words[1], words[2]); break;
                    case "chat": host.chat((HostPlayer) who, words[2]); break;
                    case "cmd": host.command(who, words[2], false); break;
                    case "tab": who.sendMessage("tab: " + host.command(who, words[2], true)); break;
                    case "packet": host.sendPacket((HostPlayer) who, words[2]); break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.exit(0);
    }

    public void enable(JavaPlugin plugin) {
        plugins.add(plugin);
        plugin.onEnable();
    }

    public HostPlayer join(String name, String locale) throws Exception {
        HostPlayer player = new HostPlayer(name, locale);
        players.put(name, player);
        fire(new PlayerJoinEvent(player));
        return player;
    }

    public void chat(HostPlayer player, String message) throws Exception {
        // The event fires on the calling thread and every joined player, the speaker included, is
        // a recipient, whereas Bukkit fires this event asynchronously for player chat.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message, new HashSet<Player>(players.values()));
        fire(event);
        for (Player recipient : event.getRecipients()) {
            recipient.sendMessage("<" + player.getName() + "> " + message);
        }
    }

    // Runs or tab-completes a command.
    public List<String> command(CommandSender sender, String line, boolean tab) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(words[0]);
            if (command != null && tab) {
                return command.tabComplete(sender, words[0], args);
            } else if (command != null) {
                command.execute(sender, words[0], args);
                return null;
            }
        }
        sender.sendMessage("Unknown command.");
        return null;
    }

    // Shows the JSON unless cancelled.
    public void sendPacket(HostPlayer player, String json) {
        PacketEvent event = new PacketEvent(new PacketContainer(WrappedChatComponent.fromJson(json)), player);
        for (PacketListener listener : packetListeners) {
            listener.onPacketSending(event);
        }
        if (!event.isCancelled()) {
            player.sendMessage(json);
        }
    }

    private void fire(Event event) throws Exception {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    // Handlers run in the order their listeners registered, while Bukkit orders
                    // them by priority.
                    method.invoke(listener, event);
                }
            }
        }
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    public void addPacketListener(PacketListener listener) {
        packetListeners.add(listener);
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 0);
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 0);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        // Tasks run on a four-thread pool, so several may run at once, and each delay tick counts
        // as 50 ms; Bukkit runs these tasks one at a time on the main thread.
        executor.schedule(task, delay * 50, TimeUnit.MILLISECONDS);
        return new BukkitTask() { };
    }
}
