/*
 * Keeps waiting or paused scenario runs in a map, rewrites sessions.yml after each change it makes
 * and reads the file back once at construction. saveSession stores a run and removeSession drops
 * it, while stop, pause and continue act on every run of a scenario, optionally for one target.
 * Pausing cancels the scheduled Bukkit task and freezes the remaining wait. Continuing schedules a
 * task that removes the session and hands the player, scenario and line to the plugin's engine.
 */
package ua.solvotec.serverevent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tracks paused or waiting scenario runs, keyed by "GLOBAL" for server-wide runs or by a player
 * UUID string, then ":" and the scenario name, and mirrors them to sessions.yml so they survive a
 * restart.
 */
public class SessionManager {
    private final ServerEventPlugin plugin;
    private final File file;
    private YamlConfiguration config;

    public SessionManager(ServerEventPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "sessions.yml");
        loadSessions();
    }

    /**
     * One stored run: which scenario, the line to resume at, and the wall-clock time in
     * milliseconds when the wait ends.
     */
    public static class ActiveSession {
        public String scenarioName;
        public int currentLine;
        public long resumeTimeMs;
        /**
         * -1 means no Bukkit task is scheduled for this run; stop and pause cancel only when it
         * holds a real id.
         */
        public int taskId = -1;
        
        public boolean isPaused = false;
        /**
         * Milliseconds left on the wait at the moment of pausing, never below 0; continueScenario
         * turns it back into a new resumeTimeMs.
         */
        public long remainingMsWhenPaused = 0;

        public ActiveSession(String scenarioName, int currentLine, long resumeTimeMs) {
            this.scenarioName = scenarioName;
            this.currentLine = currentLine;
            this.resumeTimeMs = resumeTimeMs;
        }
    }

    private final Map<String, ActiveSession> activeSessions = new HashMap<>();

    public void saveSession(String sessionKey, String scenarioName, int nextLine, long waitTicks) {
        // Ticks become milliseconds at 50 ms each, so a wait of 40 ticks resumes 2000 ms after
        // now. The new session keeps taskId -1, because this method schedules nothing.
        long waitMs = waitTicks * 50L;
        long resumeTime = System.currentTimeMillis() + waitMs;
        // Only one session per target and scenario: a new save replaces any earlier one for the same
        // key.
        activeSessions.put(sessionKey, new ActiveSession(scenarioName, nextLine, resumeTime));
        saveToDisk();
    }

    public void removeSession(String sessionKey) {
        activeSessions.remove(sessionKey);
        saveToDisk();
    }
    
    public ActiveSession getSession(String sessionKey) {
        return activeSessions.get(sessionKey);
    }

    /**
     * Returns the live map, not a copy, so callers see later changes, and any change they make
     * bypasses saveToDisk.
     */
    public Map<String, ActiveSession> getAllSessions() {
        return activeSessions;
    }

    /**
     * The target part of a session key: "GLOBAL" or a player UUID string.
     */
    public static String targetOf(String sessionKey) {
        // Takes everything before the first colon, so "GLOBAL:intro" gives "GLOBAL"; a key without
        // a colon is returned whole.
        return sessionKey.split(":")[0];
    }

    /**
     * "server" in any case gives "GLOBAL". Otherwise the method tries a player whose last known
     * name matches a session key's target, then an online player with that name, and returns null
     * if neither is found. Checking session keys first lets an offline player with a pending run
     * still be named.
     */
    public String resolveTargetId(String name) {
        if (name.equalsIgnoreCase("server")) return "GLOBAL";
        
        // Every key other than "GLOBAL" must start with a UUID, or UUID.fromString throws here.
        for (String sessionKey : activeSessions.keySet()) {
            if (targetOf(sessionKey).equals("GLOBAL")) continue;
            OfflinePlayer op = Bukkit.getOfflinePlayer(UUID.fromString(targetOf(sessionKey)));
            if (op.getName() != null && op.getName().equalsIgnoreCase(name)) {
                return targetOf(sessionKey);
            }
        }
        
        Player p = Bukkit.getPlayer(name);
        if (p != null) return p.getUniqueId().toString();
        return null;
    }

    public int stopScenario(String scenarioName, String specificTargetId) {
        int stopped = 0;
        Iterator<Map.Entry<String, ActiveSession>> it = activeSessions.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ActiveSession> entry = it.next();
            String sessionKey = entry.getKey();
            ActiveSession session = entry.getValue();
            
            if (session.scenarioName.equalsIgnoreCase(scenarioName)) {
                if (specificTargetId == null || targetOf(sessionKey).equals(specificTargetId)) {
                    // Cancelling first keeps the scheduled callback from firing and restarting the
                    // scenario after its session is gone.
                    if (session.taskId != -1) {
                        Bukkit.getScheduler().cancelTask(session.taskId);
                    }
                    it.remove();
                    stopped++;
                }
            }
        }
        if (stopped > 0) saveToDisk();
        return stopped;
    }

    public int pauseScenario(String scenarioName, String specificTargetId) {
        int paused = 0;
        for (Map.Entry<String, ActiveSession> entry : activeSessions.entrySet()) {
            String sessionKey = entry.getKey();
            ActiveSession session = entry.getValue();
            
            if (session.scenarioName.equalsIgnoreCase(scenarioName) && !session.isPaused) {
                if (specificTargetId == null || targetOf(sessionKey).equals(specificTargetId)) {
                    if (session.taskId != -1) {
                        Bukkit.getScheduler().cancelTask(session.taskId);
                        session.taskId = -1;
                    }
                    // For example, resumeTimeMs 10000 with the clock at 7500 leaves 2500 ms. A
                    // wait already past gives a negative value, which is clamped to 0 so that
                    // continuing runs the scenario on the next tick.
                    session.remainingMsWhenPaused = session.resumeTimeMs - System.currentTimeMillis();
                    if (session.remainingMsWhenPaused < 0) session.remainingMsWhenPaused = 0;
                    session.isPaused = true;
                    paused++;
                }
            }
        }
        if (paused > 0) saveToDisk();
        return paused;
    }

    public int continueScenario(String scenarioName, String specificTargetId) {
        int continued = 0;
        for (Map.Entry<String, ActiveSession> entry : activeSessions.entrySet()) {
            String sessionKey = entry.getKey();
            ActiveSession session = entry.getValue();
            
            if (session.scenarioName.equalsIgnoreCase(scenarioName) && session.isPaused) {
                if (specificTargetId == null || targetOf(sessionKey).equals(specificTargetId)) {
                    session.isPaused = false;
                    session.resumeTimeMs = System.currentTimeMillis() + session.remainingMsWhenPaused;
                    
                    boolean isGlobal = targetOf(sessionKey).equals("GLOBAL");
                    Player player = isGlobal ? null : Bukkit.getPlayer(UUID.fromString(targetOf(sessionKey)));
                    
                    // An offline player target is unpaused but gets no task, so its session stays
                    // in the map with taskId -1 and still counts as continued.
                    if (isGlobal || (player != null && player.isOnline())) {
                        // Integer division drops any part below one tick: 1234 ms becomes 24
                        // ticks.
                        long ticks = session.remainingMsWhenPaused / 50L;
                        BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
                            // The session is removed before the scenario runs again, which also
                            // rewrites sessions.yml; the player captured here is null for a global
                            // run.
                            removeSession(sessionKey);
                            plugin.getEngine().executeScenario(player, session.scenarioName, session.currentLine);
                        }, ticks);
                        session.taskId = task.getTaskId();
                    }
                    continued++;
                }
            }
        }
        if (continued > 0) saveToDisk();
        return continued;
    }

    public void loadSessions() {
        if (!file.exists()) return;
        // Each child of "sessions" is one session key. Missing line, time or remainingMs fields
        // read as 0, and a missing isPaused reads as false. Loaded sessions keep taskId -1, since
        // nothing here schedules them.
        config = YamlConfiguration.loadConfiguration(file);
        if (config.contains("sessions")) {
            for (String sessionKey : config.getConfigurationSection("sessions").getKeys(false)) {
                String scName = config.getString("sessions." + sessionKey + ".scenario");
                int line = config.getInt("sessions." + sessionKey + ".line");
                long time = config.getLong("sessions." + sessionKey + ".time");
                
                ActiveSession session = new ActiveSession(scName, line, time);
                session.isPaused = config.getBoolean("sessions." + sessionKey + ".isPaused", false);
                session.remainingMsWhenPaused = config.getLong("sessions." + sessionKey + ".remainingMs", 0);
                
                activeSessions.put(sessionKey, session);
            }
        }
        // The file is deleted once read, so until the next saveToDisk the map is the only copy.
        file.delete();
        plugin.getLogger().info("Завантажено активних сесій: " + activeSessions.size());
    }

    public void saveToDisk() {
        if (activeSessions.isEmpty()) {
            if (file.exists()) file.delete();
            return;
        }
        // Building a new YamlConfiguration each time keeps removed sessions out of the written
        // file.
        config = new YamlConfiguration();
        for (Map.Entry<String, ActiveSession> entry : activeSessions.entrySet()) {
            String sessionKey = entry.getKey();
            ActiveSession session = entry.getValue();
            config.set("sessions." + sessionKey + ".scenario", session.scenarioName);
            config.set("sessions." + sessionKey + ".line", session.currentLine);
            config.set("sessions." + sessionKey + ".time", session.resumeTimeMs);
            config.set("sessions." + sessionKey + ".isPaused", session.isPaused);
            config.set("sessions." + sessionKey + ".remainingMs", session.remainingMsWhenPaused);
        }
        try {
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
