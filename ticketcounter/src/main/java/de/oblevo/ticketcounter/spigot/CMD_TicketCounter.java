/*
 * Handles a player's ticket subcommands (open, tp, claim, info, declaim, close, help, list,
 * finish, show) and keeps each ticket moving through the states open, claim, close and finish.
 * Each branch checks the permission "tc.<subcommand>", validates the argument count and numeric
 * ID, then reads or writes the ticket. Storage goes through the static TicketCounter_MySQL calls
 * when the mysql flag is set, or else through the YAML tree returned by tco(). The bungee flag
 * decides whether notices go out as the plugin's sendBungeeServerMessage_* calls or straight to
 * local players holding tc.showmsg. All text comes from lg() and is colour-translated by tl().
 */
package de.oblevo.ticketcounter.spigot;

import de.oblevo.ticketcounter.mysql.TicketCounter_MySQL;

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

/**
 * Command executor whose two mode flags are read once, when the instance is built, so config
 * changes need a new instance to take effect.
 */
public class CMD_TicketCounter implements CommandExecutor
{
	/**
	 * Only the exact, case-sensitive value "yes" enables bungee mode; the key must exist, because
	 * equals is called on the returned string.
	 */
	boolean bungee = TC_Main_Spigot.getPlugin().cfg().getString("TC.bungee").equals("yes");
	/**
	 * Only the exact value "on" selects MySQL storage; any other value stores tickets in the YAML
	 * ticket file.
	 */
	boolean mysql = TC_Main_Spigot.getPlugin().cfg().getString("TC.mysql.status").equals("on");
	/**
	 * Dispatches on args[0] case-insensitively; every refusal sends a message and returns false,
	 * while each completed action returns true.
	 */
	@SuppressWarnings("deprecation")
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		// Console and other non-player senders are refused, since every branch needs a location,
		// UUID or permission toggle of a player.
		if(!(sender instanceof Player)) {return false;}
		// With no subcommand there is nothing to dispatch, and args[0] below would otherwise be
		// out of range.
		if(args.length==0) {return false;}
		Player p = (Player) sender;
		if(args[0].equalsIgnoreCase("open"))
		{
			if(!p.hasPermission("tc.open"))
			{
				p.sendMessage(tl(lg().getString("TC.msg1")));
				return false;
			}
			// Requires at least a reason plus one message word, e.g. args
			// ["open","bug","door","stuck"] gives reason "bug" and msg "door stuck ".
			if(args.length > 2)
			{
				Location loc = p.getLocation();
				int newId = 0;
				// This string is what tp later hands to Workshop.getLocation and what info hands
				// to Workshop.getLocationString.
				String locS = Workshop.setLocation(loc);
				String reason = args[1];
				String msg = "";
				// Every word gets a following space, so the stored message always ends with one
				// trailing space.
				for(int i=2;i<args.length;i++)
				{
					msg = msg+args[i]+" ";
				}
				// The timestamp is stored as plain text (day-month-year, 24-hour clock) and shown
				// unchanged by info.
				SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
				String date = format.format(new Date());
				if(mysql)
				{
					// The "none" arguments fill fields that are not known at creation; claim,
					// declaim, close and info later compare claimer values against "none".
					TicketCounter_MySQL.createTicket("open", reason, msg, p.getUniqueId(), p.getName(), "none", "none",
							date, "none", locS, "none");
					// The new ID is looked up afterwards by reason, message and creator UUID
					// rather than taken from createTicket, so the lookup decides which ID is
					// reported.
					int ID_MySQL = TicketCounter_MySQL.getTicket_ID_per_Reason_Msg_Player(reason, msg, p.getUniqueId());
					p.sendMessage(tl(lg().getString("TC.command.open.msg1"))
							.replace("%epsilon%", String.valueOf(ID_MySQL)));
					// In bungee mode two plugin messages are sent for the same ticket, one tagged
					// "open" with the int ID and one tagged "server" with the ID as text, instead
					// of a local broadcast.
					if(bungee)
					{
						TC_Main_Spigot.getPlugin().sendBungeeServerMessage_OPEN(p, "open", ID_MySQL);
						TC_Main_Spigot.getPlugin().sendBungeeServerMessage_SERVER(p, "server", String.valueOf(ID_MySQL));
					}
					else
					{
						// Local broadcast: only online players holding tc.showmsg (toggled by the
						// show subcommand) see the new-ticket notice.
						for(Player all : Bukkit.getOnlinePlayers())
						{
							if(all.hasPermission("tc.showmsg"))
							{
								all.sendMessage(tl(lg().getString("TC.command.open.msg2"))
										.replaceAll("%epsilon%", String.valueOf(ID_MySQL)));
							}
						}
					}
				}
				else
				{
					// first free ticket slot
					int max = 10000;
					// Scans slots 0 to 10000 in order and takes the lowest one with no status,
					// e.g. with slots 0 to 4 used the new ticket becomes 5; this keeps used slots
					// contiguous from 0, which the YAML list scan relies on.
					for(int i=0;i<=max;i++)
					{
						if(tco().getString("TC.tickets."+i+".status")==null)
						{
							// The index is only assigned when a free slot is found, so newId keeps
							// its initial 0 if all 10001 slots (0 to 10000) are taken.
							newId = i;
							break;
						}
					}
					// All fields go into the in-memory tree first and are persisted together by
					// the single save that follows.
					tco().set("TC.tickets."+newId+".loc", locS);
					tco().set("TC.tickets."+newId+".status", "open");
					tco().set("TC.tickets."+newId+".time", date);
					tco().set("TC.tickets."+newId+".claimer", "none");
					tco().set("TC.tickets."+newId+".reason", reason);
					tco().set("TC.tickets."+newId+".msg", msg);
					tco().set("TC.tickets."+newId+".player", p.getUniqueId().toString());
					TC_Main_Spigot.getPlugin().saveTicketCounter();
					p.sendMessage(tl(lg().getString("TC.command.open.msg1")).replace("%epsilon%", String.valueOf(newId)));
					for(Player all : Bukkit.getOnlinePlayers())
					{
						if(all.hasPermission("tc.showmsg"))
						{
							all.sendMessage(tl(lg().getString("TC.command.open.msg2"))
									.replaceAll("%epsilon%", String.valueOf(newId)));
						}
					}
				}
			}
			else
			{
				// Fewer than three arguments: sends the generic usage message.
				p.sendMessage(tl(lg().getString("TC.msg2")));
				return false;
			}
			return true;
		}
		else if(args[0].equalsIgnoreCase("tp"))
		{
			// Teleports the player to where a ticket was opened; only open or claimed tickets
			// qualify.
			if(!p.hasPermission("tc.tp"))
			{
				p.sendMessage(tl(lg().getString("TC.msg1")));
				return false;
			}
			String ID;
			// Exactly "tp <id>" is accepted; extra words are rejected as wrong usage.
			if(args.length==2)
			{
				try
				{
					// The parse only validates the number; the original text is kept as the ID,
					// forms the YAML path and is parsed again for each MySQL call.
					Integer.parseInt(args[1]);
				}
				catch(NumberFormatException e)
				{
					p.sendMessage(tl(lg().getString("TC.msg3")));
					return false;
				}
				ID = args[1];
				if(!mysql)
				{
					// In YAML mode a ticket exists exactly when its status key is set.
					if(tco().get("TC.tickets."+ID+".status")==null)
					{
						p.sendMessage(tl(lg().getString("TC.msg4")));
						return false;
					}
					// Closed and finished tickets are refused, so teleport works for the "open"
					// and "claim" states.
					if(tco().getString("TC.tickets."+ID+".status").equals("close")
							||tco().getString("TC.tickets."+ID+".status").equals("finish"))
					{
						p.sendMessage(tl(lg().getString("TC.command.tp.msg1").replaceAll("%alpha%", ID)));
						return false;
					}
					else
					{
						p.teleport(Workshop.getLocation(tco().getString("TC.tickets."+ID+".loc")));
						p.sendMessage(tl(lg().getString("TC.command.tp.msg2")));
						return true;
					}
				}
				else
				{
					if(!TicketCounter_MySQL.ticketExists(Integer.parseInt(ID)))
					{
						p.sendMessage(tl(lg().getString("TC.msg4")));
						return false;
					}
					if(TicketCounter_MySQL.getTicket_Status(Integer.parseInt(ID)).equals("close")
							||TicketCounter_MySQL.getTicket_Status(Integer.parseInt(ID)).equals("finish"))
					{
						p.sendMessage(tl(lg().getString("TC.command.tp.msg1").replaceAll("%alpha%", ID)));
						return false;
					}
					// Without bungee the stored location string is turned back into a Location and
					// used on this server.
					if(!bungee)
					{
						p.teleport(Workshop.getLocation(TicketCounter_MySQL.getTicket_Location(Integer.parseInt(ID))));
						p.sendMessage(tl(lg().getString("TC.command.tp.msg2")));
						return true;
					}
					else
					{
						// In bungee mode, no local teleport happens here; the ticket's server and
						// location are passed on in a plugin message.
						TC_Main_Spigot.getPlugin().sendBungeeServerMessage_TP(p, "tp", p.getUniqueId(),
								TicketCounter_MySQL.getTicket_Server(Integer.parseInt(ID)),
								TicketCounter_MySQL.getTicket_Location(Integer.parseInt(ID)));
						// Returns true without a confirmation line, since the teleport is carried
						// out by whoever receives the plugin message.
						return true;
					}
				}
			}
			else
			{
				p.sendMessage(tl(lg().getString("TC.msg2")));
				return false;
			}
		}
		else if(args[0].equalsIgnoreCase("claim"))
		{
			// Claiming moves an open ticket to "claim" and records the claimer, who alone may
			// later declaim or close it.
			if(!p.hasPermission("tc.claim"))
			{
				p.sendMessage(tl(lg().getString("TC.msg1")));
				return false;
			}
			String ID;
			if(args.length==2)
			{
				try
				{
					Integer.parseInt(args[1]);
				}
				catch(NumberFormatException e)
				{
					p.sendMessage(tl(lg().getString("TC.msg3")));
					return false;
				}
				ID = args[1];
				if(mysql)
				{
					if(!TicketCounter_MySQL.ticketExists(Integer.parseInt(ID)))
					{
						p.sendMessage(tl(lg().getString("TC.msg4")));
						return false;
					}
					else
					{
						// Only "open" tickets can be claimed; a ticket already claimed, closed or
						// finished gets claim.msg2.
						if(TicketCounter_MySQL.getTicket_Status(Integer.parseInt(ID)).equals("open"))
						{
							// MySQL keeps the claimer's UUID, checked by declaim and close, and
							// name, shown by info and list, side by side.
							TicketCounter_MySQL.setTicket_Status(Integer.parseInt(ID), "claim");
							TicketCounter_MySQL.setTicket_Claimer_UUID(Integer.parseInt(ID), p.getUniqueId().toString());
							TicketCounter_MySQL.setTicket_Claimer_Name(Integer.parseInt(ID), p.getName());
							p.sendMessage(tl(lg().getString("TC.command.claim.msg1").replaceAll("%alpha%", ID)));
							// In bungee mode the claim notice goes out as a plugin message
							// carrying the ticket ID and claimer name.
							if(bungee)
							{
								TC_Main_Spigot.getPlugin().sendBungeeServerMessage_CLAIM(p, "claim",
										Integer.parseInt(ID), p.getName());
							}
							else
							{
								for(Player all : Bukkit.getOnlinePlayers())
								{
									if(all.hasPermission("tc.showmsg"))
									{
										all.sendMessage(tl(lg().getString("TC.command.claim.msg3")).replaceAll("%alpha%", ID));
									}
								}
							}
							return true;
						}
						else
						{
							p.sendMessage(tl(lg().getString("TC.command.claim.msg2")));
							return false;
						}
					}
				}
				else
				{
					// YAML mode checks existence through the status key before reading it.
					if(tco().get("TC.tickets."+ID+".status")==null)
					{
						p.sendMessage(tl(lg().getString("TC.msg4")));
						return false;
					}
					if(tco().getString("TC.tickets."+ID+".status").equals("open"))
					{
						tco().set("TC.tickets."+ID+".status", "claim");
						// YAML stores only the claimer UUID; info and list resolve it to a name
						// through Bukkit's offline-player lookup.
						tco().set("TC.tickets."+ID+".claimer", p.getUniqueId().toString());
						TC_Main_Spigot.getPlugin().saveTicketCounter();
						p.sendMessage(tl(lg().getString("TC.command.claim.msg1").replaceAll("%alpha%", ID)));
						for(Player all : Bukkit.getOnlinePlayers())
						{
							if(all.hasPermission("tc.showmsg"))
							{
								all.sendMessage(tl(lg().getString("TC.command.claim.msg3")).replaceAll("%p%", p.getName())
										.replaceAll("%alpha%", ID));
							}
						}
						return true;
					}
					else
					{
						p.sendMessage(tl(lg().getString("TC.command.claim.msg2")));
						return false;
					}
				}
			}
			else
			{
				p.sendMessage(tl(lg().getString("TC.msg2")));
				return false;
			}
		}
		else if(args[0].equalsIgnoreCase("info"))
		{
			String ID;
			// Shows every stored field of one ticket, one chat line per field.
			if(!p.hasPermission("tc.info"))
			{
				p.sendMessage(tl(lg().getString("TC.msg1")));
				return false;
			}
			if(args.length==2)
			{
				try
				{
					Integer.parseInt(args[1]);
				}
				catch(NumberFormatException e)
				{
					p.sendMessage(tl(lg().getString("TC.msg3")));
					return false;
				}
				ID = args[1];
				if(mysql)
				{
					String Claimer;
					if(!TicketCounter_MySQL.ticketExists(Integer.parseInt(ID)))
					{
						p.sendMessage(tl(lg().getString("TC.msg4")));
						return false;
					}
					// Header first, then at most one status line; a status other than the four
					// known ones prints no status line.
					p.sendMessage(tl(lg().getString("TC.command.info.msg1")
							.replaceAll("%alpha%", ID)));
					if(TicketCounter_MySQL.getTicket_Status(Integer.parseInt(ID)).equals("open"))
					{
						p.sendMessage(tl(lg().getString("TC.command.info.msg2")));
					}
					else if(TicketCounter_MySQL.getTicket_Status(Integer.parseInt(ID)).equals("claim"))
					{
						p.sendMessage(tl(lg().getString("TC.command.info.msg3")));
					}
					else if(TicketCounter_MySQL.getTicket_Status(Integer.parseInt(ID)).equals("close"))
					{
						p.sendMessage(tl(lg().getString("TC.command.info.msg4")));
					}
					else if(TicketCounter_MySQL.getTicket_Status(Integer.parseInt(ID)).equals("finish"))
					{
						p.sendMessage(tl(lg().getString("TC.command.info.msg5")));
					}
					// Field lines are built by appending the raw value to the language prefix
					// before colour translation.
					p.sendMessage(tl(lg().getString("TC.command.info.msg13")+TicketCounter_MySQL.getTicket_Player_Name(Integer.parseInt(ID))));
					p.sendMessage(tl(lg().getString("TC.command.info.msg11")+TicketCounter_MySQL.getTicket_Reason(Integer.parseInt(ID))));
					p.sendMessage(tl(lg().getString("TC.command.info.msg12")+TicketCounter_MySQL.getTicket_Message(Integer.parseInt(ID))));
					p.sendMessage(tl(lg().getString("TC.command.info.msg8")+TicketCounter_MySQL.getTicket_Time(Integer.parseInt(ID))));
					// A claimer line is shown only when both the claimer UUID and claimer name
					// differ from "none"; otherwise info.msg10 is sent.
					if(!TicketCounter_MySQL.getTicket_Claimer_UUID(Integer.parseInt(ID)).equals("none")
							&&!TicketCounter_MySQL.getTicket_Claimer_Name(Integer.parseInt(ID)).equals("none"))
					{
						Claimer = TicketCounter_MySQL.getTicket_Claimer_Name(Integer.parseInt(ID));
						p.sendMessage(tl(lg().getString("TC.command.info.msg9")+Claimer));
						
					}
					else
					{
						p.sendMessage(tl(lg().getString("TC.command.info.msg10")));
					}
					// The server line exists only in bungee mode, where tickets may come from
					// other servers.
					if(bungee)
					{
						p.sendMessage(tl(lg().getString("TC.command.info.msg14")+TicketCounter_MySQL.getTicket_Server(Integer.parseInt(ID))));
					}
					// The location is shown as text via Workshop.getLocationString, not used for
					// teleporting.
					p.sendMessage(tl(lg().getString("TC.command.info.msg7")
							+Workshop.getLocationString(TicketCounter_MySQL.getTicket_Location(Integer.parseInt(ID)))));
					return true;
				}
				else
				{
					if(tco().get("TC.tickets."+ID+".status")==null)
					{
						p.sendMessage(tl(lg().getString("TC.msg4")));
						return false;
					}
					// The creator's name is resolved from the stored UUID string, which must be a
					// valid UUID for fromString to succeed.
					UUID uuid2 = UUID.fromString(tco().getString("TC.tickets."+ID+".player"));
					OfflinePlayer c = Bukkit.getOfflinePlayer(uuid2);
					p.sendMessage(tl(lg().getString("TC.command.info.msg1").replaceAll("%alpha%", ID)));
					if(tco().getString("TC.tickets."+ID+".status").equals("open"))
					{
						p.sendMessage(tl(lg().getString("TC.command.info.msg2")));
					}
					else if(tco().getString("TC.tickets."+ID+".status").equals("claim"))
					{
						p.sendMessage(tl(lg().getString("TC.command.info.msg3")));
					}
					else if(tco().getString("TC.tickets."+ID+".status").equals("close"))
					{
						p.sendMessage(tl(lg().getString("TC.command.info.msg4")));
					}
					else if(tco().getString("TC.tickets."+ID+".status").equals("finish"))
					{
						p.sendMessage(tl(lg().getString("TC.command.info.msg5")));
					}
					p.sendMessage(tl(lg().getString("TC.command.info.msg13")+c.getName()));
					p.sendMessage(tl(lg().getString("TC.command.info.msg11")+tco().getString("TC.tickets."+ID+".reason")));
					p.sendMessage(tl(lg().getString("TC.command.info.msg12")+tco().getString("TC.tickets."+ID+".msg")));
					p.sendMessage(tl(lg().getString("TC.command.info.msg8")+tco().getString("TC.tickets."+ID+".time")));
					// The claimer field holds either "none" or a UUID string, so anything other
					// than "none" is parsed as a UUID.
					if(!tco().getString("TC.tickets."+ID+".claimer").equals("none"))
					{
						UUID uuid = UUID.fromString(tco().getString("TC.tickets."+ID+".claimer"));
						OfflinePlayer b = Bukkit.getOfflinePlayer(uuid);
						p.sendMessage(tl(lg().getString("TC.command.info.msg9")+b.getName()));
					}
					else
					{
						p.sendMessage(tl(lg().getString("TC.command.info.msg10")));
					}
					p.sendMessage(tl(lg().getString("TC.command.info.msg7")
							+Workshop.getLocationString(tco().getString("TC.tickets."+ID+".loc"))));
					return true;
				}

			}
			else
			{
				p.sendMessage(tl(lg().getString("TC.msg2")));
				return false;
			}

		}
		else if(args[0].equalsIgnoreCase("declaim"))
		{
			// Declaiming returns a claimed ticket to "open" and clears the claimer so another
			// player can claim it.
			if(!p.hasPermission("tc.declaim"))
			{
				p.sendMessage(tl(lg().getString("TC.msg1")));
				return false;
			}
			String ID;
			if(args.length==2)
			{
				try
				{
					Integer.parseInt(args[1]);
				}
				catch(NumberFormatException e)
				{
					p.sendMessage(tl(lg().getString("TC.msg3")));
					return false;
				}
				ID = args[1];
				if(mysql)
				{
					if(!TicketCounter_MySQL.ticketExists(Integer.parseInt(ID)))
					{
						p.sendMessage(tl(lg().getString("TC.msg4")));
						return false;
					}
					// Only the current claimer can release a claimed ticket, and this is matched by UUID.
					if(TicketCounter_MySQL.getTicket_Claimer_UUID(Integer.parseInt(ID)).equals(p.getUniqueId().toString())
							&&TicketCounter_MySQL.getTicket_Status(Integer.parseInt(ID)).equals("claim"))
					{
						// Status, claimer UUID and claimer name are reset together, matching the
						// fields claim wrote.
						TicketCounter_MySQL.setTicket_Status(Integer.parseInt(ID), "open");
						TicketCounter_MySQL.setTicket_Claimer_UUID(Integer.parseInt(ID), "none");
						TicketCounter_MySQL.setTicket_Claimer_Name(Integer.parseInt(ID), "none");
						p.sendMessage(lg().getString("TC.command.declaim.msg1").replaceAll("%alpha%", ID));
						// Without bungee the notice is broadcast locally; with bungee it is sent
						// as a "declaim" plugin message instead.
						if(!bungee)
						{
							for(Player all : Bukkit.getOnlinePlayers())
							{
								if(all.hasPermission("tc.showmsg"))
								{
									all.sendMessage(tl(lg().getString("TC.command.declaim.msg3")).replaceAll("%p%", p.getName())
											.replaceAll("%alpha%", ID));
								}
							}
							return true;
						}
						else
						{
							TC_Main_Spigot.getPlugin().sendBungeeServerMessage_DECLAIM(p,
									"declaim", Integer.parseInt(ID), p.getName());
							return true;
						}
					}
					else
					{
						p.sendMessage(tl(lg().getString("TC.command.declaim.msg2")));
						return false;
					}
				}
				else
				{
					// In YAML mode, the claimer is matched by the UUID stored in the ticket as well.
					if(p.getUniqueId().toString().equals(tco().getString("TC.tickets."+ID+".claimer"))
							&&tco().getString("TC.tickets."+ID+".status").equals("claim"))
					{
						// Resetting the claimer to "none" also removes this player's right to
						// close the ticket.
						tco().set("TC.tickets."+ID+".status", "open");
						tco().set("TC.tickets."+ID+".claimer", "none");
						TC_Main_Spigot.getPlugin().saveTicketCounter();
						p.sendMessage(lg().getString("TC.command.declaim.msg1").replaceAll("%alpha%", ID));
						for(Player all : Bukkit.getOnlinePlayers())
						{
							if(all.hasPermission("tc.showmsg"))
							{
								all.sendMessage(tl(lg().getString("TC.command.declaim.msg3")).replaceAll("%p%", p.getName())
										.replaceAll("%alpha%", ID));
							}
						}
						return true;
					}
					else
					{
						p.sendMessage(tl(lg().getString("TC.command.declaim.msg2")));
						return false;
					}
				}
			}
			else
			{
				p.sendMessage(tl(lg().getString("TC.msg2")));
				return false;
			}
		}
		else if(args[0].equalsIgnoreCase("close"))
		{
			// Closing needs the ticket ID plus at least one word of closing message, e.g.
			// ["close","12","fixed","it"] gives msg "fixed it ".
			if(!p.hasPermission("tc.close"))
			{
				p.sendMessage(tl(lg().getString("TC.msg1")));
				return false;
			}
			String ID;
			// "close <id>" alone is rejected as wrong usage, so a closing message is always
			// supplied here.
			if(args.length>2)
			{
				try
				{
					Integer.parseInt(args[1]);
				}
				catch(NumberFormatException e)
				{
					p.sendMessage(tl(lg().getString("TC.msg3")));
					return false;
				}
				ID = args[1];
				String msg = "";
				if(args.length>=3)
				{
					for(int i=2;i<args.length;i++)
					{
						msg = msg+args[i]+" ";
					}
				}
				else
				{
					msg = "none";
				}
				if(mysql)
				{
					// The existence check comes before the claimer and status reads, which assume
					// the ticket row is present.
					if(!TicketCounter_MySQL.ticketExists(Integer.parseInt(ID)))
					{
						p.sendMessage(tl(lg().getString("TC.msg4")));
						return false;
					}
					// Only the player who claimed the ticket may close it, while it is claimed.
					if(!TicketCounter_MySQL.getTicket_Claimer_UUID(Integer.parseInt(ID)).equals(p.getUniqueId().toString())
							||!TicketCounter_MySQL.getTicket_Status(Integer.parseInt(ID)).equals("claim"))
					{
						p.sendMessage(tl(lg().getString("TC.command.close.msg3")));
						return false;
					}
					else
					{
						// Status is set to "close" before the closing message is stored; finish
						// later accepts only tickets in this state.
						TicketCounter_MySQL.setTicket_Status(Integer.parseInt(ID), "close");
						TicketCounter_MySQL.setTicket_Close_Msg(Integer.parseInt(ID), msg);
						p.sendMessage(tl(lg().getString("TC.command.close.msg1").replaceAll("%alpha%", ID)));
						if(!bungee)
						{
							// Bukkit.getPlayer returns null for an offline creator, so the creator
							// is told only when online on this server.
							UUID uuid2 = UUID.fromString(TicketCounter_MySQL.getTicket_Player_UUID(Integer.parseInt(ID)));
							Player c = Bukkit.getPlayer(uuid2);
							for(Player all : Bukkit.getOnlinePlayers())
							{
								if(all.hasPermission("tc.showmsg"))
								{
									all.sendMessage(tl(lg().getString("TC.command.close.msg4")).replaceAll("%p%", p.getName())
											.replaceAll("%alpha%", ID));
								}
							}

							if(c != null && c.isOnline())
							{
								c.sendMessage(tl(lg().getString("TC.command.close.msg2").replaceAll("%alpha%", ID)));
								// The closing message line is added only when the message is not
								// "none".
								if(!msg.equals("none"))
								{
									c.sendMessage(tl(lg().getString("TC.command.close.msg5").replaceAll("%p%", p.getName())
											.replace("%msg%", msg)));
								}
							}
							return true;
						}
						else
						{
							// In bungee mode the ID text, the creator's UUID, the closer's name
							// and the message are handed on so the creator can be told on another
							// server.
							TC_Main_Spigot.getPlugin().sendBungeeServerMessage_CLOSE(p, "close", ID,
									TicketCounter_MySQL.getTicket_Player_UUID(Integer.parseInt(ID)),
									p.getName(), msg);
							return true;
						}
					}
				}
				else
				{
					// Same rule as MySQL mode: only the recorded claimer may close, and only while
					// the ticket is claimed.
					if(p.getUniqueId().toString().equals(tco().getString("TC.tickets."+ID+".claimer"))
							&&tco().getString("TC.tickets."+ID+".status").equals("claim"))
					{
						// The creator is looked up before the status change; getPlayer gives null
						// when they are not online here.
						UUID uuid2 = UUID.fromString(tco().getString("TC.tickets."+ID+".player"));
						Player c = Bukkit.getPlayer(uuid2);
						tco().set("TC.tickets."+ID+".status", "close");
						if(args.length>=3)
						{
							// YAML mode keeps the closing message under the key finish_msg.
							tco().set("TC.tickets."+ID+".finish_msg", msg);
						}
						TC_Main_Spigot.getPlugin().saveTicketCounter();
						p.sendMessage(tl(lg().getString("TC.command.close.msg1").replaceAll("%alpha%", ID)));
						for(Player all : Bukkit.getOnlinePlayers())
						{
							if(all.hasPermission("tc.showmsg"))
							{
								all.sendMessage(tl(lg().getString("TC.command.close.msg4")).replaceAll("%p%", p.getName())
										.replaceAll("%alpha%", ID));
							}
						}

						if(c != null && c.isOnline())
						{
							c.sendMessage(tl(lg().getString("TC.command.close.msg2").replaceAll("%alpha%", ID)));
							if(!msg.equals("none"))
							{
								c.sendMessage(tl(lg().getString("TC.command.close.msg5").replaceAll("%p%", p.getName())
										.replace("%msg%", msg)));
							}
						}
						return true;
					}
					else
					{
						p.sendMessage(tl(lg().getString("TC.command.close.msg3")));
						return false;
					}
				}
			}
			else
			{
				p.sendMessage(tl(lg().getString("TC.msg2")));
				return false;
			}
		}
		else if(args[0].equalsIgnoreCase("help"))
		{
			// Prints the ten help lines help.msg1 to help.msg10 in order; any extra argument
			// counts as wrong usage.
			if(!p.hasPermission("tc.help"))
			{
				p.sendMessage(tl(lg().getString("TC.msg1")));
				return false;
			}
			if(args.length==1)
			{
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
				p.sendMessage(tl(lg().getString("TC.msg2")));
				return false;
			}
		}
		else if(args[0].equalsIgnoreCase("list"))
		{
			// Lists open and claimed tickets only; closed and finished ones are left out.
			if(!p.hasPermission("tc.list"))
			{
				p.sendMessage(tl(lg().getString("TC.msg1")));
				return false;
			}
			if(args.length==1)
			{
				if(mysql)
				{
					// Each call returns a comma-separated string of IDs, with an empty string
					// meaning none, e.g. "3,7" yields two lines.
					String l_o = TicketCounter_MySQL.getList_per_Status("open");
					String l_c = TicketCounter_MySQL.getList_per_Status("claim");
					if(!l_o.equals(""))
					{
						String[] ID_List = l_o.split(",");
						for(String id : ID_List)
						{
							// The reason goes in with replace, which takes it literally, whereas
							// replaceAll would treat "$" or "\" in the replacement text as
							// special.
							p.sendMessage(tl(lg().getString("TC.command.list.msg2").replaceAll("%alpha%", id)
									.replace("%reason%", TicketCounter_MySQL.getTicket_Reason(Integer.parseInt(id)))
									.replaceAll("%player%", TicketCounter_MySQL.getTicket_Player_Name(Integer.parseInt(id)))));
						}
					}
					if(!l_c.equals(""))
					{
						String[] ID_List = l_c.split(",");
						for(String id : ID_List)
						{
							p.sendMessage(tl(lg().getString("TC.command.list.msg3").replaceAll("%alpha%", id)
									.replace("%reason%", TicketCounter_MySQL.getTicket_Reason(Integer.parseInt(id)))
									.replaceAll("%player2%", TicketCounter_MySQL.getTicket_Player_Name(Integer.parseInt(id)))
									.replaceAll("%player1%", TicketCounter_MySQL.getTicket_Claimer_Name(Integer.parseInt(id)))));
						}
					}
					// The "no tickets" line appears only when both lists are empty.
					if(l_o.equals("")&&l_c.equals(""))
					{
						p.sendMessage(tl(lg().getString("TC.command.list.msg4")));
					}
					return true;
				}
				else
				{
					// Walks slot numbers upward from 0 and stops at the first slot with no status,
					// relying on the contiguous numbering that open's first-free-slot search
					// produces.
					int id = 0;
					int maxTickets = 10000;
					int count = 0;
					// The list header is sent before scanning, so it appears even when no ticket
					// qualifies.
					p.sendMessage(tl(lg().getString("TC.command.list.msg1")));
					for(;id<=maxTickets;id++)
					{
						if(tco().getString("TC.tickets."+id+".status")==null)
						{
							break;
						}
						// Open tickets show reason and creator; claimed tickets below also show
						// the claimer.
						if(tco().getString("TC.tickets."+id+".status").equals("open"))
						{
							OfflinePlayer b = Bukkit.getOfflinePlayer(UUID.fromString(tco().getString("TC.tickets."+id+".player")));
							p.sendMessage(tl(lg().getString("TC.command.list.msg2").replaceAll("%alpha%", String.valueOf(id))
									.replace("%reason%", tco().getString("TC.tickets."+id+".reason"))
									.replaceAll("%player%", b.getName())));
							count++;
						}
						if(tco().getString("TC.tickets."+id+".status").equals("claim"))
						{
							OfflinePlayer b = Bukkit.getOfflinePlayer(UUID.fromString(tco().getString("TC.tickets."+id+".player")));
							OfflinePlayer c = Bukkit.getOfflinePlayer(UUID.fromString(tco().getString("TC.tickets."+id+".claimer")));
							p.sendMessage(tl(lg().getString("TC.command.list.msg3").replaceAll("%alpha%", String.valueOf(id))
									.replace("%reason%", tco().getString("TC.tickets."+id+".reason"))
									.replaceAll("%player2%", b.getName())
									.replaceAll("%player1%", c.getName())));
							count++;
						}
					}
					// The counter covers only open and claimed tickets, so a file holding only
					// closed or finished ones still gets the empty-list message.
					if(count==0)
					{
						p.sendMessage(tl(lg().getString("TC.command.list.msg4")));
					}
					return true;
				}
			}
			else
			{
				p.sendMessage(tl(lg().getString("TC.msg2")));
				return false;
			}
		}
		else if(args[0].equalsIgnoreCase("finish"))
		{
			// Finishing is the creator's confirmation step, moving a closed ticket to "finish".
			if(!p.hasPermission("tc.finish"))
			{
				p.sendMessage(tl(lg().getString("TC.msg1")));
				return false;
			}
			String ID;
			if(args.length==2)
			{
				try
				{
					Integer.parseInt(args[1]);
				}
				catch(NumberFormatException e)
				{
					p.sendMessage(tl(lg().getString("TC.msg3")));
					return false;
				}
				ID = args[1];
				if(mysql)
				{
					if(!TicketCounter_MySQL.ticketExists(Integer.parseInt(ID)))
					{
						p.sendMessage(tl(lg().getString("TC.msg4")));
						return false;
					}
					// Only the player whose UUID created the ticket may finish it; everyone else
					// gets the same finish.msg2 as a wrong status.
					if(p.getUniqueId().toString().equals(TicketCounter_MySQL.getTicket_Player_UUID(Integer.parseInt(ID))))
					{
						// Only "close" can become "finish"; open or claimed tickets must be closed
						// by their claimer first.
						if(TicketCounter_MySQL.getTicket_Status(Integer.parseInt(ID)).equals("close"))
						{
							TicketCounter_MySQL.setTicket_Status(Integer.parseInt(ID), "finish");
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
					// Creator is matched by comparing this player's UUID text with the stored
					// player field.
					if(p.getUniqueId().toString().equals(tco().getString("TC.tickets."+ID+".player")))
					{
						if(tco().getString("TC.tickets."+ID+".status").equals("close"))
						{
							tco().set("TC.tickets."+ID+".status", "finish");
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
			}
			else
			{
				p.sendMessage(tl(lg().getString("TC.msg2")));
				return false;
			}
		}
		else if(args[0].equalsIgnoreCase("show"))
		{
			// Toggles whether this player receives the local ticket notices, by adding or removing
			// tc.showmsg through Vault with a null world argument.
			if(!p.hasPermission("tc.show"))
			{
				p.sendMessage(tl(lg().getString("TC.msg1")));
				return false;
			}
			if(p.hasPermission("tc.showmsg"))
			{
				getperm().playerRemove(null, p, "tc.showmsg");
				p.sendMessage(tl(lg().getString("TC.command.show.msg1")));
				return true;
			}
			else if(!p.hasPermission("tc.showmsg"))
			{
				getperm().playerAdd(null, p, "tc.showmsg");
				p.sendMessage(tl(lg().getString("TC.command.show.msg2")));
				return true;
			}
		}
		// Reached for any unknown subcommand, and if neither show branch returns.
		return false;
	}
	
	/**
	 * Ticket YAML tree, fetched from the plugin on every call instead of being cached in this
	 * class.
	 */
	public YamlConfiguration tco()
	{
		return TC_Main_Spigot.getPlugin().tco();
	}
	
	/**
	 * Language YAML that supplies every message key used above.
	 */
	public YamlConfiguration lg()
	{
		return TC_Main_Spigot.getPlugin().lg();
	}
	
	/**
	 * Turns '&' color codes into section-sign codes.
	 */
	public String tl(String str)
	{
		return ChatColor.translateAlternateColorCodes('&', str);
	}
	
	/**
	 * Vault Permission object held by the plugin, used only by the show toggle.
	 */
	public Permission getperm()
	{
		return TC_Main_Spigot.getPlugin().permission;
	}
}
