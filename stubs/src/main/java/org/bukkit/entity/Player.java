// Stand-in for the Bukkit API: an online player, as ServerEvent uses one.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Player extends OfflinePlayer, CommandSender {
    String getLocale();

    boolean performCommand(String command);

    void playSound(Location location, Sound sound, float volume, float pitch);

    Location getLocation();

    World getWorld();
}
