// Stand-in for the Bukkit API (stubs/): only the members the plugin calls.
package org.bukkit.command;

public interface CommandSender
{
	void sendMessage(String message);
}
