/*
 * Plugin entry point. onEnable loads scenarios, builds the session manager and the engine,
 * registers the join/quit listener and the /sevent command, and then resumes global sessions.
 * onDisable writes the sessions out through saveToDisk. The getters give the listener, the engine
 * and the command code their shared instances.
 */
package ua.solvotec.serverevent;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class ServerEventPlugin extends JavaPlugin {

    private ScenarioManager scenarioManager;
    private SessionManager sessionManager;
    private ScenarioEngine engine;

    @Override
    public void onEnable() {
        // The default config is written only when the data folder did not exist yet.
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
            saveDefaultConfig();
        }

        // Scenarios must be loaded and the engine built before the GLOBAL sessions below are
        // resumed.
        scenarioManager = new ScenarioManager(this);
        scenarioManager.loadAllScenarios();

        sessionManager = new SessionManager(this);
        engine = new ScenarioEngine(this);

        Bukkit.getPluginManager().registerEvents(new PlayerSessionListener(this), this);
        getCommand("sevent").setExecutor(new SeventCommand(this, engine));
        getCommand("sevent").setTabCompleter(new SeventTabCompleter(this));

        // ВІДНОВЛЕННЯ ГЛОБАЛЬНИХ СЦЕНАРІЇВ ПРИ СТАРТІ СЕРВЕРА
        for (String sessionKey : new ArrayList<>(sessionManager.getAllSessions().keySet())) {
            // The loop runs over a copy of the keys because removeSession changes the map while it
            // is being walked. Only GLOBAL keys are handled here; player keys wait for that
            // player's join event.
            SessionManager.ActiveSession globalSession = sessionManager.getSession(sessionKey);
            if (SessionManager.targetOf(sessionKey).equals("GLOBAL")) {
                // A paused global session stays stored with no task until it is continued.
                if (globalSession.isPaused) {
                    getLogger().info("Глобальний сценарій " + globalSession.scenarioName + " знаходиться на паузі після рестарту.");
                } else {
                    long remainingMs = globalSession.resumeTimeMs - System.currentTimeMillis();
                    // An overdue session runs at once. It is removed first, so a [WAIT] in the run
                    // saves a fresh session.
                    if (remainingMs <= 0) {
                        sessionManager.removeSession(sessionKey);
                        engine.executeScenario(null, globalSession.scenarioName, globalSession.currentLine);
                    } else {
                        BukkitTask task = Bukkit.getScheduler().runTaskLater(this, () -> {
                            sessionManager.removeSession(sessionKey);
                            engine.executeScenario(null, globalSession.scenarioName, globalSession.currentLine);
                        }, remainingMs / 50L);
                        globalSession.taskId = task.getTaskId();
                    }
                }
            }
        }

        getLogger().info("ServerEvent успішно увімкнено! Захист від крашів активовано.");
    }

    @Override
    public void onDisable() {
        // The null check covers an onEnable that failed before the session manager was built.
        if (sessionManager != null) {
            sessionManager.saveToDisk();
        }
        getLogger().info("ServerEvent вимкнено. Сесії успішно збережені.");
    }

    public ScenarioManager getScenarioManager() { return scenarioManager; }
    public SessionManager getSessionManager() { return sessionManager; }
    public ScenarioEngine getEngine() { return engine; }
}
