// Bukkit API stand-in.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {

    String header = "";
    boolean copyDefaults;

    public YamlConfigurationOptions header(String value) {
        // Adds the "# " prefixes here, whereas Bukkit stores the raw header text.
        header = "# " + value.replace("\n", "\n# ") + "\n";
        return this;
    }

    public YamlConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }
}
