// Stand-in for the Bukkit API: the static server calls ServerEvent makes, answered by the stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInPlayer;
import standin.StandInServer;

public final class Bukkit {
    private Bukkit() {}

    public static PluginManager getPluginManager() { return StandInServer.current; }

    public static BukkitScheduler getScheduler() { return StandInServer.current; }

    public static ConsoleCommandSender getConsoleSender() { return StandInServer.current.console; }

    public static Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(StandInServer.current.online.values());
    }

    /**
     * Only an exact case-insensitive name matches in this stub, while Bukkit's getPlayer(String)
     * also returns the online player whose name best starts with the given text.
     */
    public static Player getPlayer(String name) { return StandInServer.current.online.get(name.toLowerCase()); }

    public static Player getPlayer(UUID id) {
        for (Player player : getOnlinePlayers()) {
            if (player.getUniqueId().equals(id)) return player;
        }
        return null;
    }

    /** An offline player is known by the name last seen with that UUID, or has a null name. */
    public static OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        if (online != null) return online;
        return new StandInPlayer(StandInServer.current.userCache.getString(id.toString()), id, "en_us");
    }

    /** Runs a command declared in a plug-in's plugin.yml through its executor. */
    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        StandInServer.current.out(sender.getName() + " issued command: /" + commandLine);
        String[] parts = commandLine.split(" ");
        PluginCommand command = StandInServer.current.commands.get(parts[0].toLowerCase());
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command: " + parts[0]);
            return false;
        }
        String[] args = new String[parts.length - 1];
        System.arraycopy(parts, 1, args, 0, args.length);
        return command.getExecutor().onCommand(sender, command, parts[0], args);
    }

    public static int broadcastMessage(String message) {
        StandInServer.current.out("broadcast: " + message);
        return StandInServer.current.online.size();
    }
}
