package ua.solvotec.serverevent;

import java.util.ArrayList;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;

public class PlayerSessionListener implements Listener {

    private final ServerEventPlugin plugin;

    public PlayerSessionListener(ServerEventPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Resumes a player's saved sessions when they rejoin. A paused session is left untouched until
     * continue is used.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        String uuid = player.getUniqueId().toString();

        for (String sessionKey : new ArrayList<>(plugin.getSessionManager().getAllSessions().keySet())) {
            SessionManager.ActiveSession session = plugin.getSessionManager().getSession(sessionKey);
            if (SessionManager.targetOf(sessionKey).equals(uuid)) {
                if (session.isPaused) {
                    plugin.getLogger().info("Сценарій для " + player.getName() + " на паузі. Чекаємо на continue.");
                    continue;
                }

                long remainingMs = session.resumeTimeMs - System.currentTimeMillis();

                if (remainingMs <= 0) {
                    plugin.getLogger().info("Відновлюємо пропущений сценарій для " + player.getName());
                    // The session is removed before running. A [WAIT] reached in the resumed run then
                    // saves a fresh session under the same key, and this call does not delete it.
                    plugin.getSessionManager().removeSession(sessionKey);
                    plugin.getEngine().executeScenario(player, session.scenarioName, session.currentLine);
                } else {
                    // Converts milliseconds to ticks at 50 ms per tick, rounding down: 2520 ms gives
                    // 50 ticks.
                    long remainingTicks = remainingMs / 50L;
                    plugin.getLogger().info("Сценарій для " + player.getName() + " продовжиться через " + remainingTicks + " тіків.");

                    BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        plugin.getSessionManager().removeSession(sessionKey);
                        plugin.getEngine().executeScenario(player, session.scenarioName, session.currentLine);
                    }, remainingTicks);

                    session.taskId = task.getTaskId();
                }
            }
        }
    }

    /**
     * Holds the player's waiting sessions while the player is away: each task is cancelled and the
     * session is kept with taskId -1, so onPlayerJoin resumes it.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        String uuid = event.getPlayer().getUniqueId().toString();
        for (Map.Entry<String, SessionManager.ActiveSession> entry : plugin.getSessionManager().getAllSessions().entrySet()) {
            SessionManager.ActiveSession session = entry.getValue();
            if (SessionManager.targetOf(entry.getKey()).equals(uuid) && session.taskId != -1) {
                Bukkit.getScheduler().cancelTask(session.taskId);
                session.taskId = -1;
            }
        }
    }
}
