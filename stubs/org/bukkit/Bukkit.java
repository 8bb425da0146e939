// Bukkit API and server stand-in.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Bukkit {

    public static final CommandSender CONSOLE = new CommandSender() {
        public void sendMessage(String message) {
            System.out.println("console: " + message);
        }

        public boolean hasPermission(String name) {
            return true;
        }
    };

    private static final Map<String, Player> players = new LinkedHashMap<>();
    // Ticks left to wait, and the period.
    private static final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
    private static Map<String, Object> description;
    private static JavaPlugin plugin;

    public static Collection<? extends Player> getOnlinePlayers() {
        return players.values();
    }

    public static BukkitScheduler getScheduler() {
        // The plugin argument is ignored, and scheduling the same Runnable again replaces its
        // entry. Bukkit rejects a disabled plugin and keeps each call as a separate task.
        return (owner, task, delay, period) -> {
            tasks.put(task, new long[] {delay, period});
            return () -> tasks.remove(task);
        };
    }

    public static void load(File pluginsFolder) throws ReflectiveOperationException {
        players.clear();
        tasks.clear();
        description = new Yaml().load(Bukkit.class.getClassLoader().getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.setEnabled(new File(pluginsFolder, (String) description.get("name")), true);
    }

    public static void stop() {
        // Only onDisable runs here; Bukkit also cancels the plugin's scheduled tasks when it
        // disables the plugin.
        plugin.setEnabled(plugin.getDataFolder(), false);
    }

    public static Player join(String name, String... permissions) {
        Player player = new Player() {
            public UUID getUniqueId() {
                return UUID.nameUUIDFromBytes(name.getBytes());
            }

            public void sendMessage(String message) {
                System.out.println(name + ": " + message);
            }

            // Only the listed permissions count here; Bukkit also grants permissions that are
            // given by default.
            public boolean hasPermission(String permission) {
                return Arrays.asList(permissions).contains(permission);
            }
        };
        players.put(name, player);
        return player;
    }

    public static void tick() {
        tasks.forEach((task, timing) -> {
            if (--timing[0] < 0) {
                timing[0] = timing[1] - 1;
                task.run();
            }
        });
    }

    public static void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        Map<?, ?> command = (Map<?, ?>) ((Map<?, ?>) description.get("commands")).get(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else if (!plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(command.get("usage").toString().replace("<command>", words[0]));
        }
    }

    // The console: 20 ticks a second while no line waits.
    public static void main(String[] args) throws Exception {
        load(new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = ""; !line.equals("stop"); line = in.ready() ? in.readLine() : "") {
            String[] words = line.split(" ");
            String[] asPlayer = line.split(": ", 2);
            if (line.isEmpty()) {
                tick();
                Thread.sleep(50);
            } else if (words[0].equals("join")) {
                join(words[1], Arrays.copyOfRange(words, 2, words.length));
            } else if (players.containsKey(asPlayer[0])) {
                dispatch(players.get(asPlayer[0]), asPlayer[1]);
            } else {
                dispatch(CONSOLE, line);
            }
        }
        stop();
    }
}
