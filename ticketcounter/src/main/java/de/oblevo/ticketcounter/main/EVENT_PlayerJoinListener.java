/*
 * Sends joining players ticket reminders drawn from the same ticket YAML the command class writes.
 * Holders of tc.showmsg get a count of open and claimed tickets. Holders of tc.finish get one
 * message for each closed ticket they own, as a prompt to finish it. Both scans walk ids from 0
 * and stop at the first id without a status.
 */
package de.oblevo.ticketcounter.main;

import de.oblevo.ticketcounter.spigot.TC_Main_Spigot;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class EVENT_PlayerJoinListener implements Listener
{
	@EventHandler
	public void onJoin(PlayerJoinEvent event)
	{
		// Staff who see ticket messages get a count of open and claimed tickets. If no
		// ticket is open, msg3 is sent, even when some are claimed.
		if (event.getPlayer().hasPermission("tc.showmsg"))
		{
			int loop = 0;
			int maxTickets = 10000;
			int openCount = 0;
			int claimCount = 0;
			while (loop <= maxTickets && tco().getString("TC.tickets." + loop + ".status") != null)
			{
				if (tco().getString("TC.tickets." + loop + ".status").equals("open"))
				{
					openCount++;
				}
				if (tco().getString("TC.tickets." + loop + ".status").equals("claim"))
				{
					claimCount++;
				}
				loop++;
			}
			// With 3 open and 2 claimed tickets, msg2 is sent with %gamma% set to 3 and %delta%
			// set to 2. With 0 open, msg3 is sent whatever the claimed count.
			if (openCount>0 && claimCount==0)
			{
				event.getPlayer().sendMessage(
						tl(lg().getString("TC.event.playerjoin.msg1").replaceAll("%gamma%", String.valueOf(openCount))));
			}
			else if (openCount>0 && claimCount>0)
			{
				event.getPlayer().sendMessage(
						tl(lg().getString("TC.event.playerjoin.msg2").replaceAll("%gamma%", String.valueOf(openCount)).replaceAll("%delta%", String.valueOf(claimCount))));
			}
			else 
			{
				event.getPlayer().sendMessage(tl(lg().getString("TC.event.playerjoin.msg3")));
			}
		}
		if (event.getPlayer().hasPermission("tc.finish"))
		{
			int loop = 0;
			int maxTickets = 10000;
			while (loop <= maxTickets && tco().getString("TC.tickets." + loop + ".status") != null)
			{
				if (tco().getString("TC.tickets." + loop + ".status").equals("close"))
				{
					// The owner is matched by the UUID string that open stored under the player
					// key.
					if (event.getPlayer().getUniqueId().toString().equals(tco().getString("TC.tickets." + loop + ".player")))
					{
						event.getPlayer().sendMessage(
								tl(lg().getString("TC.event.playerjoin.msg4").replaceAll("%alpha%", String.valueOf(loop))));
							
					}
				}
				loop++;
			}
		}
	}
	
	/**
	 * Converts '&' codes the same way as the command class, and a missing language key gives null,
	 * which throws here.
	 */
	public String tl(String str)
	{
		return ChatColor.translateAlternateColorCodes('&', str);
	}

	public YamlConfiguration tco()
	{
		return TC_Main_Spigot.getPlugin().tco();
	}

	public YamlConfiguration lg()
	{
		return TC_Main_Spigot.getPlugin().lg();
	}
}
