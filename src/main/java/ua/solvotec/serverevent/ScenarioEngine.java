/*
 * Interprets scenario scripts, one line at a time. The first space-separated word of a line picks
 * the action: a console or player command, a chat message, a broadcast, a sound, particles, a
 * firework or a wait. A [WAIT] saves a session holding the next line index and schedules a task
 * that calls executeScenario again from that index, so a long scenario runs as a chain of calls.
 * The session key is the player UUID, or "GLOBAL", joined with the lowercased scenario name. That
 * is the key PlayerSessionListener and ServerEventPlugin split with SessionManager.targetOf. A
 * failing line is logged and skipped, and the loop goes on.
 */
package ua.solvotec.serverevent;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.scheduler.BukkitTask;

public class ScenarioEngine {

    private final ServerEventPlugin plugin;

    public ScenarioEngine(ServerEventPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Runs lines from startIndex until the end or the first [WAIT]. A null player means the global
     * run, stored under "GLOBAL:<scenario>", and lines that need a player are then skipped.
     */
    public void executeScenario(Player player, String scenarioName, int startIndex) {
        // The lookup lowercases the name. An unknown scenario gives null and an empty one gives no
        // lines; both end the call without touching any session.
        List<String> lines = plugin.getScenarioManager().getScenario(scenarioName);
        if (lines == null || lines.isEmpty()) return;

        // For example, a global run of "Intro" is keyed "GLOBAL:intro".
        String sessionKey = ((player != null) ? player.getUniqueId().toString() : "GLOBAL") + ":" + scenarioName.toLowerCase();

        for (int i = startIndex; i < lines.size(); i++) {
            // A player who left mid-run ends the loop here, before the final session removal.
            if (player != null && !player.isOnline()) return;

            String rawLine = lines.get(i);
            // %player% is replaced only for a player run; a global run keeps the literal text.
            String line = (player != null) ? rawLine.replace("%player%", player.getName()) : rawLine;
            // Tags match without regard to case because of toUpperCase. A line whose tag matches
            // no case does nothing.
            String[] args = line.split(" ");
            String tag = args[0].toUpperCase();

            try {
                switch (tag) {
                    case "[WAIT]":
                        // A missing or non-numeric tick count throws. The catch below logs it, and
                        // the loop moves on to the next line without waiting.
                        int ticks = Integer.parseInt(args[1]);
                        final int nextLine = i + 1;

                        // The session must be saved before the task is scheduled, so that
                        // getSession below finds it and can record the task id.
                        plugin.getSessionManager().saveSession(sessionKey, scenarioName, nextLine, ticks);

                        BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
                            // An offline player's session is kept for onPlayerJoin.
                            if (player != null && !player.isOnline()) return;
                            // The session is dropped before the re-run, so a later [WAIT] in that
                            // run saves a fresh one.
                            plugin.getSessionManager().removeSession(sessionKey);
                            executeScenario(player, scenarioName, nextLine);
                        }, ticks);

                        // Зберігаємо ID таска в сесії
                        SessionManager.ActiveSession session = plugin.getSessionManager().getSession(sessionKey);
                        if (session != null) session.taskId = task.getTaskId();
                        // This call ends here; the rest of the scenario continues in the scheduled
                        // task.
                        return;

                    case "[CONSOLE]":
                        // Index 10 skips the nine-character tag plus one space. A bare "[CONSOLE]"
                        // line throws here and is logged.
                        String consoleCmd = line.substring(10).trim();
                        // This runs in global runs too, since it needs no player.
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), consoleCmd);
                        break;
                    case "[PLAYER_CMD]":
                        // Index 13 skips "[PLAYER_CMD]" and one space.
                        if (player != null) player.performCommand(line.substring(13).trim());
                        break;
                    case "[MSG]":
                        // Index 6 skips "[MSG]" and one space.
                        if (player != null) player.sendMessage(format(line.substring(6).trim()));
                        break;
                    case "[BROADCAST]":
                        // Index 12 skips "[BROADCAST]" and one space. This action also runs in
                        // global runs.
                        Bukkit.broadcastMessage(format(line.substring(12).trim()));
                        break;
                    case "[SOUND]":
                        if (player != null) {
                            Sound sound = Sound.valueOf(args[1].toUpperCase());
                            // The expected form is "[SOUND] <name> <volume> <pitch>". An unknown
                            // name makes valueOf throw, and a missing field causes an index error;
                            // both are logged.
                            player.playSound(player.getLocation(), sound, Float.parseFloat(args[2]), Float.parseFloat(args[3]));
                        }
                        break;
                    case "[EFFECT]":
                        if (player != null) {
                            Particle particle = Particle.valueOf(args[1].toUpperCase());
                            // args[2] is the particle count. The particles spread 0.5 blocks on
                            // each axis, with 0.01 as the extra speed value.
                            player.getWorld().spawnParticle(particle, player.getLocation(), Integer.parseInt(args[2]), 0.5, 0.5, 0.5, 0.01);
                        }
                        break;
                    case "[FIREWORK]":
                        // The "random" default matches neither named type, so it gets a ball.
                        if (player != null) spawnFirework(player, args.length > 1 ? args[1] : "random");
                        break;
                }
            } catch (Exception e) {
                // rawLine is logged instead of line, so the message shows the script line before
                // %player% was replaced.
                plugin.getLogger().warning("Error executing line '" + rawLine + "': " + e.getMessage());
            }
        }

        // Завершення всього сценарію
        plugin.getSessionManager().removeSession(sessionKey);
    }

    /**
     * Turns & colour codes into section-sign codes, for example "&aHi" becomes green "Hi".
     */
    private String format(String text) { return ChatColor.translateAlternateColorCodes('&', text); }

    private void spawnFirework(Player player, String typeStr) {
        Firework fw = (Firework) player.getWorld().spawnEntity(player.getLocation(), EntityType.FIREWORK_ROCKET);
        FireworkMeta meta = fw.getFireworkMeta();
        // Any type name other than creeper or star gives a ball.
        FireworkEffect.Type type = FireworkEffect.Type.BALL;
        if (typeStr.equalsIgnoreCase("creeper")) type = FireworkEffect.Type.CREEPER;
        else if (typeStr.equalsIgnoreCase("star")) type = FireworkEffect.Type.STAR;
        meta.addEffect(FireworkEffect.builder().with(type).withColor(Color.RED, Color.YELLOW).build());
        // Power 1 sets a short flight before the rocket bursts.
        meta.setPower(1);
        fw.setFireworkMeta(meta);
    }
}
