/*
 * Runs the plug-in end to end inside a StandInServer rooted in a temporary folder. Each test
 * optionally writes scenario YAML, starts the server, feeds it console lines such as join, quit,
 * op, as, tab and sevent commands, advances ticks, and asserts on the lines collected in
 * server.lines. The helpers return only what was printed during their own call, so each assertion
 * sees just the effect of those steps. A restart is a stop line followed by a fresh start on the
 * same folder, and this is how saved sessions are exercised.
 */
package ua.solvotec.serverevent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Drives the plug-in through the stand-in server: plugin.yml, onEnable, console lines, ticks and onDisable. */
class ServerEventTest {
    /**
     * show messages its target, waits 100 ticks and then broadcasts with %player%, while quick
     * waits 1 tick and then broadcasts; the tick counts in the tests below are built on these two
     * waits.
     */
    private static final String SCENARIOS = "scenarios:\n"
            + "  show:\n    - '[MSG] &aHi %player%'\n    - '[WAIT] 100'\n    - '[BROADCAST] done %player%'\n"
            + "  quick:\n    - '[WAIT] 1'\n    - '[BROADCAST] quick done'\n";

    @TempDir
    Path root;
    private StandInServer server;

    /**
     * Non-null text is written as test.yml before the server loads, so the plug-in reads it when
     * enabled; null leaves the folder as it is, which restart depends on.
     */
    private void start(String scenarios) throws Exception {
        if (scenarios != null) {
            Path folder = Files.createDirectories(root.resolve("plugins/ServerEvent"));
            Files.writeString(folder.resolve("test.yml"), scenarios);
        }
        server = new StandInServer(root.toFile());
        server.load(getClass().getClassLoader());
    }

    /**
     * stop has to come first, because stopping is what writes sessions.yml for the next start on
     * the same folder to read.
     */
    private void restart() throws Exception {
        run("stop");
        start(null);
    }

    /** Runs console lines and returns what was printed meanwhile. */
    private List<String> run(String... lines) throws Exception {
        int from = server.lines.size();
        for (String line : lines) server.console(line);
        return server.lines.subList(from, server.lines.size());
    }

    /**
     * A wait of d ticks fires on the d-th tick: the [WAIT] 10 below gives nothing for 9 ticks and
     * then the firework on the 10th.
     */
    private List<String> ticks(int count) {
        int from = server.lines.size();
        for (int i = 0; i < count; i++) server.tick();
        return server.lines.subList(from, server.lines.size());
    }

    @Test
    void firstStartCopiesConfigAndRegistersCommandAndCompleter() throws Exception {
        start(null);
        try (InputStream bundled = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            assertEquals(new String(bundled.readAllBytes()), Files.readString(root.resolve("plugins/ServerEvent/config.yml")));
        }
        assertTrue(server.lines.contains("[ServerEvent] INFO: Завантажено 2 сценаріїв."));
        // Index 0 is skipped, so only the usage line printed after it is compared.
        assertEquals(List.of("§e[ServerEvent] Usage: /sevent play, reload, list, stop, pause, continue"), run("sevent").subList(1, 2));
        assertEquals(List.of("tab: [reload]"), run("tab sevent re"));
    }

    @Test
    void stopWritesSessionsOnlyWhileRunsWait() throws Exception {
        start(SCENARIOS);
        run("sevent play show server", "stop");
        // The show run is still inside its 100-tick wait when the server stops, so it is saved.
        assertTrue(Files.readString(root.resolve("plugins/ServerEvent/sessions.yml")).contains("scenario: show"));
        start(null);
        run("sevent stop show", "stop");
        // This run was stopped before shutdown, so nothing is waiting and the file is gone.
        assertFalse(Files.exists(root.resolve("plugins/ServerEvent/sessions.yml")));
    }

