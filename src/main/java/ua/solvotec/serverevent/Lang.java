/*
 * Holds every chat message the plugin sends, with an English and a Ukrainian text for each. get
 * picks the Ukrainian map only for a Player whose client locale starts with "uk", and uses English
 * for everyone else, including the console. It then fills the %s placeholders from the arguments
 * in order. The § codes at the start of each text set the chat colour.
 */
package ua.solvotec.serverevent;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public enum Lang {
    NO_PERMISSION, USAGE, RELOAD_SUCCESS, SPECIFY_TARGET, SCENARIO_NOT_FOUND,
    SCENARIO_STARTED_SERVER, SPECIFY_PLAYER, PLAYER_NOT_FOUND, SCENARIO_STARTED_PLAYER,
    SCENARIO_STARTED_ALL, UNKNOWN_TARGET, UNKNOWN_COMMAND, LIST_EMPTY, LIST_HEADER, LIST_ITEM,
    SPECIFY_SCENARIO, SCENARIO_STOPPED, SCENARIO_PAUSED, SCENARIO_CONTINUED, SCENARIO_NOT_ACTIVE;

    /**
     * Both maps are filled once in the static block below. The English map is the fallback: get
     * uses it whenever the Ukrainian map has no entry for a constant.
     */
    private static final Map<Lang, String> EN = new EnumMap<Lang, String>(Lang.class);
    private static final Map<Lang, String> UK = new EnumMap<Lang, String>(Lang.class);

    static {
        // Each constant has exactly one entry here and one in the Ukrainian block, twenty in each.
        EN.put(NO_PERMISSION, "§c[ServerEvent] You do not have permission.");
        EN.put(USAGE, "§e[ServerEvent] Usage: /sevent play, reload, list, stop, pause, continue");
        EN.put(RELOAD_SUCCESS, "§a[ServerEvent] All scenarios successfully reloaded!");
        EN.put(SPECIFY_TARGET, "§c[ServerEvent] Specify target: /sevent play <scenario> <server|player> [name]");
        EN.put(SCENARIO_NOT_FOUND, "§c[ServerEvent] Scenario '%s' not found.");
        EN.put(SCENARIO_STARTED_SERVER, "§a[ServerEvent] Scenario '%s' started globally.");
        EN.put(SPECIFY_PLAYER, "§c[ServerEvent] Specify player: /sevent play %s player <name|@a|all>");
        EN.put(PLAYER_NOT_FOUND, "§c[ServerEvent] Player %s not found or offline.");
        EN.put(SCENARIO_STARTED_PLAYER, "§a[ServerEvent] Scenario '%s' started for %s.");
        EN.put(SCENARIO_STARTED_ALL, "§a[ServerEvent] Scenario '%s' started for ALL %s online players.");
        EN.put(UNKNOWN_TARGET, "§c[ServerEvent] Unknown target type. Use 'server' or 'player'.");
        EN.put(UNKNOWN_COMMAND, "§c[ServerEvent] Unknown command.");
        EN.put(LIST_EMPTY, "§e[ServerEvent] No active scenarios right now.");
        EN.put(LIST_HEADER, "§a[ServerEvent] Active scenarios:");
        // The three placeholders are filled in order with the scenario name, its target and its
        // status. A caller that passes fewer arguments makes String.format throw
        // MissingFormatArgumentException.
        EN.put(LIST_ITEM, "§7- §f%s §7(Target: §e%s§7) | Status: %s");
        EN.put(SPECIFY_SCENARIO, "§c[ServerEvent] Specify scenario: /sevent %s <name> [server|all|playername]");
        // The three placeholders are the scenario, the target and the number of affected tasks.
        // The paused and continued messages below use the same order.
        EN.put(SCENARIO_STOPPED, "§c[ServerEvent] Scenario '%s' stopped for target: %s (Affected: %s tasks).");
        EN.put(SCENARIO_PAUSED, "§e[ServerEvent] Scenario '%s' paused for target: %s (Affected: %s tasks).");
        EN.put(SCENARIO_CONTINUED, "§a[ServerEvent] Scenario '%s' resumed for target: %s (Affected: %s tasks).");
        EN.put(SCENARIO_NOT_ACTIVE, "§c[ServerEvent] Scenario '%s' is not active for the specified target.");

        // The Ukrainian texts keep the same number and order of %s placeholders as their English
        // twins, so one call site's arguments suit both languages.
        UK.put(NO_PERMISSION, "§c[ServerEvent] У вас немає прав для використання цієї команди.");
        UK.put(USAGE, "§e[ServerEvent] Доступно: /sevent play, reload, list, stop, pause, continue");
        UK.put(RELOAD_SUCCESS, "§a[ServerEvent] Усі сценарії успішно перезавантажено!");
        UK.put(SPECIFY_TARGET, "§c[ServerEvent] Вкажіть ціль: /sevent play <сценарій> <server|player> [нік]");
        UK.put(SCENARIO_NOT_FOUND, "§c[ServerEvent] Сценарій '%s' не знайдено.");
        UK.put(SCENARIO_STARTED_SERVER, "§a[ServerEvent] Сценарій '%s' запущено глобально.");
        UK.put(SPECIFY_PLAYER, "§c[ServerEvent] Вкажіть нік: /sevent play %s player <нік|@a|all>");
        UK.put(PLAYER_NOT_FOUND, "§c[ServerEvent] Гравець %s не знайдений або офлайн.");
        UK.put(SCENARIO_STARTED_PLAYER, "§a[ServerEvent] Сценарій '%s' запущено для гравця %s.");
        UK.put(SCENARIO_STARTED_ALL, "§a[ServerEvent] Сценарій '%s' запущено для ВСІХ гравців онлайн (Кількість: %s).");
        UK.put(UNKNOWN_TARGET, "§c[ServerEvent] Невідома ціль. Використовуйте 'server' або 'player'.");
        UK.put(UNKNOWN_COMMAND, "§c[ServerEvent] Невідома команда.");
        UK.put(LIST_EMPTY, "§e[ServerEvent] Зараз немає активних сценаріїв.");
        UK.put(LIST_HEADER, "§a[ServerEvent] Активні сценарії (в процесі):");
        UK.put(LIST_ITEM, "§7- §f%s §7(Ціль: §e%s§7) | Статус: %s");
        UK.put(SPECIFY_SCENARIO, "§c[ServerEvent] Вкажіть сценарій: /sevent %s <назва> [server|all|нік]");
        UK.put(SCENARIO_STOPPED, "§c[ServerEvent] Сценарій '%s' зупинено для цілі: %s (Кількість: %s).");
        UK.put(SCENARIO_PAUSED, "§e[ServerEvent] Сценарій '%s' поставлено на паузу для цілі: %s (Кількість: %s).");
        UK.put(SCENARIO_CONTINUED, "§a[ServerEvent] Сценарій '%s' знято з паузи для цілі: %s (Кількість: %s).");
        UK.put(SCENARIO_NOT_ACTIVE, "§c[ServerEvent] Сценарій '%s' не активний для вказаної цілі.");
    }

    /**
     * For example, SCENARIO_NOT_FOUND.get(console, "intro") gives the English "Scenario 'intro'
     * not found." line.
     */
    public String get(CommandSender sender, Object... args) {
        Map<Lang, String> langMap = EN;
        if (sender instanceof Player) {
            // Lowercasing first means locales such as "uk_UA" or "uk_ua" both match.
            if (((Player) sender).getLocale().toLowerCase().startsWith("uk")) {
                langMap = UK;
            }
        }
        // An entry that exists only in the English map still returns its English text for a
        // Ukrainian player, instead of null.
        String text = langMap.getOrDefault(this, EN.get(this));
        // With no arguments the text is returned as is, so String.format never sees it and a stray
        // % cannot throw.
        return (args != null && args.length > 0) ? String.format(text, args) : text;
    }
}
