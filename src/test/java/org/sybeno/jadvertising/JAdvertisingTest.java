/*
 * Tests the plugin end to end through the Bukkit stub. start writes an optional config into a
 * temporary plugins folder, sends standard output into a buffer, loads the plugin and joins Alice.
 * run dispatches one command, advances the scheduler, and returns what the senders printed. A test
 * can call start again to begin afresh, because load clears the stub's players and tasks.
 */
package org.sybeno.jadvertising;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.bukkit.Bukkit.CONSOLE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JAdvertisingTest {

    /**
     * JUnit gives each test a fresh folder, which serves as the server's plugins folder; the
     * plugin's own files land under JAdvertising.
     */
    @TempDir
    Path plugins;
    /**
     * Every sender in the stub prints to standard output, so this buffer collects all their
     * messages.
     */
    final ByteArrayOutputStream out = new ByteArrayOutputStream();

    // With Alice online; config.yml, unless null, is two entries a second apart and config.
    void start(String config) throws Exception {
        if (config != null) write("config.yml", "enable: true\ntime: 1\nannouncements: ['&a1', '#ff88002']\n" + config);
        System.setOut(new PrintStream(out, true, UTF_8));
        Bukkit.load(plugins.toFile());
        Bukkit.join("Alice");
    }

    void write(String file, String text) throws Exception {
        Files.createDirectories(plugins.resolve("JAdvertising"));
        Files.writeString(plugins.resolve("JAdvertising/" + file), text);
    }

    // What the subcommand (none when sender is null) and the ticks print.
    String run(CommandSender sender, String subcommand, int ticks) {
        out.reset();
        if (sender != null) Bukkit.dispatch(sender, "jadvertising " + subcommand);
        for (int i = 0; i < ticks; i++) Bukkit.tick();
        return out.toString(UTF_8);
    }

    @Test
    void startWritesAndReadsItsFiles() throws Exception {
        start(null);
        // No config.yml is written here, so the plugin supplies its own, and one tick is enough to
        // print the welcome.
        assertTrue(run(null, null, 1).startsWith("Alice: §aWelcome!"));
        assertTrue(Files.exists(plugins.resolve("bStats/config.yml")));
        start("language: ru");
        assertEquals("console: §cТолько игрокам.\n", run(CONSOLE, "toggle", 0));
        start("language: de");
        assertEquals("console: §cPlayers only.\n", run(CONSOLE, "toggle", 0));
        // This file is written before start, so the plugin reads it instead of its bundled English
        // text.
        write("lang/en.yml", "messages: {player-only: own}");
        start("");
        assertEquals("console: own\n", run(CONSOLE, "toggle", 0));
    }

    @Test
    void announcesInTurnOrAtRandom() throws Exception {
        start("");
        // '#ff8800' becomes the §x hex form followed by the text 2, and after the second entry the
        // turn wraps back to the first.
        assertEquals("Alice: §a1\nAlice: §x§f§f§8§8§0§02\nAlice: §a1\n", run(null, null, 41));
        // Disabling the plugin must cancel its announcement task, because the stub leaves tasks in
        // place.
        Bukkit.stop();
        assertEquals("", run(null, null, 40));
        start("enable: false");
        assertEquals("", run(null, null, 40));
        start("random: true");
        // Over 800 ticks, random picks should reach both entries; counting distinct lines checks
        // this.
        assertEquals(2, run(null, null, 800).lines().distinct().count());
    }

    @Test
    void togglesOrShowsTheUsage() throws Exception {
        start("");
        // Joining under the same name replaces Alice in the stub's map, this time with the toggle
        // permission.
        var alice = Bukkit.join("Alice", "jadvertising.toggle");
        assertEquals("Alice: §eAnnouncements off.\n", run(alice, "toggle", 20));
        // Turning announcements back on resumes with the second entry on the next tick.
        assertEquals("Alice: §aAnnouncements on.\nAlice: §x§f§f§8§8§0§02\n", run(alice, "toggle", 1));
        assertEquals("Bob: §cNo permission.\n", run(Bukkit.join("Bob"), "toggle", 0));
        assertEquals("console: §cPlayers only.\n", run(CONSOLE, "toggle", 0));
        assertEquals("console: /jadvertising <reload|toggle>\n".repeat(2), run(CONSOLE, "", 0) + run(CONSOLE, "foo", 0));
    }

    @Test
    void reloadsTheConfig() throws Exception {
        start("");
        write("config.yml", "enable: true\ntime: 1\nannouncements: [new]");
        assertEquals("console: §aReloaded.\nAlice: new\n", run(CONSOLE, "reload", 20));
        write("config.yml", "announcements: [new]");
        assertEquals("console: §aReloaded.\n", run(CONSOLE, "reload", 40));
        assertTrue(run(Bukkit.join("Bob"), "reload", 0).contains("permission"));
    }
}
