// Stand-in for the Bukkit API (stubs/): a player who may be offline, known by the server.
package org.bukkit;

public interface OfflinePlayer
{
	String getName();
}
