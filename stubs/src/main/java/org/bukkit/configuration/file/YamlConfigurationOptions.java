// Stand-in for the Bukkit API; it writes no header.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {

    public YamlConfigurationOptions header(String value) {
        return this;
    }

    public YamlConfigurationOptions copyDefaults(boolean value) {
        return this;
    }
}
