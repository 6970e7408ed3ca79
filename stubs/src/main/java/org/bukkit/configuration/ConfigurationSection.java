// Stand-in for the Bukkit API: a section of a YAML configuration.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
    /** The keys directly under this section. */
    Set<String> getKeys(boolean deep);
}
