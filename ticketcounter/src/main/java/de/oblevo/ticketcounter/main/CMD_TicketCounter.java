/*
 * Handles the ticket subcommands a player types. Each ticket is kept as keys under TC.tickets.<id>
 * in the ticket YAML held by the plugin, and every chat text comes from the language YAML.
 * onCommand picks a branch by the first argument, then checks a tc.* permission, the argument
 * count and the stored status. A branch that changes a ticket writes the new values and saves them
 * through the plugin. Status moves from open to claim by claim, back to open by declaim, from
 * claim to close by the claimer, and from close to finish by the ticket's owner.
 */
package de.oblevo.ticketcounter.main;

import de.oblevo.ticketcounter.spigot.TC_Main_Spigot;
import de.oblevo.ticketcounter.spigot.Workshop;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class CMD_TicketCounter implements CommandExecutor
{
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		// Only players are served, since every branch casts the sender to Player. Returning false
		// lets Bukkit show the command's usage text.
		if (!(sender instanceof Player))
		{
			return false;
		}
		if (args.length == 0)
		{
			return false;
		}
		Player p = (Player) sender;
		if (args[0].equalsIgnoreCase("open"))
		{
			if (p.hasPermission("tc.open"))
			{
				// The location is taken where the player stands when the ticket is opened.
				// Workshop turns it into the string that tp and info read back later.
				Location loc = p.getLocation();
				String locS = Workshop.setLocation(loc);
				if (args.length < 2)
				{
					p.sendMessage(tl(lg().getString("TC.msg2")));
					return false;
				}
				// Only the first word becomes the reason.
				String reason = args[1];
				String msg = "";
				// Each word after the reason is added with a trailing space, so /tc open bug door
				// stuck gives reason "bug" and msg "door stuck ". With no extra words, msg stays
				// empty.
				for (int i = 2; i < args.length; i++)
				{
					msg = msg + args[i] + " ";
				}
				// Ids are tried from 0 up to 10000 inclusive, and the first one with no status is
				// used. With tickets 0 and 1 stored, the next ticket gets id 2.
				int maxTickets = 10000;
				int newId = 0;
				// first ticket id without a stored status
				for (int i = 0; i <= maxTickets; i++)
				{
					if (tco().getString("TC.tickets." + i + ".status") == null)
					{
						newId = i;
						break;
					}
				}
				// The time is stored as text in day-month-year order with 24-hour time, in the
				// server's default time zone. info shows it as it is stored.
				SimpleDateFormat dataFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
				String times = dataFormat.format(new Date());
				// The status key is what marks an id as taken for open, list and the join
				// listener. The claimer key starts as "none", which info reads as unclaimed.
				tco().set("TC.tickets." + newId + ".loc", locS);
				tco().set("TC.tickets." + newId + ".status", "open");
				tco().set("TC.tickets." + newId + ".time", times);
				tco().set("TC.tickets." + newId + ".claimer", "none");
				tco().set("TC.tickets." + newId + ".reason", reason);
				tco().set("TC.tickets." + newId + ".msg", msg);
				tco().set("TC.tickets." + newId + ".player", p.getUniqueId().toString());
				// Saving right after each change keeps the file in step with the in-memory
				// configuration.
				TC_Main_Spigot.getPlugin().saveTicketCounter();
				p.sendMessage(tl(lg().getString("TC.command.open.msg1")).replace("%epsilon%", String.valueOf(newId)));
				// Only online players holding tc.showmsg hear about the new ticket, and the show
				// subcommand toggles that permission.
				for (Player all : Bukkit.getOnlinePlayers())
				{
					if (all.hasPermission("tc.showmsg"))
					{
						all.sendMessage(tl(lg().getString("TC.command.open.msg2")).replaceAll("%epsilon%", String.valueOf(newId)));
					}
				}
				return true;
			}
			else
			{
				p.sendMessage(tl(lg().getString("TC.msg1")));
				return false;
			}
		}
		else if (args[0].equalsIgnoreCase("tp"))
		{
			if (p.hasPermission("tc.tp"))
			{
				if (args.length == 2)
				{
					// args[1] is joined into the key path as text without being parsed as a
					// number. An id with no status gets msg4.
					if (tco().getString("TC.tickets." + args[1] + ".status") == null)
					{
						p.sendMessage(tl(lg().getString("TC.msg4")));
						return false;
					}
					// Tickets whose status is close or finish are refused, so only open and
					// claimed tickets can be teleported to.
					if (!tco().getString("TC.tickets." + args[1] + ".status").equals("close")
							&& !tco().getString("TC.tickets." + args[1] + ".status").equals("finish"))
					{
						p.teleport(
								Workshop.getLocation(tco().getString("TC.tickets." + args[1] + ".loc")));
						p.sendMessage(tl(lg().getString("TC.command.tp.msg2")));
						return true;
					}
					else
					{
						p.sendMessage(tl(lg().getString("TC.command.tp.msg1").replaceAll("%alpha%", args[1])));
						return false;
					}
				}
				else
				{
					p.sendMessage(tl(lg().getString("TC.msg2")));
					return false;
				}
			}
			else
			{
				p.sendMessage(tl(lg().getString("TC.msg1")));
				return false;
			}
		}
		else if (args[0].equalsIgnoreCase("claim"))
		{
			if (p.hasPermission("tc.claim"))
			{
				if (args.length == 2)
				{
					// Comparing from the literal side means an unknown id, whose status is null,
					// falls to msg2 like any ticket that is not open.
					if ("open".equals(tco().getString("TC.tickets." + args[1] + ".status")))
					{
						// The claimer's UUID is stored so that declaim and close can check that
						// the same player is acting.
						tco().set("TC.tickets." + args[1] + ".status", "claim");
						tco().set("TC.tickets." + args[1] + ".claimer", p.getUniqueId().toString());
						TC_Main_Spigot.getPlugin().saveTicketCounter();
						p.sendMessage(
								tl(lg().getString("TC.command.claim.msg1").replaceAll("%alpha%", args[1])));
						return true;
					}
					else
					{
						p.sendMessage(tl(lg().getString("TC.command.claim.msg2")));
						return false;
					}
				}
				else
				{
					p.sendMessage(tl(lg().getString("TC.msg2")));
					return false;
				}
			}
			else
			{
				p.sendMessage(tl(lg().getString("TC.msg1")));
				return false;
			}
		}
		else if (args[0].equalsIgnoreCase("info"))
		{
			if (p.hasPermission("tc.info"))
			{
				if (args.length == 2)
				{
					// An id with no status sends nothing and ends at the final return false.
					if (tco().get("TC.tickets." + args[1] + ".status") != null)
					{
						UUID spieler = UUID
								.fromString(tco().getString("TC.tickets." + args[1] + ".player"));
						// The owner and claimer are looked up as offline players, so their names are
						// known while they are offline too.
						OfflinePlayer playerOWN = Bukkit.getOfflinePlayer(spieler);
						p.sendMessage(tl(
								lg().getString("TC.command.info.msg1").replaceAll("%alpha%", args[1])));
						// A status other than these four prints no status line.
						if (tco().getString("TC.tickets." + args[1] + ".status").equals("open"))
						{
							p.sendMessage(tl(lg().getString("TC.command.info.msg2")));
						}
						else if (tco().getString("TC.tickets." + args[1] + ".status").equals("claim"))
						{
							p.sendMessage(tl(lg().getString("TC.command.info.msg3")));
						}
						else if (tco().getString("TC.tickets." + args[1] + ".status").equals("close"))
						{
							p.sendMessage(tl(lg().getString("TC.command.info.msg4")));
						}
						else if (tco().getString("TC.tickets." + args[1] + ".status").equals("finish"))
						{
							p.sendMessage(tl(lg().getString("TC.command.info.msg5")));
						}
						p.sendMessage(tl(lg().getString("TC.command.info.msg7")
								+ Workshop.getLocationString(tco().getString("TC.tickets." + args[1] + ".loc"))));
						p.sendMessage(tl(lg().getString("TC.command.info.msg8")
								+ tco().getString("TC.tickets." + args[1] + ".time")));
						// The claimer key holds either "none" or a UUID string written by claim.
						// Close leaves it in place, so a closed ticket still names who handled it.
						if (!tco().getString("TC.tickets." + args[1] + ".claimer").equals("none"))
						{
							UUID spieler2 = UUID.fromString(
									tco().getString("TC.tickets." + args[1] + ".claimer"));
							OfflinePlayer player2 = Bukkit.getOfflinePlayer(spieler2);
							p.sendMessage(tl(lg().getString("TC.command.info.msg9")
									+ player2.getName()));
						}
						else
						{
							p.sendMessage(tl(lg().getString("TC.command.info.msg10")));
						}
						p.sendMessage(tl(lg().getString("TC.command.info.msg11")
								+ tco().getString("TC.tickets." + args[1] + ".reason")));
						p.sendMessage(tl(lg().getString("TC.command.info.msg12")
								+ tco().getString("TC.tickets." + args[1] + ".msg")));
						p.sendMessage(tl(lg().getString("TC.command.info.msg13")
								+ playerOWN.getName()));
						return true;
					}
				}
				else
				{
					p.sendMessage(tl(lg().getString("TC.msg2")));
					return false;
				}
			}
			else
			{
				p.sendMessage(tl(lg().getString("TC.msg1")));
				return false;
			}
		}
		else if (args[0].equalsIgnoreCase("declaim"))
		{
			if (p.hasPermission("tc.declaim"))
			{
				if (args.length == 2)
				{
					// Only the claimer, matched by the UUID stored in the ticket, can release it, and
					// only while it is claimed; declaim and close work on claimed tickets alone.
					if (p.getUniqueId().toString().equals(tco().getString("TC.tickets." + args[1] + ".claimer"))
							&& tco().getString("TC.tickets." + args[1] + ".status").equals("claim"))
					{
						tco().set("TC.tickets." + args[1] + ".status", "open");
						tco().set("TC.tickets." + args[1] + ".claimer", "none");
						TC_Main_Spigot.getPlugin().saveTicketCounter();
						p.sendMessage(
								lg().getString("TC.command.declaim.msg1").replaceAll("%alpha%", args[1]));
						return true;
					}
					else
					{
						p.sendMessage(tl(lg().getString("TC.command.declaim.msg2")));
						return false;
					}
				}
				else
				{
					p.sendMessage(tl(lg().getString("TC.msg2")));
					return false;
				}
			}
			else
			{
				p.sendMessage(tl(lg().getString("TC.msg1")));
				return false;
			}
		}
		else if (args[0].equalsIgnoreCase("close"))
		{
			if (p.hasPermission("tc.close"))
			{
				if (args.length == 2)
				{
					if (p.getUniqueId().toString().equals(tco().getString("TC.tickets." + args[1] + ".claimer"))
							&& tco().getString("TC.tickets." + args[1] + ".status").equals("claim"))
					{
						UUID spieler3 = UUID
								.fromString(tco().getString("TC.tickets." + args[1] + ".player"));
						// The owner is looked up among online players only, because the notice
						// below is a chat message. An owner who is offline is reminded by the join
						// listener instead.
						Player player3 = Bukkit.getPlayer(spieler3);
						// Only the status changes here; the claimer stays recorded.
						tco().set("TC.tickets." + args[1] + ".status", "close");
						TC_Main_Spigot.getPlugin().saveTicketCounter();
						p.sendMessage(
								tl(lg().getString("TC.command.close.msg1").replaceAll("%alpha%", args[1])));
						if (player3 != null && player3.isOnline())
						{
							player3.sendMessage(tl(
									lg().getString("TC.command.close.msg2").replaceAll("%alpha%", args[1])));
						}
						return true;
					}
					else
					{
						p.sendMessage(tl(lg().getString("TC.command.close.msg3")));
						return false;
					}
				}
				else
				{
					p.sendMessage(tl(lg().getString("TC.msg2")));
					return false;
				}
			}
			else
			{
				p.sendMessage(tl(lg().getString("TC.msg1")));
				return false;
			}
		}
		else if (args[0].equalsIgnoreCase("help"))
		{
			if (p.hasPermission("tc.help"))
			{
				// The ten help lines are sent in key order, msg1 to msg10.
				p.sendMessage(tl(lg().getString("TC.command.help.msg1")));
				p.sendMessage(tl(lg().getString("TC.command.help.msg2")));
				p.sendMessage(tl(lg().getString("TC.command.help.msg3")));
				p.sendMessage(tl(lg().getString("TC.command.help.msg4")));
				p.sendMessage(tl(lg().getString("TC.command.help.msg5")));
				p.sendMessage(tl(lg().getString("TC.command.help.msg6")));
				p.sendMessage(tl(lg().getString("TC.command.help.msg7")));
				p.sendMessage(tl(lg().getString("TC.command.help.msg8")));
				p.sendMessage(tl(lg().getString("TC.command.help.msg9")));
				p.sendMessage(tl(lg().getString("TC.command.help.msg10")));
				return true;
			}
			else
			{
				p.sendMessage(tl(lg().getString("TC.msg1")));
				return false;
			}
		}
		else if (args[0].equalsIgnoreCase("list"))
		{
			if (p.hasPermission("tc.list"))
			{
				int loop = 0;
				int maxTickets = 10000;
				int count = 0;
				p.sendMessage(tl(lg().getString("TC.command.list.msg1")));
				// The scan stops at the first id with no status, so it relies on tickets filling
				// ids from 0 upward, as open does. Closed and finished tickets are passed over.
				while (loop <= maxTickets && tco().getString("TC.tickets." + loop + ".status") != null)
				{
					if (tco().getString("TC.tickets." + loop + ".status").equals("open"))
					{
						UUID spieler = UUID
								.fromString(tco().getString("TC.tickets." + loop + ".player"));
						OfflinePlayer player = Bukkit.getOfflinePlayer(spieler);
						p.sendMessage(tl(lg().getString("TC.command.list.msg2")
								.replaceAll("%alpha%", String.valueOf(loop))
								.replace("%reason%", tco().getString("TC.tickets." + loop + ".reason"))
								.replaceAll("%player%", player.getName())));
						count++;
					}
					if (tco().getString("TC.tickets." + loop + ".status").equals("claim"))
					{
						UUID spieler = UUID
								.fromString(tco().getString("TC.tickets." + loop + ".player"));
						OfflinePlayer player = Bukkit.getOfflinePlayer(spieler);
						UUID spieler2 = UUID
								.fromString(tco().getString("TC.tickets." + loop + ".claimer"));
						OfflinePlayer player2 = Bukkit.getOfflinePlayer(spieler2);
						// In msg3, %player2% is filled with the owner's name and %player1% with
						// the claimer's name.
						p.sendMessage(tl(lg().getString("TC.command.list.msg3")
								.replaceAll("%alpha%", String.valueOf(loop))
								.replace("%reason%", tco().getString("TC.tickets." + loop + ".reason"))
								.replaceAll("%player2%", player.getName())
								.replaceAll("%player1%", player2.getName())));
						count++;
					}
					loop++;
				}
				// count covers both open and claimed tickets, so msg4 is sent only when there are
				// neither.
				if (count == 0)
				{
					p.sendMessage(tl(lg().getString("TC.command.list.msg4")));
				}
				return true;
			}
			else {
				p.sendMessage(tl(lg().getString("TC.msg1")));
				return false;
			}
		}
		else if (args[0].equalsIgnoreCase("finish"))
		{
			if (p.hasPermission("tc.finish"))
			{
				if (args.length == 2)
				{
					// Only the ticket's owner, matched by the UUID stored in the ticket, can finish
					// it, and only once it is "close".
					if (p.getUniqueId().toString().equals(tco().getString("TC.tickets." + args[1] + ".player")))
					{
						// A ticket that is still open or claimed gets the same msg2 as a ticket
						// owned by someone else.
						if (tco().getString("TC.tickets." + args[1] + ".status").equals("close"))
						{
							tco().set("TC.tickets." + args[1] + ".status", "finish");
							TC_Main_Spigot.getPlugin().saveTicketCounter();
							p.sendMessage(tl(lg().getString("TC.command.finish.msg1")));
							return true;
						}
						else
						{
							p.sendMessage(tl(lg().getString("TC.command.finish.msg2")));
							return false;
						}
					}
					else
					{
						p.sendMessage(tl(lg().getString("TC.command.finish.msg2")));
						return false;
					}
				}
				else
				{
					p.sendMessage(tl(lg().getString("TC.msg2")));
					return false;
				}
			}
			else
			{
				p.sendMessage(tl(lg().getString("TC.msg1")));
				return false;
			}
		}
		else if (args[0].equalsIgnoreCase("show"))
		{
			if (p.hasPermission("tc.show"))
			{
				// Having tc.showmsg removes it and lacking it adds it. The change goes through
				// Vault with no world given.
				if (p.hasPermission("tc.showmsg"))
				{
					getperm().playerRemove(null, p, "tc.showmsg");
					p.sendMessage(tl(lg().getString("TC.command.show.msg1")));
					return true;
				}
				else if (!p.hasPermission("tc.showmsg"))
				{
					getperm().playerAdd(null, p, "tc.showmsg");
					p.sendMessage(tl(lg().getString("TC.command.show.msg2")));
					return true;
				}
				return false;
			}
			else
			{
				p.sendMessage(tl(lg().getString("TC.msg1")));
				return false;
			}
		}
		return false;
	}

	/**
	 * The ticket configuration is fetched from the plugin on each call, so this class keeps no
	 * copy of its own.
	 */
	public YamlConfiguration tco()
	{
		return TC_Main_Spigot.getPlugin().tco();
	}

	/**
	 * The language configuration is fetched from the plugin on each call; every message text is
	 * read from it.
	 */
	public YamlConfiguration lg()
	{
		return TC_Main_Spigot.getPlugin().lg();
	}

	/**
	 * Converts '&' colour codes into section-sign codes. A null text, caused by a missing language
	 * key, throws here.
	 */
	public String tl(String str)
	{
		return ChatColor.translateAlternateColorCodes('&', str);
	}

	/**
	 * The Vault permission handle held by the plugin, used here only by show to add or remove
	 * tc.showmsg.
	 */
	public Permission getperm()
	{
		return TC_Main_Spigot.getPlugin().permission;
	}
}
