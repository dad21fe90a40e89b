/*
 * Reads and writes ticket rows in the table named by the plugin's table_data field, over the
 * connection from its getConnection method. createTicket inserts a ticket, and
 * getTicket_ID_per_Reason_Msg_Player then finds its ID from the reason, message and player. The
 * getTicket_ methods read single columns by ID, the setTicket_ methods change them, and
 * getList_per_Status collects the IDs of every ticket in one status. The table name is
 * concatenated into the SQL text because JDBC placeholders bind only values, not identifiers.
 */
package de.oblevo.ticketcounter.mysql;

import de.oblevo.ticketcounter.spigot.TC_Main_Spigot;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

/**
 * Static database access for the ticket table; every call prepares a fresh statement on the
 * plugin's connection and closes it again, and SQL errors are printed and turned into the method's fallback value.
 */
public class TicketCounter_MySQL
{
	/**
	 * Resolved once when this class is first initialised, so the plugin must already be loaded
	 * before any method here is called.
	 */
	static TC_Main_Spigot plugin = TC_Main_Spigot.getPlugin(TC_Main_Spigot.class);
	
	/**
	 * True when at least one row has this ID; false both when none does and when the query fails.
	 */
	public static boolean ticketExists(int ID)
	{
		try (PreparedStatement statement = plugin.getConnection().prepareStatement("SELECT * FROM "+plugin.table_data
				+" WHERE ID=?")) {
			statement.setInt(1, ID);
			ResultSet results = statement.executeQuery();
			if(results.next())
			{
				return true;
			}
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Binds the eleven arguments to the placeholders in the listed column order; ID is not among
	 * the columns, so the table supplies it. Player_UUID is stored through toString, so a null one
	 * throws NullPointerException before any SQL runs. Returns true whenever executeUpdate
	 * completes, without checking the affected row count.
	 */
	public static boolean createTicket(String Status, String Reason, String Message, 
			UUID Player_UUID, String Player_Name, String Claimer_UUID, String Claimer_Name, 
			String Time, String Server, String Location, String Finish_Msg)
	{
		try (PreparedStatement insert = plugin.getConnection().prepareStatement("INSERT INTO "+plugin.table_data
				+" (TICKET_STATUS, REASON, MESSAGE, PLAYER_UUID, PLAYER_NAME, CLAIMER_UUID, CLAIMER_NAME, TIME,"
				+ " MCSERVER, LOCATION, FINISH_MSG)"
				+" VALUE (?,?,?,?,?,?,?,?,?,?,?)")) {
			insert.setString(1, Status);
			insert.setString(2, Reason);
			insert.setString(3, Message);
			insert.setString(4, Player_UUID.toString());
			insert.setString(5, Player_Name);
			insert.setString(6, Claimer_UUID);
			insert.setString(7, Claimer_Name);
			insert.setString(8, Time);
			insert.setString(9, Server);
			insert.setString(10, Location);
			insert.setString(11, Finish_Msg);
			insert.executeUpdate();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}	
	
	/**
	 * Finds a ticket's ID from the values it was created with, returning the ID of the first
	 * matching row, or 0 when nothing matches or the query fails. With no ORDER BY, which of
	 * several identical tickets from the same player comes first is up to the database.
	 */
	public static int getTicket_ID_per_Reason_Msg_Player(String Reason, String Msg, UUID Player)
	{
		try (PreparedStatement statement = plugin.getConnection().prepareStatement("SELECT * FROM "+plugin.table_data
				+" WHERE REASON =? AND MESSAGE=? AND PLAYER_UUID=?")) {
			statement.setString(1, Reason);
			statement.setString(2, Msg);
			statement.setString(3, Player.toString());
			ResultSet results = statement.executeQuery();
			if(results.next())
			{
				return results.getInt("ID");
			}
			return 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Each single-column getter from here on selects the row by ID and returns the named column of
	 * the first row, or null when no row has that ID or the query fails, so null alone does not
	 * tell these cases apart. The ResultSet is closed along with its statement when the try block
	 * ends.
	 */
	public static String getTicket_Status(int ID)
	{
		try (PreparedStatement statement = plugin.getConnection().prepareStatement("SELECT * FROM "+plugin.table_data
				+" WHERE ID=?")) {
			statement.setInt(1, ID);
			ResultSet results = statement.executeQuery();
			if(results.next())
			{
				return results.getString("TICKET_STATUS");
			}
			return null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String getTicket_Reason(int ID)
	{
		try (PreparedStatement statement = plugin.getConnection().prepareStatement("SELECT * FROM "+plugin.table_data
				+" WHERE ID=?")) {
			statement.setInt(1, ID);
			ResultSet results = statement.executeQuery();
			if(results.next())
			{
				return results.getString("REASON");
			}
			return null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String getTicket_Message(int ID)
	{
		try (PreparedStatement statement = plugin.getConnection().prepareStatement("SELECT * FROM "+plugin.table_data
				+" WHERE ID=?")) {
			statement.setInt(1, ID);
			ResultSet results = statement.executeQuery();
			if(results.next())
			{
				return results.getString("MESSAGE");
			}
			return null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the UUID in the text form createTicket stored, not as a UUID object.
	 */
	public static String getTicket_Player_UUID(int ID)
	{
		try (PreparedStatement statement = plugin.getConnection().prepareStatement("SELECT * FROM "+plugin.table_data
				+" WHERE ID=?")) {
			statement.setInt(1, ID);
			ResultSet results = statement.executeQuery();
			if(results.next())
			{
				return results.getString("PLAYER_UUID");
			}
			return null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String getTicket_Player_Name(int ID)
	{
		try (PreparedStatement statement = plugin.getConnection().prepareStatement("SELECT * FROM "+plugin.table_data
				+" WHERE ID=?")) {
			statement.setInt(1, ID);
			ResultSet results = statement.executeQuery();
			if(results.next())
			{
				return results.getString("PLAYER_NAME");
			}
			return null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String getTicket_Claimer_UUID(int ID)
	{
		try (PreparedStatement statement = plugin.getConnection().prepareStatement("SELECT * FROM "+plugin.table_data
				+" WHERE ID=?")) {
			statement.setInt(1, ID);
			ResultSet results = statement.executeQuery();
			if(results.next())
			{
				return results.getString("CLAIMER_UUID");
			}
			return null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String getTicket_Claimer_Name(int ID)
	{
		try (PreparedStatement statement = plugin.getConnection().prepareStatement("SELECT * FROM "+plugin.table_data
				+" WHERE ID=?")) {
			statement.setInt(1, ID);
			ResultSet results = statement.executeQuery();
			if(results.next())
			{
				return results.getString("CLAIMER_NAME");
			}
			return null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
				
	public static String getTicket_Time(int ID)
	{
		try (PreparedStatement statement = plugin.getConnection().prepareStatement("SELECT * FROM "+plugin.table_data
				+" WHERE ID=?")) {
			statement.setInt(1, ID);
			ResultSet results = statement.executeQuery();
			if(results.next())
			{
				return results.getString("TIME");
			}
			return null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reads MCSERVER, the column that createTicket and setTicket_Server fill with the server name.
	 */
	public static String getTicket_Server(int ID)
	{
		try (PreparedStatement statement = plugin.getConnection().prepareStatement("SELECT * FROM "+plugin.table_data
				+" WHERE ID=?")) {
			statement.setInt(1, ID);
			ResultSet results = statement.executeQuery();
			if(results.next())
			{
				return results.getString("MCSERVER");
			}
			return null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String getTicket_Location(int ID)
	{
		try (PreparedStatement statement = plugin.getConnection().prepareStatement("SELECT * FROM "+plugin.table_data
				+" WHERE ID=?")) {
			statement.setInt(1, ID);
			ResultSet results = statement.executeQuery();
			if(results.next())
			{
				return results.getString("LOCATION");
			}
			return null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reads FINISH_MSG, the column setTicket_Close_Msg writes.
	 */
	public static String getTicket_FinishMsg(int ID)
	{
		try (PreparedStatement statement = plugin.getConnection().prepareStatement("SELECT * FROM "+plugin.table_data
				+" WHERE ID=?")) {
			statement.setInt(1, ID);
			ResultSet results = statement.executeQuery();
			if(results.next())
			{
				return results.getString("FINISH_MSG");
			}
			return null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Joins the IDs of all rows with this status into one comma-separated string, and i marks the
	 * first row so no leading comma appears; for example IDs 3, 7 and 12 give "3,7,12". No
	 * matching rows give an empty string, while a failed query gives null. With no ORDER BY, the
	 * order of the IDs follows the database.
	 */
	public static String getList_per_Status(String Status)
	{
		try (PreparedStatement statement = plugin.getConnection().prepareStatement("SELECT * FROM "+plugin.table_data
				+" WHERE TICKET_STATUS=?")) {
			statement.setString(1, Status);
			ResultSet results = statement.executeQuery();
			String Compiled_String ="";
			int i = 0;
			while (results.next())
			{
				if(i == 0)
				{
					Compiled_String = String.valueOf(results.getInt("ID"));
				} else
				{
					Compiled_String = Compiled_String +","+results.getInt("ID");
				}
				i++;
			}
			return Compiled_String;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Each setter from here on updates one column of the row with this ID and returns nothing, so
	 * an ID with no row changes nothing and the caller is not told.
	 */
	public static void setTicket_Status(int ID, String Text)
	{
		try (PreparedStatement statement = plugin.getConnection().prepareStatement("UPDATE "+plugin.table_data 
				+" SET TICKET_STATUS=? WHERE ID=?")) {
			statement.setString(1, Text);
			statement.setInt(2, ID);
			statement.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public static void setTicket_Claimer_Name(int ID, String Text)
	{
		try (PreparedStatement statement = plugin.getConnection().prepareStatement("UPDATE "+plugin.table_data 
				+" SET CLAIMER_NAME=? WHERE ID=?")) {
			statement.setString(1, Text);
			statement.setInt(2, ID);
			statement.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes the UUID as text, matching how getTicket_Claimer_UUID returns it.
	 */
	public static void setTicket_Claimer_UUID(int ID, String Text)
	{
		try (PreparedStatement statement = plugin.getConnection().prepareStatement("UPDATE "+plugin.table_data 
				+" SET CLAIMER_UUID=? WHERE ID=?")) {
			statement.setString(1, Text);
			statement.setInt(2, ID);
			statement.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the closing text in FINISH_MSG, the column getTicket_FinishMsg reads.
	 */
	public static void setTicket_Close_Msg(int ID, String Text)
	{
		try (PreparedStatement statement = plugin.getConnection().prepareStatement("UPDATE "+plugin.table_data 
				+" SET FINISH_MSG=? WHERE ID=?")) {
			statement.setString(1, Text);
			statement.setInt(2, ID);
			statement.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public static void setTicket_Server(int ID, String Server)
	{
		try (PreparedStatement statement = plugin.getConnection().prepareStatement("UPDATE "+plugin.table_data 
				+" SET MCSERVER=? WHERE ID=?")) {
			statement.setString(1, Server);
			statement.setInt(2, ID);
			statement.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
