/*
 * Runs each /ticketcounter job against MySQL with status switched on, and checks the chat replies
 * along with the table columns read back through the test's own connection. Every test starts from
 * a dropped tickets table, so the first ticket gets id 1. Owner Alex and staff Sam are online from
 * the start. Some tests join a second staff member, Kim, or a player, Lou, who has only tc.finish,
 * to show that a rule depends on the ticket and not on permissions.
 */
package de.oblevo.ticketcounter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.util.List;

import com.mysql.cj.jdbc.JdbcConnection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Every job that has a MySQL path, against the database that the shipped config.yml names. */
class MySqlStorageTest extends PluginTest
{
	@BeforeEach
	void setUp() throws Exception
	{
		// The table must be dropped before start, so the plugin begins with no rows and ticket ids
		// restart at 1.
		emptyDatabase();
		// The plugin reads its config while loading, so the file has to be written before start.
		config("status: 'off'", "status: 'on'");
		start();
	}

	@Test
	void openInsertsRowAndGivesItsId() throws Exception
	{
		// Each word after the reason is stored with a space after it, so "fell through" is saved
		// as "fell through ".
		assertEquals(List.of("Your ticket #1 has been opened."), run(owner, "open bug fell through"));
		// run cleared every online player's messages, so staff holds only the notice from this
		// open.
		assertEquals(List.of("A new ticket #1 has been opened."), got(staff));
		assertEquals("fell through ", column(1, "MESSAGE"));
		assertEquals(owner.getUniqueId().toString(), column(1, "PLAYER_UUID"));
		// A second open gets the next id, 2.
		assertEquals(List.of("Your ticket #2 has been opened."), run(owner, "open lag slow"));
	}

	@Test
	void listShowsOpenAndClaimedTickets()
	{
		assertEquals(List.of("There are no open tickets."), run(staff, "list"));
		run(owner, "open bug stuck");
		run(owner, "open lag slow");
		run(staff, "claim 2");
		// A claimed ticket still appears in the list, with the claimer's name added.
		assertEquals(List.of("#1 [bug] by Alex", "#2 [lag] by Alex, claimed by Sam"), run(staff, "list"));
	}

	@Test
	void infoShowsTicket()
	{
		run(owner, "open bug stuck here");
		List<String> info = run(staff, "info 1");
		assertEquals(List.of("--- Ticket #1 ---", "Status: open", "Player: Alex", "Reason: bug", "Message: stuck here "),
				info.subList(0, 5));
		// Index 5 is skipped: the checks cover entries 0 to 4 and 6 to 7. The location is where
		// the owner stood when opening.
		assertEquals(List.of("Claimed by: nobody", "Location: world X: 0.0 Y: 64.0 Z: 0.0"), info.subList(6, 8));
	}

	@Test
	void tpMovesStaffToTicket()
	{
		run(owner, "open bug stuck");
		assertEquals(List.of("You have been teleported to the ticket."), run(staff, "tp 1"));
		assertEquals(0.0, staff.getLocation().getX());
	}

	@Test
	void claimAndDeclaimMatchTheClaimerByUuid() throws Exception
	{
		// Kim has the same permissions as Sam, so each refusal below comes from the stored claimer
		// UUID.
		Player other = server.join("Kim", STAFF);
		run(owner, "open bug stuck");
		assertEquals(List.of("You claimed ticket #1.", "Ticket #1 has been claimed."), run(staff, "claim 1"));
		assertEquals(staff.getUniqueId().toString(), column(1, "CLAIMER_UUID"));
		assertEquals(List.of("This ticket is not open."), run(other, "claim 1"));
		assertEquals(List.of("You have not claimed this ticket."), run(other, "declaim 1"));
		assertEquals(List.of("You released ticket #1.", "Sam released ticket #1."), run(staff, "declaim 1"));
		// CONCAT_WS joins the three columns with spaces; after declaim the status is open again
		// and both claimer columns hold the text none.
		assertEquals("open none none", column(1, "CONCAT_WS(' ', TICKET_STATUS, CLAIMER_UUID, CLAIMER_NAME)"));
	}

	@Test
	void closeTellsOwnerAndOnlyOwnerFinishesAfterClose() throws Exception
	{
		Player other = server.join("Kim", STAFF);
		Player stranger = server.join("Lou", "tc.finish");
		run(owner, "open bug stuck");
		run(staff, "claim 1");
		// Finishing is refused while the ticket is only claimed.
		assertEquals(List.of("You cannot finish this ticket."), run(owner, "finish 1"));
		assertEquals(List.of("You have not claimed this ticket."), run(other, "close 1 done"));
		assertEquals(List.of("You closed ticket #1.", "Sam closed ticket #1."), run(staff, "close 1 fixed it"));
		assertEquals(List.of("Your ticket #1 has been closed, type /ticketcounter finish 1 to finish it.",
				"Closing message: fixed it "), got(owner));
		assertEquals("fixed it ", column(1, "FINISH_MSG"));
		assertEquals(List.of("You cannot finish this ticket."), run(stranger, "finish 1"));
		assertEquals(List.of("Your ticket has been finished, thank you!"), run(owner, "finish 1"));
		assertEquals("finish", column(1, "TICKET_STATUS"));
	}

	@Test
	void jobsCloseTheirStatements() throws Exception
	{
		// Uses reflection to call the first plugin's public getConnection, then unwraps it to the
		// MySQL driver's connection to read its count of active statements.
		JavaPlugin plugin = server.getPlugins().get(0);
		JdbcConnection connection = ((Connection) plugin.getClass().getMethod("getConnection").invoke(plugin))
				.unwrap(JdbcConnection.class);
		int open = connection.getActiveStatementCount();
		run(owner, "open bug stuck");
		run(staff, "claim 1");
		run(staff, "list");
		run(staff, "info 1");
		// An equal count means each job closed every statement it opened.
		assertEquals(open, connection.getActiveStatementCount());
	}

	@Test
	void joinTellsStaffTheCountsAndOwnerTheClosedTicket() throws Exception
	{
		// Sam's join in start already produced the count line, which reads no open tickets while
		// the table is empty.
		assertEquals(List.of("There are no open tickets."), got(staff));
		run(owner, "open bug stuck");
		run(owner, "open lag slow");
		run(staff, "claim 1");
		assertEquals(List.of("There are 1 open and 1 claimed tickets."), got(server.join("Kim", STAFF)));
		// Alex is offline when the ticket closes, so the closed notice must reach him on his next
		// join.
		server.quit("Alex");
		assertEquals(List.of("You closed ticket #1.", "Sam closed ticket #1."), run(staff, "close 1 all done"));
		assertEquals(List.of("Your ticket #1 has been closed, type /ticketcounter finish 1 to finish it.",
				"Closing message: all done "), got(server.join("Alex", "tc.finish")));
	}
}
