/*
 * Reacts to cross-server messages on the TicketCounter channel, but only when TC.bungee was "yes"
 * at construction. Each message carries one UTF string whose µ-separated fields start with a
 * category. Open, claim, declaim and close are announced to online tc.showmsg holders from
 * language templates. A close also sends the finish message to the ticket owner if that player is
 * online here. Tp teleports a local player, and server stores the ticket's server through the
 * MySQL helper.
 */
package de.oblevo.ticketcounter.spigot;

import de.oblevo.ticketcounter.mysql.TicketCounter_MySQL;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.UUID;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class TC_PluginMessage implements PluginMessageListener
{
	boolean bungee = false;
	
	public TC_PluginMessage()
	{
		bungee = TC_Main_Spigot.getPlugin().cfg().getString("TC.bungee")
				.equals("yes");
	}

	@Override
	public void onPluginMessageReceived(String channel, Player player, byte[] bytes)
	{
		if(!bungee)
		{
			return;
		}		
		if(!channel.equals("TicketCounter"))
		{
			return;
		}
		// readUTF expects a two-byte length prefix followed by modified UTF-8. A truncated payload
		// raises an IOException, which is printed by the catch below. A payload with fewer fields
		// than its category reads raises an ArrayIndexOutOfBoundsException instead, which that
		// catch does not handle.
		ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
		DataInputStream in = new DataInputStream(stream);
		try
		{
			//Fields are separated by µ, the first one names the category
			String[] s = in.readUTF().split("µ");
			String Category = s[0];
			if(Category.equals("open"))
			{
				String ID = s[1];
				for(Player all : Bukkit.getOnlinePlayers())
				{
					if(all.hasPermission("tc.showmsg"))
					{
						// The %epsilon% placeholder is replaced after colour translation, so it
						// acts on the already-coloured text.
						all.sendMessage(tl(lg().getString("TC.command.open.msg2")).replaceAll("%epsilon%", ID));
					}
				}
				return;
			} else if(Category.equals("tp"))
			{
				// Layout read here is tp, then the player UUID, then an unread field, then the
				// location string. UUID.fromString throws an IllegalArgumentException on a
				// malformed id.
				String Player_UUID = s[1];
				String Location = s[3];				
				Location loc = Workshop.getLocation(Location);
				UUID uuid = UUID.fromString(Player_UUID);
				// Bukkit.getPlayer(UUID) returns null when that player is not on this server, and
				// the message is then dropped.
				Player p = Bukkit.getPlayer(uuid);
				if(p == null)
				{
					return;
				}
				if(!p.isOnline())
				{
					return;
				}
				p.teleport(loc);
				p.sendMessage(tl(lg().getString("TC.command.tp.msg2")));
				return;
			} else if(Category.equals("claim"))
			{
				//claim-µ-ID-µ-Claimer_Name
				String ID = s[1];
				String Claimer_Name = s[2];
				for(Player all : Bukkit.getOnlinePlayers())
				{
					if(all.hasPermission("tc.showmsg"))
					{
						all.sendMessage(tl(lg().getString("TC.command.claim.msg3")).
								replaceAll("%p%", Claimer_Name).
								replaceAll("%alpha%", ID));
					}
				}
				return;
			} else if(Category.equals("declaim"))
			{
				//declaim-µ-ID-µ-Claimer_Name
				String ID = s[1];
				String Claimer_Name = s[2];
				for(Player all : Bukkit.getOnlinePlayers())
				{
					if(all.hasPermission("tc.showmsg"))
					{
						all.sendMessage(tl(lg().getString("TC.command.declaim.msg3")).
								replaceAll("%p%", Claimer_Name).
								replaceAll("%alpha%", ID));
					}
				}
				return;
			} else if(Category.equals("close"))
			{
				//close-µ-ID-µ-Player_UUID-µ-Claimer_Name-µ-Msg
				String ID = s[1];
				String Player_UUID = s[2];
				String Claimer_Name = s[3];
				String Msg = s[4];
				for(Player all : Bukkit.getOnlinePlayers())
				{
					if(all.hasPermission("tc.showmsg"))
					{
						all.sendMessage(tl(lg().getString("TC.command.close.msg4")).
								replaceAll("%p%", Claimer_Name).
								replaceAll("%alpha%", ID));
					}
				}
				// After the broadcast, the ticket owner gets msg5 only when online here and when
				// Msg is not the "none" marker.
				Player p = Bukkit.getPlayer(UUID.fromString(Player_UUID));
				if(p != null && p.isOnline())
				{
					if(!Msg.equals("none"))
					{
						p.sendMessage(tl(lg().getString("TC.command.close.msg5").
								replaceAll("%p%", Claimer_Name).
								replace("%msg%", Msg)));
					}
				}
				return;
			} else if(Category.equals("server"))
			{
				// The ID must be numeric, otherwise parseInt throws a NumberFormatException.
				String ID = s[1];
				String Server = s[2];
				TicketCounter_MySQL.setTicket_Server(Integer.parseInt(ID), Server);
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public YamlConfiguration lg()
	{
		return TC_Main_Spigot.getPlugin().lg();
	}
	
	public String tl(String str)
	{
		 return ChatColor.translateAlternateColorCodes('&', str);
	}
	
	/**
	 * Returns the Vault Permission handle held by the main plugin instance.
	 */
	public Permission getperm()
	{
		 return TC_Main_Spigot.getPlugin().permission;
	}
}
