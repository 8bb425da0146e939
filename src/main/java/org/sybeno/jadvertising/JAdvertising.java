/*
 * Runs a Bukkit plugin that periodically broadcasts configured chat announcements to online
 * players, turning "#RRGGBB" and "&" color codes into chat colors, with a per-player opt-out and a
 * command to reload or toggle. On enable it creates the lang folder, copies the bundled language
 * files, reads config.yml and the chosen language file, then starts a repeating task. The reload
 * subcommand repeats the load steps and then restarts or stops the task. The task reads the
 * announcements, random, currentIndex and disabledPlayers fields, which reload and toggle change
 * between runs.
 */
package org.sybeno.jadvertising;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;

public class JAdvertising extends JavaPlugin {

    private boolean enabled;
    private int time;
    private boolean random;
    private List<String> announcements;
    /**
     * Position of the next message in sequential mode; reload does not reset it, so the task
     * checks it against a possibly shorter list.
     */
    private int currentIndex = 0;
    private final Random randomGenerator = new Random();

    /**
     * Matches '#' followed by exactly six hex digits, for example "#FF8800".
     */
    private final Pattern hexPattern = Pattern.compile("#[a-fA-F0-9]{6}");
    private BukkitRunnable announcementTask;
    /**
     * Player UUIDs that opted out with toggle; held in memory by this field.
     */
    private Set<UUID> disabledPlayers = new HashSet<>();
    private FileConfiguration languageConfig;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        setupLangFolder();
        copyDefaultLanguageFiles();
        // Must run before startAnnouncements, which reads enabled, time and announcements set
        // here.
        loadConfig();  
        loadLanguageConfig();
        startAnnouncements();
        int pluginId = 21866;
        // Registers bStats metrics under this plugin id, with one pie chart whose value is the
        // constant "server".
        Metrics metrics = new Metrics(this, pluginId);
        metrics.addCustomChart(new SimplePie("servers", () -> "server"));
    }

    @Override
    public void onDisable() {
        stopAnnouncements();
    }

    private void setupLangFolder() {
        File langFolder = new File(getDataFolder(), "lang");
        if (!langFolder.exists()) {
            langFolder.mkdirs();
        }
    }

    private void copyDefaultLanguageFiles() {
        File langFolder = new File(getDataFolder(), "lang");
        String[] languageFiles = {"en.yml", "ru.yml"};

        for (String languageFile : languageFiles) {
            File file = new File(langFolder, languageFile);
            // Skipping existing files keeps any edits made on disk; Files.copy would also throw if
            // the target already existed.
            if (!file.exists()) {
                try (InputStream in = getResource("lang/" + languageFile)) {
                    Files.copy(in, file.toPath());
                } catch (IOException e) {
                    getLogger().warning("Failed to copy default language file: " + languageFile);
                    e.printStackTrace();
                }
            }
        }
    }

    private void loadConfig() {
        FileConfiguration config = getConfig();
        enabled = config.getBoolean("enable", false);
        time = config.getInt("time", 300);
        random = config.getBoolean("random", false);
        announcements = config.getStringList("announcements");

        // The shuffle happens once per load; in random mode the task also picks a random index on
        // each run.
        if (random) {
            Collections.shuffle(announcements, randomGenerator);
        }
    }

    private void loadLanguageConfig() {
        String language = getConfig().getString("language", "en");
        // For language "ru" this resolves to lang/ru.yml inside the plugin's data folder; if that
        // file is absent, the bundled en.yml is read from the jar instead.
        File langFile = new File(getDataFolder(), "lang" + File.separator + language + ".yml");

        if (langFile.exists()) {
            languageConfig = YamlConfiguration.loadConfiguration(langFile);
        } else {
            languageConfig = YamlConfiguration.loadConfiguration(new InputStreamReader(getResource("lang/en.yml")));
        }
    }

    private void startAnnouncements() {
        if (enabled) {
            // Cancels any earlier timer first, so repeated calls leave only one task running.
            stopAnnouncements();
            announcementTask = new BukkitRunnable() {
                @Override
                public void run() {
                    // An empty list sends nothing, and it also avoids nextInt(0) and a modulo by
                    // zero below.
                    if (announcements.isEmpty()) return;

                    String message;
                    if (random) {
                        message = announcements.get(randomGenerator.nextInt(announcements.size()));
                    } else {
                        // The list may have shrunk after a reload
                        if (currentIndex >= announcements.size()) {
                            currentIndex = 0;
                        }
                        message = announcements.get(currentIndex);
                        // With three messages and index 2, the third message is sent and the index
                        // wraps to 0.
                        currentIndex = (currentIndex + 1) % announcements.size();
                    }

                    String parsedMessage = parseColors(message);
                    for (Player player : Bukkit.getOnlinePlayers()) {
                        if (!disabledPlayers.contains(player.getUniqueId())) {
                            player.sendMessage(parsedMessage);
                        }
                    }
                }
            };
            // The period is in ticks at 20 per second, so the default of 300 seconds gives 6000
            // ticks; the zero delay sends the first message immediately.
            announcementTask.runTaskTimer(this, 0L, time * 20L);
        }
    }

    private void stopAnnouncements() {
        if (announcementTask != null) {
            announcementTask.cancel();
            announcementTask = null;
        }
    }

    private String parseColors(String message) {
        // Each hex match becomes "§x" followed by each of the six digits prefixed with '§', e.g.
        // "#FF8800" becomes "§x§F§F§8§8§0§0"; replace swaps every copy of that exact code, and '&'
        // codes are translated afterwards.
        Matcher matcher = hexPattern.matcher(message);
        while (matcher.find()) {
            String hexColor = matcher.group();
            StringBuilder replacement = new StringBuilder("§x");
            for (char c : hexColor.substring(1).toCharArray()) {
                replacement.append('§').append(c);
            }
            message = message.replace(hexColor, replacement.toString());
        }
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returns false when there are no arguments or the subcommand is unknown, which makes
        // Bukkit show the command's usage.
        if (command.getName().equalsIgnoreCase("JAdvertising") && args.length > 0) {
            if (args[0].equalsIgnoreCase("reload")) {
                if (sender.hasPermission("jadvertising.reload")) {
                    // Re-reads config.yml from disk so that loadConfig and loadLanguageConfig see
                    // the new values.
                    reloadConfig();
                    loadConfig();  
                    loadLanguageConfig();
                    if (enabled) {
                        startAnnouncements();
                    } else {
                        // The else branch is needed because startAnnouncements does nothing when
                        // disabled, so without it the old timer would keep running.
                        stopAnnouncements();
                    }
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', languageConfig.getString("messages.reload-success")));
                } else {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', languageConfig.getString("messages.no-permission")));
                }
                return true;
            }

            if (args[0].equalsIgnoreCase("toggle")) {
                if (sender.hasPermission("jadvertising.toggle")) {
                    if (sender instanceof Player) {
                        Player player = (Player) sender;
                        // Toggle flips membership: a listed player is removed and gets messages
                        // again, while anyone else is added and stops receiving them.
                        if (disabledPlayers.contains(player.getUniqueId())) {
                            disabledPlayers.remove(player.getUniqueId());
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', languageConfig.getString("messages.toggle-on")));
                        } else {
                            disabledPlayers.add(player.getUniqueId());
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', languageConfig.getString("messages.toggle-off")));
                        }
                        return true;
                    } else {
                        // Only a Player has a UUID to toggle, so the console and other senders get
                        // the player-only message.
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', languageConfig.getString("messages.player-only")));
                        return true;
                    }
                } else {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', languageConfig.getString("messages.no-permission")));
                    return true;
                }
            }
        }
        return false;
    }
}
