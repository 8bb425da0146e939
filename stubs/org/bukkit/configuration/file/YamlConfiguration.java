// Bukkit API stand-in.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        config.values.putAll(Objects.requireNonNullElse(new Yaml().load(reader), Map.of()));
        return config;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        // A missing file quietly gives an empty config here, whereas Bukkit logs an error for it
        // and for other read failures.
        try (Reader reader = file.exists() ? Files.newBufferedReader(file.toPath()) : Reader.nullReader()) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public YamlConfigurationOptions options() {
        return options;
    }
}