    @Test
    void permissionIsCheckedFirstThenUnknownSubcommand() throws Exception {
        start(SCENARIOS);
        assertTrue(run("sevent fly").contains("§c[ServerEvent] Unknown command."));
        // The player is not op, so the permission reply comes before the subcommand is even looked
        // at; index 0, from the join, is skipped.
        assertEquals(List.of("Alex issued command: /sevent reload", "to Alex: §c[ServerEvent] You do not have permission."),
                run("join Alex", "as Alex sevent reload").subList(1, 3));
    }

    @Test
    void reloadReadsFilesAddedSinceStart() throws Exception {
        start(SCENARIOS);
        Files.writeString(root.resolve("plugins/ServerEvent/extra.yml"), "scenarios:\n  Loud:\n    - '[BROADCAST] loud'\n");
        // extra.yml only appears after start and is read on reload, so the name is unknown here.
        assertTrue(run("sevent play loud server").contains("§c[ServerEvent] Scenario 'loud' not found."));
        // The scenario is declared as Loud and played as LOUD, so names match regardless of case.
        assertTrue(run("sevent reload", "sevent play LOUD server").contains("broadcast: loud"));
    }

    @Test
    void playServerSkipsPlayerLinesAndRejectsBadArguments() throws Exception {
        start(SCENARIOS);
        List<String> out = run("join Steve", "sevent play show server", "sevent play nope server", "sevent play show", "sevent play show moon");
        // A server run sends its [MSG] line to nobody, even with a player online.
        assertFalse(out.stream().anyMatch(line -> line.startsWith("to Steve")));
        assertTrue(out.containsAll(List.of("§a[ServerEvent] Scenario 'show' started globally.",
                "§c[ServerEvent] Scenario 'nope' not found.",
                "§c[ServerEvent] Specify target: /sevent play <scenario> <server|player> [name]",
                "§c[ServerEvent] Unknown target type. Use 'server' or 'player'.")));
        // A server run has no player, so %player% stays as written.
        assertTrue(ticks(100).contains("broadcast: done %player%"));
    }

    @Test
    void playForOnePlayerReplacesNameAndRejectsMissingOrOfflineNick() throws Exception {
        start(SCENARIOS);
        List<String> out = run("join Steve", "join Alex", "quit Alex", "sevent play show player steve", "sevent play show player", "sevent play show player Alex");
        assertTrue(out.containsAll(List.of("to Steve: §aHi Steve", "§a[ServerEvent] Scenario 'show' started for Steve.",
                "§c[ServerEvent] Specify player: /sevent play show player <name|@a|all>",
                "§c[ServerEvent] Player Alex not found or offline.")));
        // The lowercase steve still finds the player, and the greeting and broadcast use the name
        // as the server knows it.
        assertTrue(ticks(100).contains("broadcast: done Steve"));
    }

    @Test
    void playForAllStartsOneRunPerOnlinePlayer() throws Exception {
        start(SCENARIOS);
        List<String> out = run("join Steve", "join Alex", "sevent play show player @a");
        assertTrue(out.containsAll(List.of("to Steve: §aHi Steve", "to Alex: §aHi Alex",
                "§a[ServerEvent] Scenario 'show' started for ALL 2 online players.")));
    }

