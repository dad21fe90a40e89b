// Stand-in for the Bukkit API (stubs/): only the members the plugin calls.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;

public final class Bukkit
{
	static Server server;

	public static Server getServer()
	{
		return server;
	}

	public static Collection<Player> getOnlinePlayers()
	{
		return server.players.values();
	}

	/** The online player with this id, or null. */
	public static Player getPlayer(UUID id)
	{
		return server.players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
	}

	/** The player with this id who has joined this server, online or not. */
	public static OfflinePlayer getOfflinePlayer(UUID id)
	{
		// Unknown ids give null here; Bukkit never returns null.
		return server.seen.get(id);
	}

	public static World getWorld(String name)
	{
		return server.world.getName().equals(name) ? server.world : null;
	}
}
