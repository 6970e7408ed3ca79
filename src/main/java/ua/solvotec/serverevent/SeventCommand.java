package ua.solvotec.serverevent;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SeventCommand implements CommandExecutor {
    private final ServerEventPlugin plugin;
    private final ScenarioEngine engine;

    public SeventCommand(ServerEventPlugin plugin, ScenarioEngine engine) {
        this.plugin = plugin;
        this.engine = engine;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission check comes before everything, including the usage message for an empty
        // command.
        if (!sender.hasPermission("serverevent.admin")) {
            sender.sendMessage(Lang.NO_PERMISSION.get(sender));
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage(Lang.USAGE.get(sender));
            return true;
        }

        // Only the subcommand is lowercased; the scenario name is passed on as typed, and the
        // session manager compares names ignoring case.
        String subCmd = args[0].toLowerCase();

        if (subCmd.equals("reload")) {
            plugin.getScenarioManager().loadAllScenarios();
            sender.sendMessage(Lang.RELOAD_SUCCESS.get(sender));
            return true;
        }

        if (subCmd.equals("list")) {
            Map<String, SessionManager.ActiveSession> sessions = plugin.getSessionManager().getAllSessions();
            if (sessions.isEmpty()) {
                sender.sendMessage(Lang.LIST_EMPTY.get(sender));
                return true;
            }
            sender.sendMessage(Lang.LIST_HEADER.get(sender));
            for (Map.Entry<String, SessionManager.ActiveSession> entry : sessions.entrySet()) {
                // GLOBAL keys show as "Server"; any other key is read as a player UUID and shown
                // under that player's last known name.
                String target = SessionManager.targetOf(entry.getKey()).equals("GLOBAL") ? "Server" : Bukkit.getOfflinePlayer(UUID.fromString(SessionManager.targetOf(entry.getKey()))).getName();
                String status = entry.getValue().isPaused ? "§ePaused" : "§aRunning";
                sender.sendMessage(Lang.LIST_ITEM.get(sender, entry.getValue().scenarioName, target, status));
            }
            return true;
        }

        if (subCmd.equals("stop") || subCmd.equals("pause") || subCmd.equals("continue")) {
            if (args.length < 2) {
                sender.sendMessage(Lang.SPECIFY_SCENARIO.get(sender, subCmd));
                return true;
            }

            String scenarioName = args[1];
            // Without a third argument the target stays null, which the session manager treats as
            // every target.
            String specificTargetId = null;
            String targetDisplayName = "всіх (all)";

            if (args.length >= 3) {
                String argTarget = args[2].toLowerCase();
                if (argTarget.equals("all") || argTarget.equals("@a")) {
                    specificTargetId = null;
                    targetDisplayName = "всіх (all)";
                } else if (argTarget.equals("server")) {
                    specificTargetId = "GLOBAL";
                    targetDisplayName = "сервера (глобально)";
                } else {
                    // Any other name goes through resolveTargetId, so an offline player with a
                    // stored session can still be named.
                    specificTargetId = plugin.getSessionManager().resolveTargetId(args[2]);
                    if (specificTargetId == null) {
                        sender.sendMessage(Lang.PLAYER_NOT_FOUND.get(sender, args[2]));
                        return true;
                    }
                    targetDisplayName = args[2];
                }
            }

            // count is set by whichever branch runs; each branch reports only when it changed at
            // least one session.
            int count = 0;
            if (subCmd.equals("stop")) {
                count = plugin.getSessionManager().stopScenario(scenarioName, specificTargetId);
                if (count > 0) sender.sendMessage(Lang.SCENARIO_STOPPED.get(sender, scenarioName, targetDisplayName, String.valueOf(count)));
            } else if (subCmd.equals("pause")) {
                count = plugin.getSessionManager().pauseScenario(scenarioName, specificTargetId);
                if (count > 0) sender.sendMessage(Lang.SCENARIO_PAUSED.get(sender, scenarioName, targetDisplayName, String.valueOf(count)));
            } else if (subCmd.equals("continue")) {
                count = plugin.getSessionManager().continueScenario(scenarioName, specificTargetId);
                if (count > 0) sender.sendMessage(Lang.SCENARIO_CONTINUED.get(sender, scenarioName, targetDisplayName, String.valueOf(count)));
            }

            // Zero covers the case where no session exists for that scenario and target. It also
            // covers pausing runs that are all already paused, or continuing runs that are not
            // paused.
            if (count == 0) {
                sender.sendMessage(Lang.SCENARIO_NOT_ACTIVE.get(sender, scenarioName));
            }
            return true;
        }

        // Expects play <scenario> server, or play <scenario> player <name|all|@a|*>.
        if (subCmd.equals("play")) {
            if (args.length < 3) {
                sender.sendMessage(Lang.SPECIFY_TARGET.get(sender));
                return true;
            }
            String scenarioName = args[1];
            String targetType = args[2].toLowerCase();

            // The scenario must exist before any target is parsed, so an unknown scenario is
            // reported even when the target is also bad.
            if (!plugin.getScenarioManager().hasScenario(scenarioName)) {
                sender.sendMessage(Lang.SCENARIO_NOT_FOUND.get(sender, scenarioName));
                return true;
            }

            if (targetType.equals("server")) {
                // A null player starts a server-wide run from its first line, index 0.
                engine.executeScenario(null, scenarioName, 0);
                sender.sendMessage(Lang.SCENARIO_STARTED_SERVER.get(sender, scenarioName));
                return true;
            } else if (targetType.equals("player")) {
                if (args.length < 4) {
                    sender.sendMessage(Lang.SPECIFY_PLAYER.get(sender, scenarioName));
                    return true;
                }
                String targetName = args[3];
                // "@a" and "*" must match exactly, while "all" ignores case. Each online player
                // gets a separate run, and the reported count is the number of runs started.
                if (targetName.equals("@a") || targetName.equalsIgnoreCase("all") || targetName.equals("*")) {
                    int count = 0;
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        engine.executeScenario(p, scenarioName, 0);
                        count++;
                    }
                    sender.sendMessage(Lang.SCENARIO_STARTED_ALL.get(sender, scenarioName, String.valueOf(count)));
                    return true;
                } else {
                    Player target = Bukkit.getPlayer(targetName);
                    // Only online players can be started here, unlike stop, pause and continue,
                    // which also reach offline players through stored sessions.
                    if (target == null || !target.isOnline()) {
                        sender.sendMessage(Lang.PLAYER_NOT_FOUND.get(sender, targetName));
                        return true;
                    }
                    engine.executeScenario(target, scenarioName, 0);
                    sender.sendMessage(Lang.SCENARIO_STARTED_PLAYER.get(sender, scenarioName, target.getName()));
                    return true;
                }
            } else {
                sender.sendMessage(Lang.UNKNOWN_TARGET.get(sender));
                return true;
            }
        }

        // Unrecognised subcommands end here; returning true keeps Bukkit from printing the
        // command's usage text.
        sender.sendMessage(Lang.UNKNOWN_COMMAND.get(sender));
        return true;
    }
}