    @Test
    void scenarioLinesRunInOrderAndABadLineIsOnlyLogged() throws Exception {
        start("scenarios:\n  lines:\n    - '[CONSOLE] sevent list'\n    - '[PLAYER_CMD] sevent reload'\n"
                + "    - '[SOUND] ENTITY_PLAYER_LEVELUP 1 2'\n    - '[SOUND] NO_SUCH_SOUND 1 1'\n    - '[EFFECT] HEART 5'\n"
                + "    - '[FIREWORK] creeper'\n    - '[NOPE] x'\n    - '[WAIT] 10'\n    - '[FIREWORK] other'\n");
        List<String> out = run("join Steve", "op Steve", "sevent play lines player Steve");
        // Lines run in order within one tick until the wait: the bad sound only logs a warning and
        // the effect after it still runs; op lets the [PLAYER_CMD] reload pass the permission
        // check.
        assertEquals(List.of("CONSOLE issued command: /sevent list", "§e[ServerEvent] No active scenarios right now.",
                "Steve issued command: /sevent reload", "[ServerEvent] INFO: Завантажено 1 сценаріїв.",
                "to Steve: §a[ServerEvent] All scenarios successfully reloaded!",
                "Steve hears ENTITY_PLAYER_LEVELUP volume 1.0 pitch 2.0 at 0.0 64.0 0.0",
                "[ServerEvent] WARNING: Error executing line '[SOUND] NO_SUCH_SOUND 1 1': No enum constant org.bukkit.Sound.NO_SUCH_SOUND",
                "world: 5 HEART particles at 0.0 64.0 0.0",
                "world: firework [CREEPER [RED, YELLOW]] power 1 at 0.0 64.0 0.0"), out.subList(3, 12));
        assertTrue(ticks(9).isEmpty());
        assertEquals(List.of("world: firework [BALL [RED, YELLOW]] power 1 at 0.0 64.0 0.0"), ticks(1));
    }

    @Test
    void listShowsTargetAndStatusOfEachSession() throws Exception {
        start(SCENARIOS);
        assertTrue(run("sevent list").contains("§e[ServerEvent] No active scenarios right now."));
        List<String> out = run("join Steve", "sevent play show player Steve", "sevent play show server", "sevent pause show server", "sevent list");
        assertTrue(out.containsAll(List.of("§7- §fshow §7(Target: §eSteve§7) | Status: §aRunning",
                "§7- §fshow §7(Target: §eServer§7) | Status: §ePaused")));
    }

    @Test
    void stopCancelsWaitingRunsForTheTarget() throws Exception {
        start(SCENARIOS);
        List<String> out = run("join Steve", "sevent play show player Steve", "sevent play show server",
                "sevent stop", "sevent stop show Ghost", "sevent stop show Steve");
        assertTrue(out.containsAll(List.of("§c[ServerEvent] Specify scenario: /sevent stop <name> [server|all|playername]",
                "§c[ServerEvent] Player Ghost not found or offline.",
                "§c[ServerEvent] Scenario 'show' stopped for target: Steve (Affected: 1 tasks).")));
        // Only the player's run was stopped, so the server run still broadcasts when its wait
        // ends.
        assertEquals(List.of("broadcast: done %player%"), ticks(100));
        assertTrue(run("sevent stop show all").contains("§c[ServerEvent] Scenario 'show' is not active for the specified target."));

        run("sevent play show server", "sevent play quick server");
        // quick's 1-tick wait ends on the first tick, leaving show as the only run that stop can
        // hit.
        assertEquals(List.of("broadcast: quick done"), ticks(1));
        assertTrue(run("sevent stop show server").contains("§c[ServerEvent] Scenario 'show' stopped for target: сервера (глобально) (Affected: 1 tasks)."));
        assertTrue(ticks(100).isEmpty());
    }

    @Test
    void pauseHoldsTheRunAndContinueSchedulesTheTimeLeft() throws Exception {
        start(SCENARIOS);
        run("sevent play show server", "sevent pause show server");
        // Paused ticks don't count; paused right after starting, the run still has nearly all of
        // its 100 ticks left after continue, so it is silent for 80 ticks and broadcasts within
        // the next 30.
        assertTrue(ticks(40).isEmpty());
        assertTrue(run("sevent continue show").contains("§a[ServerEvent] Scenario 'show' resumed for target: всіх (all) (Affected: 1 tasks)."));
        assertTrue(ticks(80).isEmpty());
        assertEquals(List.of("broadcast: done %player%"), ticks(30));

        // Pausing while the player is offline and then rejoining releases nothing; after continue
        // the rest still waits for the player to come back.
        run("join Steve", "sevent play show player Steve", "quit Steve", "sevent pause show Steve", "join Steve");
        assertTrue(ticks(40).isEmpty());
        assertTrue(run("quit Steve", "sevent continue show Steve").contains("§a[ServerEvent] Scenario 'show' resumed for target: Steve (Affected: 1 tasks)."));
        assertTrue(ticks(40).isEmpty());
        run("join Steve");
        assertEquals(List.of("broadcast: done Steve"), ticks(110));
    }

