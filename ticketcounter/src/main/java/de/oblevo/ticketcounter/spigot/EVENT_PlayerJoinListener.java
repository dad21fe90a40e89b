/*
 * Greets a joining player with ticket information. Holders of tc.showmsg get a summary of how many
 * tickets are open and claimed. Holders of tc.finish are told about each closed ticket they own,
 * along with its finish message. Ticket data comes from one of two stores, chosen by the mysql
 * flag. One is the YAML store from tco(), scanned by ticket id. The other is the MySQL helper,
 * which returns comma-separated id lists per status.
 */
package de.oblevo.ticketcounter.spigot;

import de.oblevo.ticketcounter.mysql.TicketCounter_MySQL;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class EVENT_PlayerJoinListener implements Listener
{
	/**
	 * Set only in the constructor, from TC.mysql.status being exactly "on". A listener keeps the
	 * mode it was built with for its whole life.
	 */
	boolean mysql = false;
		
	public EVENT_PlayerJoinListener()
	{
		mysql = TC_Main_Spigot.getPlugin().cfg().getString("TC.mysql.status").equals("on");
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent event)
	{
		if(event.getPlayer().hasPermission("tc.showmsg"))
		{
			if(!mysql)
			{
				int maxTickets = 10000; //MaxTicketAmount
				int openCount = 0; //OpenCount
				int claimCount = 0; //ClaimCount
				// The scan stops at the first id without a status, so tickets must be numbered
				// without gaps from 0. For example, with tickets 0, 1 and 3, only 0 and 1 are
				// counted. The bound is inclusive, so at most 10001 ids are checked.
				for(int i = 0; i <= maxTickets; i++)
				{
					if(tco().getString("TC.tickets." + i + ".status") != null)
					{
						if(tco().getString("TC.tickets." + i + ".status").equals("open"))
						{
							openCount++;
						}
						if(tco().getString("TC.tickets." + i + ".status").equals("claim"))
						{
							claimCount++;
						}
					} else
					{
						break;
					}
				}
				// Picks the message from the two counts. Open only uses msg1, both use msg2,
				// claimed only uses msg5, and neither uses msg3. For example, openCount 3 and
				// claimCount 0 gives msg1 with %gamma% replaced by 3.
				if(openCount > 0 && claimCount == 0)
				{
					event.getPlayer().sendMessage(tl(lg().getString("TC.event.playerjoin.msg1").
							replaceAll("%gamma%", String.valueOf(openCount))));
				} else if(openCount > 0 && claimCount > 0)
				{
					event.getPlayer().sendMessage(tl(lg().getString("TC.event.playerjoin.msg2").
							replaceAll("%gamma%", String.valueOf(openCount)).
							replaceAll("%delta%", String.valueOf(claimCount))));
				} else if(openCount == 0 && claimCount > 0)
				{
					event.getPlayer().sendMessage(tl(lg().getString("TC.event.playerjoin.msg5").
							replaceAll("%delta%", String.valueOf(claimCount))));
				} else
				{
					event.getPlayer().sendMessage(tl(lg().getString("TC.event.playerjoin.msg3")));
				}
			} else
			{
				String openList = TicketCounter_MySQL.getList_per_Status("open");
				String claimList = TicketCounter_MySQL.getList_per_Status("claim");
				// Splitting an empty string yields one empty element, so length is 1 even with no
				// tickets. The equals("") checks below reset such a count to 0. A list of "4,7"
				// gives 2.
				String[] split1 = openList.split(",");
				String[] split2 = claimList.split(",");
				int openCount = split1.length; //Open
				int claimCount = split2.length; //Claim
				if(openList.equals(""))
				{
					openCount = 0;
				}
				if(claimList.equals(""))
				{
					claimCount = 0;
				}
				if(openCount > 0 && claimCount == 0)
				{
					event.getPlayer().sendMessage(tl(lg().getString("TC.event.playerjoin.msg1").
							replaceAll("%gamma%", String.valueOf(openCount))));
				} else if(openCount > 0 && claimCount > 0)
				{
					event.getPlayer().sendMessage(tl(lg().getString("TC.event.playerjoin.msg2").
							replaceAll("%gamma%", String.valueOf(openCount)).
							replaceAll("%delta%", String.valueOf(claimCount))));
				} else if(openCount == 0 && claimCount > 0)
				{
					event.getPlayer().sendMessage(tl(lg().getString("TC.event.playerjoin.msg5").
							replaceAll("%delta%", String.valueOf(claimCount))));
				} else
				{
					event.getPlayer().sendMessage(tl(lg().getString("TC.event.playerjoin.msg3")));
				}
			}
		}
		// This check is independent of tc.showmsg, so a player holding both permissions receives
		// both the summary and the closed-ticket notices.
		if(event.getPlayer().hasPermission("tc.finish"))
		{
			if(!mysql)
			{
				int maxTickets = 10000; //MaxTicketAmount
				for(int i = 0; i <= maxTickets; i++)
				{
					if(tco().getString("TC.tickets." + i + ".status") != null)
					{
						if(tco().getString("TC.tickets." + i + ".status").equals("close"))
						{
							if(event.getPlayer().getUniqueId().toString().equals(
									tco().getString("TC.tickets." + i + ".player")))
							{
								event.getPlayer().sendMessage(tl(lg().getString("TC.event.playerjoin.msg4").
									replaceAll("%alpha%", String.valueOf(i))));
								// A finish_msg of "none" means no message was left, so only msg4
								// is sent.
								if(!tco().getString("TC.tickets." + i + ".finish_msg").equals("none"))
								{
									// replace substitutes %msg% literally, so characters such as $
									// or \ in the finish message are not read as regex replacement
									// syntax.
									event.getPlayer().sendMessage(tl(lg().getString("TC.command.close.msg5").
											replace("%msg%", tco().getString("TC.tickets." + i + ".finish_msg"))));
								}								
							}
						}
					} else
					{
						break;
					}
				}
			} else
			{
				String closedList = TicketCounter_MySQL.getList_per_Status("close");
				String[] split = closedList.split(",");
				// Without this guard the split would yield "", and Integer.parseInt("") would
				// throw a NumberFormatException.
				if(!closedList.equals(""))
				{
					for(String s : split)
					{
						String ownerUUID = TicketCounter_MySQL.getTicket_Player_UUID(Integer.parseInt(s));
						if(event.getPlayer().getUniqueId().toString().equals(ownerUUID))
						{
							event.getPlayer().sendMessage(tl(lg().getString("TC.event.playerjoin.msg4").
									replaceAll("%alpha%", s)));
							String fmsg = TicketCounter_MySQL.getTicket_FinishMsg(Integer.parseInt(s));
							if(!fmsg.equals("none"))
							{
								event.getPlayer().sendMessage(tl(lg().getString("TC.command.close.msg5").
										replace("%msg%", fmsg)));
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Converts &-prefixed colour codes in language strings into Bukkit's colour format.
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
