// Stand-in for the Bukkit API (stubs/): the plugin channels registered on the server.
package org.bukkit.plugin.messaging;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Messenger
{
	private final Set<String> outgoing = new HashSet<>();
	private final Map<String, PluginMessageListener> incoming = new HashMap<>();

	public void registerOutgoingPluginChannel(JavaPlugin plugin, String channel)
	{
		outgoing.add(channel);
	}

	public void registerIncomingPluginChannel(JavaPlugin plugin, String channel, PluginMessageListener listener)
	{
		// Keeps one listener per channel; Bukkit keeps them all.
		incoming.put(channel, listener);
	}

	public boolean isOutgoingChannelRegistered(String channel)
	{
		return outgoing.contains(channel);
	}

	/** Hands a message that came in from the proxy to the listener of its channel. */
	public void dispatchIncomingMessage(Player source, String channel, byte[] message)
	{
		if(incoming.containsKey(channel))
		{
			incoming.get(channel).onPluginMessageReceived(channel, source, message);
		}
	}
}
