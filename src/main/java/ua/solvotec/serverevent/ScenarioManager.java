/*
 * Builds an in-memory table of scenarios from every .yml file in the plugin's data folder. Each
 * key under a file's "scenarios" section maps to its list of script lines. Names are stored and
 * looked up in lowercase, so lookups ignore case, and a later duplicate name overwrites an earlier
 * one.
 */
package ua.solvotec.serverevent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;

public class ScenarioManager {

    private final ServerEventPlugin plugin;
    private final Map<String, List<String>> scenarios = new HashMap<>();

    public ScenarioManager(ServerEventPlugin plugin) {
        this.plugin = plugin;
    }

    public void loadAllScenarios() {
        // Clearing first makes a reload drop scenarios whose files or keys were removed.
        scenarios.clear();
        File dataFolder = plugin.getDataFolder();

        File[] files = dataFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        // listFiles gives null when the folder is missing or unreadable.
        if (files == null) return;

        for (File file : files) {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(file);

            if (config.contains("scenarios")) {
                for (String key : config.getConfigurationSection("scenarios").getKeys(false)) {
                    // A key whose value is not a list yields an empty list, which executeScenario
                    // ignores.
                    List<String> lines = config.getStringList("scenarios." + key);
                    scenarios.put(key.toLowerCase(), lines);
                }
            }
        }

        plugin.getLogger().info("Завантажено " + scenarios.size() + " сценаріїв.");
    }


    public List<String> getScenario(String name) {
        return scenarios.get(name.toLowerCase());
    }

    public boolean hasScenario(String name) {
        return scenarios.containsKey(name.toLowerCase());
    }

    public Set<String> getAllScenarioNames() {
        // This returns the live key set of the map, and the keys in it are lowercase.
        return scenarios.keySet();
    }
}