    @Test
    void restartResumesOverdueAtOnceWaitingLaterAndKeepsPaused() throws Exception {
        start(SCENARIOS);
        run("sevent play quick server");
        // Lets more real time pass than quick's 1-tick wait, which is 50 ms at 20 ticks a second,
        // so after the restart its broadcast is already printed without any tick.
        Thread.sleep(100);
        restart();
        assertTrue(server.lines.contains("broadcast: quick done"));

        run("sevent play show server");
        restart();
        // The show run was saved with its wait still running, so it picks that wait up again after
        // the restart.
        assertTrue(ticks(80).isEmpty());
        assertEquals(List.of("broadcast: done %player%"), ticks(30));

        run("sevent play show server", "sevent pause show server");
        restart();
        // A paused run stays paused across the restart and is still listed as such.
        assertTrue(ticks(40).isEmpty());
        assertTrue(run("sevent list").contains("§7- §fshow §7(Target: §eServer§7) | Status: §ePaused"));
    }

    @Test
    void aPlayerWhoQuitsDuringAWaitGetsTheRestOnceOnRejoin() throws Exception {
        start(SCENARIOS);
        run("join Steve", "sevent play show player Steve", "quit Steve", "join Steve");
        assertEquals(List.of("broadcast: done Steve"), ticks(110));

        run("sevent play show player Steve", "sevent play quick player Steve", "quit Steve");
        // Both waits end while the player is away, yet nothing is printed until the player
        // rejoins.
        assertTrue(ticks(110).isEmpty());
        // Copied because run returns a subList view of server.lines, and the ticks that follow add
        // to that backing list.
        List<String> out = new ArrayList<>(run("join Steve"));
        out.addAll(ticks(110));
        assertTrue(out.containsAll(List.of("broadcast: quick done", "broadcast: done Steve")));

        run("sevent play show player Steve");
        ticks(50);
        run("sevent play show player Steve", "quit Steve");
        // The first run's wait ends during these 60 ticks, but with the player offline it prints
        // nothing.
        assertTrue(ticks(60).isEmpty());
        run("join Steve");
        assertTrue(ticks(110).contains("broadcast: done Steve"));

        run("sevent play quick player Steve", "quit Steve");
        restart();
        // Real time passes after the restart so that quick's saved wait has ended by the time the
        // player joins.
        Thread.sleep(100);
        assertTrue(run("join Steve").contains("broadcast: quick done"));
    }

    @Test
    void ukrainianLocaleGetsUkrainianLines() throws Exception {
        start(SCENARIOS);
        // The uk_UA locale given on join selects the Ukrainian refusal.
        assertTrue(run("join Olena uk_UA", "as Olena sevent").contains("to Olena: §c[ServerEvent] У вас немає прав для використання цієї команди."));
    }

    @Test
    void tabCompletionFollowsTheArgumentsTheCommandReads() throws Exception {
        start(SCENARIOS);
        // Index 0, from the join, is skipped; "p" keeps play and pause, and a trailing space makes
        // the typed word empty, so every option at that position is kept.
        assertEquals(List.of("tab: [play, pause]", "tab: [show]", "tab: [server, player]", "tab: [server, all, @a, Steve]",
                "tab: [Steve, @a, all]"), run("join Steve", "tab sevent p", "tab sevent play sh", "tab sevent play show ",
                "tab sevent stop show ", "tab sevent play show player ").subList(1, 6));
        // The player was never made op, so the permission check leaves the list empty.
        assertEquals(List.of(), server.commands.get("sevent").getTabCompleter().onTabComplete(server.online.get("steve"),
                server.commands.get("sevent"), "sevent", new String[] {""}));
    }
}
