// Stand-in for a Minecraft server's player: what happens to the player is printed as one line each.
package standin;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class StandInPlayer implements Player {
    private final String name;
    private final UUID id;
    private final String locale;

    public StandInPlayer(String name, UUID id, String locale) {
        this.name = name;
        this.id = id;
        this.locale = locale;
    }

    @Override
    public String getName() { return name; }

    @Override
    public UUID getUniqueId() { return id; }

    @Override
    public boolean isOnline() { return Bukkit.getPlayer(id) != null; }

    @Override
    public String getLocale() { return locale; }

    /**
     * Ops have every permission and others none; Bukkit also applies permission defaults and
     * attachments.
     */
    @Override
    public boolean hasPermission(String permission) { return StandInServer.current.ops.contains(name.toLowerCase()); }

    @Override
    public void sendMessage(String message) { StandInServer.current.out("to " + name + ": " + message); }

    @Override
    public boolean performCommand(String command) { return Bukkit.dispatchCommand(this, command); }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        StandInServer.current.out(name + " hears " + sound + " volume " + volume + " pitch " + pitch + " at " + location);
    }

    /**
     * A fixed point, not the player's actual position.
     */
    @Override
    public Location getLocation() { return new Location(0, 64, 0); }

    @Override
    public World getWorld() { return StandInServer.current.world; }
}
