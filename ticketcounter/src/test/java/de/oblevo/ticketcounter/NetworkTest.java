/*
 * Runs the plugin in network mode next to a StandInProxy loaded from the same jar, so notices,
 * claims and teleports go out through the proxy's plugin-message handling. One test runs the
 * command flow end to end. The other sends raw messages into the proxy to check which ones it
 * drops and which one it passes on to the server.
 */
package de.oblevo.ticketcounter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.StandInProxy;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.Connection;
import net.md_5.bungee.api.event.PluginMessageEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Network mode: the server behind the stand-in proxy, which runs the plugin's proxy part. */
class NetworkTest extends PluginTest
{
	StandInProxy proxy;

	@BeforeEach
	void setUp() throws Exception
	{
		emptyDatabase();
		// The arguments are from/to pairs: bungee is set from no to yes and status from off to on.
		config("bungee: 'no'", "bungee: 'yes'", "status: 'off'", "status: 'on'");
		start();
		// The proxy is built after start because it takes the running server, and it gets its own
		// folder under root.
		proxy = new StandInProxy(server, JAR, root.resolve("proxy").toFile());
	}

	@Test
	void noticesAndTeleportsComeBackThroughTheProxy() throws Exception
	{
		assertEquals(List.of("Your ticket #1 has been opened."), run(owner, "open bug stuck"));
		assertEquals(List.of("A new ticket #1 has been opened."), got(staff));
		// MCSERVER holds the name of the server the ticket was opened on.
		assertEquals("lobby", column(1, "MCSERVER"));
		assertEquals(List.of("You claimed ticket #1.", "Ticket #1 has been claimed."), run(staff, "claim 1"));
		assertEquals(List.of("You released ticket #1.", "Sam released ticket #1."), run(staff, "declaim 1"));
		run(staff, "claim 1");
		assertEquals(List.of("You have been teleported to the ticket."), run(staff, "tp 1"));
		assertEquals(0.0, staff.getLocation().getX());
		assertEquals(List.of("You closed ticket #1.", "Sam closed ticket #1."), run(staff, "close 1 fixed it"));
		// Unlike the single-server run, only the closing message line reaches the owner here.
		assertEquals(List.of("Closing message: fixed it "), got(owner));
	}

	/**
	 * writeUTF writes a two-byte length and then the text, and the event goes from sender to Sam's
	 * proxied connection.
	 */
	void send(Connection sender, String channel, String message) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeUTF(message);
		proxy.pluginManager.callEvent(new PluginMessageEvent(sender, proxy.proxied(staff), channel, bytes.toByteArray()));
	}

	@Test
	void proxyIgnoresOtherChannelsPlayersEmptyServersAndOfflineTp() throws Exception
	{
		// Clears the join notices so that got(staff) later shows only what these sends cause.
		staff.messages.clear();
		ServerInfo empty = mock(ServerInfo.class);
		proxy.servers.put("empty", empty);
		send(proxy.connection, "Other", "open\u00b57");
		// The same open sent from a player's connection, which must not produce a notice.
		send(proxy.proxied(staff), "TicketCounter", "open\u00b57");
		// Teleport for a random UUID that no player has; the lobby must receive no data.
		send(proxy.connection, "TicketCounter", "tp\u00b5" + UUID.randomUUID() + "\u00b5lobby\u00b5world;5;64;5;0;0");
		verify(proxy.lobby, never()).sendData(anyString(), any(byte[].class));
		send(proxy.connection, "TicketCounter", "open\u00b57");
		// Only the open sent by proxy.connection on the TicketCounter channel reaches Sam.
		assertEquals(List.of("A new ticket #7 has been opened."), got(staff));
		verify(empty, never()).sendData(anyString(), any(byte[].class));
	}
}
