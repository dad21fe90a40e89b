package de.oblevo.ticketcounter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Every job with the default file storage, through the plugin as onEnable joins it. */
class FileStorageTest extends PluginTest
{
	@BeforeEach
	void setUp() throws Exception
	{
		start();
	}

	/**
	 * Reloads tickets.yml on every call, so it sees only what the plugin has saved; the stub
	 * loader turns numeric keys such as 0 into text, so "0.status" finds ticket 0.
	 */
	String stored(String key)
	{
		return YamlConfiguration.loadConfiguration(root.resolve("plugins/TicketCounter/tickets.yml").toFile())
				.getString("TC.tickets." + key);
	}

	@Test
	void openStoresTicketAndTellsStaff()
	{
		assertEquals(List.of("Your ticket #0 has been opened."), run(owner, "open bug fell through the floor"));
		assertEquals(List.of("A new ticket #0 has been opened."), got(staff));
		// The expected message ends in a space after its last word, here and in the close and info
		// tests too.
		assertEquals("fell through the floor ", stored("0.msg"));
		assertEquals("open", stored("0.status"));
		assertEquals(List.of("Your ticket #1 has been opened."), run(owner, "open lag slow"));
	}

	@Test
	void listShowsOpenAndClaimedTicketsOfOfflinePlayers() throws Exception
	{
		assertEquals(List.of("--- Tickets ---", "There are no open tickets."), run(staff, "list"));
		run(owner, "open bug stuck");
		run(owner, "open lag slow");
		// Kim joins with the STAFF permissions and claims ticket 1, leaving ticket 0 open.
		run(server.join("Kim", STAFF), "claim 1");
		server.quit("Alex");
		server.quit("Kim");
		// Both names still show after Alex and Kim quit, since the ids saved in the tickets lead
		// back to players the server has seen.
		assertEquals(List.of("--- Tickets ---", "#0 [bug] by Alex", "#1 [lag] by Alex, claimed by Kim"), run(staff, "list"));
	}

	@Test
	void infoShowsTicketOfOfflinePlayers() throws Exception
	{
		run(owner, "open bug stuck here");
		run(server.join("Kim", STAFF), "claim 0");
		server.quit("Alex");
		server.quit("Kim");
		List<String> info = run(staff, "info 0");
		assertEquals(List.of("--- Ticket #0 ---", "Status: claimed", "Player: Alex", "Reason: bug", "Message: stuck here "),
				info.subList(0, 5));
		// Index 5 is left unchecked; X is 0.0 because join places each player at 10 times the
		// count already online, and Alex was the first one online.
		assertEquals(List.of("Claimed by: Kim", "Location: world X: 0.0 Y: 64.0 Z: 0.0"), info.subList(6, 8));
	}

	@Test
	void tpMovesStaffToTicket()
	{
		run(owner, "open bug stuck");
		// Staff stands at X 10.0 as the second player to join, and tp moves it to the ticket's
		// saved X 0.0.
		assertEquals(10.0, staff.getLocation().getX());
		assertEquals(List.of("You have been teleported to the ticket."), run(staff, "tp 0"));
		assertEquals(0.0, staff.getLocation().getX());
	}

	@Test
	void claimAndDeclaim()
	{
		run(owner, "open bug stuck");
		assertEquals(List.of("You claimed ticket #0.", "Ticket #0 has been claimed."), run(staff, "claim 0"));
		// The claimer is saved as the player's id, not its name.
		assertEquals(staff.getUniqueId().toString(), stored("0.claimer"));
		assertEquals(List.of("You released ticket #0.", "Sam released ticket #0."), run(staff, "declaim 0"));
		assertEquals("none", stored("0.claimer"));
		assertEquals("open", stored("0.status"));
	}

	@Test
	void closeTellsOwnerAndFinishEndsTicket()
	{
		run(owner, "open bug stuck");
		run(staff, "claim 0");
		assertEquals(List.of("You closed ticket #0.", "Sam closed ticket #0."), run(staff, "close 0 fixed the floor"));
		assertEquals(List.of("Your ticket #0 has been closed, type /ticketcounter finish 0 to finish it.",
				"Closing message: fixed the floor "), got(owner));
		assertEquals(List.of("Your ticket has been finished, thank you!"), run(owner, "finish 0"));
		assertEquals("finish", stored("0.status"));
	}

