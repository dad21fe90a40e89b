/*
 * Relays ticket plugin messages between backend servers on the proxy. Each message is one UTF
 * string whose fields are joined by the µ character, and the first field names a category. The
 * open, claim, declaim and close categories are forwarded unchanged to every server with at least
 * one player. The tp category moves a player to a named server before forwarding the message
 * there, and the server category answers the sender with the name the proxy knows it by.
 */
package de.oblevo.ticketcounter.bungee;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

public class TC_Main_Bungee extends Plugin implements Listener
{
	private static TC_Main_Bungee plugin;
	public void onEnable()
	{
		plugin = this;
		// Registers the same channel name that onPluginMessage filters on and that sendData writes
		// to.
		plugin.getProxy().registerChannel("TicketCounter");
		plugin.getProxy().getPluginManager().registerListener(this, this);
	}
	
	@EventHandler
	public void onPluginMessage(PluginMessageEvent ev)
	{
		if(!ev.getTag().equals("TicketCounter"))
		{return;}
		
		// Only messages from a backend server pass, which is also what lets the cast in the server
		// branch hold.
		if(!(ev.getSender() instanceof Server))
		{return;}
		
		ByteArrayInputStream stream = new ByteArrayInputStream(ev.getData());
		DataInputStream in = new DataInputStream(stream);
		try
		{
			// readUTF reads the length-prefixed string written by writeUTF; for example
			// "tpµ<uuid>µlobby" splits into ["tp", "<uuid>", "lobby"].
			String[] s = in.readUTF().split("\u00b5");
			String Category = s[0];
			if(Category.equals("open"))
			{
				for(ServerInfo server :  getProxy().getServers().values())
				{
					if(server.getPlayers().size() > 0)
					{
						server.sendData("TicketCounter", ev.getData());
					}
				}
				return;
			}
			if(Category.equals("tp"))
			{
				// A message missing these fields throws ArrayIndexOutOfBoundsException, and a
				// malformed UUID makes UUID.fromString throw IllegalArgumentException; the
				// IOException handler catches neither.
				String Player_UUID = s[1];
				String Server_Name = s[2];
				// If the player is offline, or the proxy no longer knows the ticket's server, the
				// teleport request is dropped.
				if(getProxy().getPlayer(UUID.fromString(Player_UUID)) == null)
				{
					return;
				}
				ProxiedPlayer p = getProxy().getPlayer(UUID.fromString(Player_UUID));
				ServerInfo server =  ProxyServer.getInstance().getServerInfo(Server_Name);
				if(server == null)
				{
					return;
				}
				// connect is called only when the player is on a different server, and the
				// original message bytes go to the target server in either case.
				if(!p.getServer().getInfo().equals(server))
				{
					p.connect(server);
				}
				server.sendData("TicketCounter", ev.getData());
				return;
			}
			if(Category.equals("claim"))
			{
				for(ServerInfo server :  getProxy().getServers().values())
				{
					if(server.getPlayers().size() > 0)
					{
						server.sendData("TicketCounter", ev.getData());
					}
				}
				return;
			}
			if(Category.equals("declaim"))
			{
				for(ServerInfo server :  getProxy().getServers().values())
				{
					if(server.getPlayers().size() > 0)
					{
						server.sendData("TicketCounter", ev.getData());
					}
				}
				return;
			}
			if(Category.equals("close"))
			{
				for(ServerInfo server :  getProxy().getServers().values())
				{
					if(server.getPlayers().size() > 0)
					{
						server.sendData("TicketCounter", ev.getData());
					}
				}
				return;
			}
			if(Category.equals("server"))
			{
				String ID = s[1];
				Server server = (Server) ev.getSender();
				ServerInfo ser = server.getInfo();
				ByteArrayOutputStream streamout = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(streamout);
				// The reply carries the requester's ID plus the sender's proxy name; for example
				// ID 5 from server lobby gives "serverµ5µlobby", sent back only to that server.
				String msg = "server"+"\u00b5"+ID+"\u00b5"+ser.getName();
				try {
					out.writeUTF(msg);
				} catch (IOException e) {
					e.printStackTrace();
				}
				ser.sendData("TicketCounter", streamout.toByteArray());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
