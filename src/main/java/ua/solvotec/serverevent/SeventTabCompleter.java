/*
 * Produces /sevent completions by argument position: the first word offers the subcommands, later
 * positions offer scenario names from the plug-in's ScenarioManager, target words or online player
 * names depending on the subcommand, and the word being typed then narrows the list by
 * case-insensitive prefix.
 */
package ua.solvotec.serverevent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Offers the /sevent arguments in the order SeventCommand reads them, filtered by what is typed so
 * far. A sender without serverevent.admin is offered nothing, as the command refuses them.
 */
public class SeventTabCompleter implements TabCompleter {
    private final ServerEventPlugin plugin;

    public SeventTabCompleter(ServerEventPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        if (!sender.hasPermission("serverevent.admin")) return options;

        // An empty first word matches no subcommand, so only the one-argument branch can add
        // options.
        String subCmd = args[0].toLowerCase();
        // stop, pause and continue take the same shape, a scenario and then a target, so one flag
        // sends them through the same branches.
        boolean targeted = subCmd.equals("stop") || subCmd.equals("pause") || subCmd.equals("continue");

        if (args.length == 1) {
            options.addAll(Arrays.asList("play", "reload", "list", "stop", "pause", "continue"));
        } else if (args.length == 2 && (targeted || subCmd.equals("play"))) {
            options.addAll(plugin.getScenarioManager().getAllScenarioNames());
        } else if (args.length == 3 && subCmd.equals("play")) {
            options.addAll(Arrays.asList("server", "player"));
        } else if (args.length == 3 && targeted) {
            options.addAll(Arrays.asList("server", "all", "@a"));
            for (Player p : Bukkit.getOnlinePlayers()) options.add(p.getName());
        } else if (args.length == 4 && subCmd.equals("play") && args[2].equalsIgnoreCase("player")) {
            for (Player p : Bukkit.getOnlinePlayers()) options.add(p.getName());
            options.addAll(Arrays.asList("@a", "all"));
        }

        // Example: args {"play", "sh"} fills in the scenario names, typed is "sh", and "show" is
        // kept while "quick" is removed.
        String typed = args[args.length - 1].toLowerCase();
        options.removeIf(option -> !option.toLowerCase().startsWith(typed));
        return options;
    }
}
