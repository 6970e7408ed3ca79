// Stand-in for a Minecraft server: loads plug-ins as a server does, ticks the scheduler 20 times a second,
// fires player events and takes console lines. Everything it and its plug-ins do is printed as one line each.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInServer implements PluginManager, BukkitScheduler {
    public static StandInServer current;

    public final Map<String, StandInPlayer> online = new LinkedHashMap<>();
    public final Map<String, PluginCommand> commands = new HashMap<>();
    public final Set<String> ops = new HashSet<>();
    public final World world = new StandInWorld();
    public final YamlConfiguration userCache;
    public final List<String> lines = new ArrayList<>();
    public final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) { out(message); }

        @Override
        public boolean hasPermission(String name) { return true; }

        @Override
        public String getName() { return "CONSOLE"; }
    };

    private record Task(long due, Runnable run) {}

    private record EventMethod(Listener listener, Method method) {}

    private final File folder;
    private final List<Plugin> plugins = new ArrayList<>();
    private final List<EventMethod> eventMethods = new ArrayList<>();
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private int nextTaskId = 1;
    private long currentTick;

    /** A server whose working folder holds plugins/ and usercache.yml; it becomes the one Bukkit answers for. */
    public StandInServer(File folder) {
        this.folder = folder;
        File cache = new File(folder, "usercache.yml");
        userCache = cache.exists() ? YamlConfiguration.loadConfiguration(cache) : new YamlConfiguration();
        current = this;
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        StandInServer server = new StandInServer(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
            } catch (Exception e) {
                server.out("Could not load " + jar + ": " + e);
            }
        }
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                for (String line; (line = in.readLine()) != null; ) input.add(line);
            } catch (IOException ignored) {
            }
            input.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        server.out("Ready: a command, join <name> [locale], quit <name>, op <name>, as <name> <command>, tab <command line>, stop");
        while (true) {
            try {
                for (String line; (line = input.poll()) != null; ) {
                    if (!server.console(line)) return;
                }
                server.tick();
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
            Thread.sleep(50);
        }
    }

    public void out(String line) {
        lines.add(line);
        System.out.println(line);
    }

    /** Reads plugin.yml through the loader, creates the main class, gives it plugins/<name>/ and enables it. */
    public void load(ClassLoader loader) throws Exception {
        YamlConfiguration description;
        try (Reader reader = new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(reader);
        }
        String name = description.getString("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) { out("[" + name + "] " + record.getLevel() + ": " + record.getMessage()); }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });
        plugin.init(new File(folder, "plugins/" + name), logger);
        ConfigurationSection declared = description.getConfigurationSection("commands");
        for (String command : declared == null ? Set.<String>of() : declared.getKeys(false)) {
            // Only the command names from plugin.yml are registered here; their aliases are not,
            // unlike Bukkit.
            commands.put(command.toLowerCase(), new PluginCommand());
        }
        plugins.add(plugin);
        // Each plug-in is enabled as soon as it is loaded and onLoad is never called, whereas a
        // Bukkit server calls onLoad for every plug-in before enabling any.
        plugin.onEnable();
    }

    /** Handles one console line as the main thread does, and returns false once the server has stopped. */
    public boolean console(String line) throws IOException {
        String[] words = line.stripLeading().split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        String name = rest.trim();
        switch (words[0]) {
            case "":
                break;
            case "stop":
                // Plug-ins are disabled in load order here, whereas Bukkit disables them from the
                // last loaded to the first.
                for (Plugin plugin : plugins) plugin.onDisable();
                out("Server stopped");
                return false;
            case "join":
                String[] join = name.split(" ");
                UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + join[0]).getBytes(StandardCharsets.UTF_8));
                StandInPlayer joined = new StandInPlayer(join[0], id, join.length > 1 ? join[1] : "en_us");
                online.put(join[0].toLowerCase(), joined);
                userCache.set(id.toString(), join[0]);
                userCache.save(new File(folder, "usercache.yml"));
                out(join[0] + " joined the game");
                callEvent(new PlayerJoinEvent(joined));
                break;
            case "quit":
                StandInPlayer leaving = online.get(name.toLowerCase());
                if (leaving == null) {
                    out(name + " is not online");
                    break;
                }
                callEvent(new PlayerQuitEvent(leaving));
                online.remove(name.toLowerCase());
                out(leaving.getName() + " left the game");
                break;
            case "op":
                ops.add(name.toLowerCase());
                out("Made " + name + " a server operator");
                break;
            case "as":
                String[] as = name.split(" ", 2);
                StandInPlayer player = online.get(as[0].toLowerCase());
                if (player == null || as.length < 2) out("Use: as <online player> <command>");
                else player.performCommand(withoutSlash(as[1]));
                break;
            case "tab":
                String[] parts = withoutSlash(rest).split(" ", -1);
                PluginCommand command = commands.get(parts[0].toLowerCase());
                String[] args = parts.length > 1 ? Arrays.copyOfRange(parts, 1, parts.length) : new String[] {""};
                boolean completes = command != null && command.getTabCompleter() != null;
                // A command with no completer set gives an empty list here, whereas Bukkit tries
                // the command's executor and then suggests online player names.
                out("tab: " + (completes ? command.getTabCompleter().onTabComplete(console, command, parts[0], args) : List.of()));
                break;
            default:
                Bukkit.dispatchCommand(console, withoutSlash(line.trim()));
        }
        return true;
    }

    private static String withoutSlash(String command) {
        return command.startsWith("/") ? command.substring(1) : command;
    }

    /** Advances one tick and runs the tasks then due, in the order they were scheduled. */
    public void tick() {
        currentTick++;
        for (Integer id : new ArrayList<>(tasks.keySet())) {
            Task task = tasks.get(id);
            if (task != null && task.due <= currentTick) {
                tasks.remove(id);
                task.run.run();
            }
        }
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        int id = nextTaskId++;
        tasks.put(id, new Task(currentTick + delay, task));
        return () -> id;
    }

    @Override
    public void cancelTask(int taskId) {
        tasks.remove(taskId);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                eventMethods.add(new EventMethod(listener, method));
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        for (EventMethod handler : eventMethods) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                // An exception from a handler stops the event here and reaches the caller, whereas
                // Bukkit logs it and goes on to the next handler.
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