	@Test
	void helpAndShow()
	{
		List<String> help = run(staff, "help");
		assertEquals(10, help.size());
		assertEquals("/ticketcounter open <reason> <message> - open a ticket", help.get(1));
		assertEquals(List.of("Ticket notices are now hidden."), run(staff, "show"));
		run(owner, "open bug stuck");
		// With notices hidden, opening a ticket sends nothing to staff; showing them again brings
		// back the notice for ticket 1.
		assertEquals(List.of(), got(staff));
		assertEquals(List.of("Ticket notices are now shown."), run(staff, "show"));
		run(owner, "open lag slow");
		assertEquals(List.of("A new ticket #1 has been opened."), got(staff));
	}

	@Test
	void joinTellsStaffTheCountsAndOwnerTheClosedTicket() throws Exception
	{
		assertEquals(List.of("There are no open tickets."), got(staff));
		run(owner, "open bug stuck");
		run(owner, "open lag slow");
		assertEquals(List.of("There are 2 open tickets."), got(server.join("Kim", STAFF)));
		run(staff, "claim 0");
		// Ticket 0 claimed and ticket 1 still open give one of each; the wording is not made
		// singular.
		assertEquals(List.of("There are 1 open and 1 claimed tickets."), got(server.join("Lou", STAFF)));
		run(staff, "claim 1");
		assertEquals(List.of("There are 2 claimed tickets."), got(server.join("Max", STAFF)));
		server.quit("Alex");
		assertEquals(List.of("You closed ticket #1.", "Sam closed ticket #1."), run(staff, "close 1 all done"));
		assertEquals(List.of("Your ticket #1 has been closed, type /ticketcounter finish 1 to finish it.",
				"Closing message: all done "), got(server.join("Alex", "tc.finish")));
	}

	@Test
	void refusesWithoutPermission() throws Exception
	{
		Player guest = server.join("Guest");
		for(String command : new String[] {"open a b", "tp 0", "claim 0", "info 0", "declaim 0", "close 0 x", "help", "list",
				"finish 0", "show"})
		{
			// The command is passed as the message shown when the assertion fails.
			assertEquals(List.of("You have no permission to do that."), run(guest, command), command);
		}
	}

	@Test
	void refusesWrongArguments()
	{
		// An empty command line makes the player hear nothing at all.
		assertEquals(List.of(), run(staff, ""));
		for(String command : new String[] {"tp", "claim", "info 0 1", "declaim", "close 0", "help me", "list all"})
		{
			assertEquals(List.of("Wrong number of arguments, see /ticketcounter help."), run(staff, command), command);
		}
		assertEquals(List.of("Wrong number of arguments, see /ticketcounter help."), run(owner, "open bug"));
		assertEquals(List.of("Wrong number of arguments, see /ticketcounter help."), run(owner, "finish"));
		for(String command : new String[] {"tp x", "claim x", "info x", "declaim x"})
		{
			assertEquals(List.of("The ticket id must be a number."), run(staff, command), command);
		}
		for(String command : new String[] {"tp 5", "claim 5", "info 5"})
		{
			assertEquals(List.of("There is no ticket with that id."), run(staff, command), command);
		}
		assertEquals(List.of("You cannot finish this ticket."), run(owner, "finish 5"));
	}

	@Test
	void refusesOutOfOrderOrByOthers() throws Exception
	{
		Player other = server.join("Kim", STAFF);
		Player stranger = server.join("Lou", "tc.finish");
		run(owner, "open bug stuck");
		assertEquals(List.of("You cannot finish this ticket."), run(owner, "finish 0"));
		assertEquals(List.of("You have not claimed this ticket."), run(other, "declaim 0"));
		assertEquals(List.of("You have not claimed this ticket."), run(other, "close 0 done"));
		run(staff, "claim 0");
		assertEquals(List.of("This ticket is not open."), run(other, "claim 0"));
		server.quit("Sam");
		assertEquals(List.of("You have not claimed this ticket."), run(other, "declaim 0"));
		assertEquals(List.of("You have not claimed this ticket."), run(other, "close 0 done"));
		// Rejoining as Sam builds a new Player with the same name-derived id, so Sam still counts
		// as the claimer and may close the ticket.
		staff = server.join("Sam", STAFF);
		run(staff, "close 0 done");
		// Even with tc.finish, a player who did not open the ticket is refused.
		assertEquals(List.of("You cannot finish this ticket."), run(stranger, "finish 0"));
		assertEquals(List.of("Ticket #0 is closed, you cannot teleport to it."), run(staff, "tp 0"));
		assertEquals("close", stored("0.status"));
	}
}
