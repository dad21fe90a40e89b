// Stand-in for the Bukkit API (stubs/): a player on the stand-in server. Every message it
// receives is kept and printed with its name.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class Player implements CommandSender, OfflinePlayer
{
	private final Server server;
	private final String name;
	private Location location;
	public final Set<String> permissions;
	public final List<String> messages = new ArrayList<>();

	public Player(Server server, String name, Location location, String... permissions)
	{
		this.server = server;
		this.name = name;
		this.location = location;
		this.permissions = new HashSet<>(Arrays.asList(permissions));
	}

	/** The id an offline-mode server gives this name. */
	public UUID getUniqueId()
	{
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public String getName()
	{
		return name;
	}

	public String getDisplayName()
	{
		return name;
	}

	public Location getLocation()
	{
		return location;
	}

	public boolean teleport(Location location)
	{
		this.location = location;
		System.out.println(name + " is now at " + location.getX() + " " + location.getY() + " " + location.getZ());
		return true;
	}

	public boolean isOnline()
	{
		return server.getOnlinePlayers().contains(this);
	}

	public boolean hasPermission(String permission)
	{
		return permissions.contains(permission);
	}

	@Override
	public void sendMessage(String message)
	{
		messages.add(message);
		System.out.println("[" + name + "] " + message.replaceAll("\u00a7.", ""));
	}

	/** Sends the message to the proxy over this player's connection, if a proxy is there. */
	public void sendPluginMessage(JavaPlugin source, String channel, byte[] message)
	{
		// An unregistered channel silently drops the message here; Bukkit throws
		// ChannelNotRegisteredException.
		if(server.getMessenger().isOutgoingChannelRegistered(channel) && server.proxy != null)
		{
			server.proxy.onPluginMessageReceived(channel, this, message);
		}
	}
}
