package de.oblevo.ticketcounter.spigot;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.UUID;
import java.util.stream.Collectors;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Server side of the plugin: loads the config, language and ticket files from the data folder,
 * connects to MySQL when "TC.mysql.status" is "on", and registers the command, the join listener
 * and, when "TC.bungee" is "yes", the "TicketCounter" plugin channel.
 */
public class TC_Main_Spigot extends JavaPlugin
{
	private static TC_Main_Spigot plugin;
	public Permission permission;
	public String table_data;
	private Connection connection;
	private YamlConfiguration cfg;
	private YamlConfiguration lg;
	private YamlConfiguration tco;
	
	@Override
	public void onEnable()
	{
		// Must come before registerEvents, because the listener's constructor calls
		// getPlugin().cfg().
		plugin = this;
		cfg = load("config.yml");
		lg = load("language.yml");
		// Not copied from the jar like the other two files; saveTicketCounter writes it.
		tco = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "tickets.yml"));
		if(cfg.getString("TC.mysql.status").equals("on"))
		{
			connect();
		}
		// Null when no Vault permission provider is registered.
		permission = getServer().getServicesManager().load(Permission.class);
		getCommand("ticketcounter").setExecutor(new CMD_TicketCounter());
		getServer().getPluginManager().registerEvents(new EVENT_PlayerJoinListener(), this);
		if(cfg.getString("TC.bungee").equals("yes"))
		{
			getServer().getMessenger().registerOutgoingPluginChannel(this, "TicketCounter");
			getServer().getMessenger().registerIncomingPluginChannel(this, "TicketCounter", new TC_PluginMessage());
		}
	}
	
	/**
	 * Writes the file shipped in the jar into the data folder on first start, then reads it.
	 */
	private YamlConfiguration load(String name)
	{
		// With replace false, a file that already exists is kept as edited.
		saveResource(name, false);
		return YamlConfiguration.loadConfiguration(new File(getDataFolder(), name));
	}
	
	/**
	 * Opens the connection from the "TC.mysql" keys and creates the ticket table if it is missing.
	 */
	private void connect()
	{
		String key = "TC.mysql.";
		table_data = cfg.getString(key+"table");
		try
		{
			connection = DriverManager.getConnection("jdbc:mysql://"+cfg.getString(key+"host")+":"+cfg.getString(key+"port")
					+"/"+cfg.getString(key+"database"), cfg.getString(key+"user"), cfg.getString(key+"password"));
			// PLAYER_UUID and CLAIMER_UUID hold 36 characters, the length of a hyphenated UUID
			// string.
			connection.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS "+table_data
					+" (ID INT AUTO_INCREMENT PRIMARY KEY, TICKET_STATUS VARCHAR(16), REASON VARCHAR(255), MESSAGE TEXT,"
					+" PLAYER_UUID VARCHAR(36), PLAYER_NAME VARCHAR(64), CLAIMER_UUID VARCHAR(36), CLAIMER_NAME VARCHAR(64),"
					+" TIME VARCHAR(19), MCSERVER VARCHAR(64), LOCATION VARCHAR(255), FINISH_MSG TEXT)");
		}
		catch(SQLException e)
		{
			// On failure the connection stays null, and getConnection returns null.
			e.printStackTrace();
		}
	}
	
	public static TC_Main_Spigot getPlugin()
	{
		return plugin;
	}
	
	public YamlConfiguration cfg()
	{
		return cfg;
	}
	
	public YamlConfiguration lg()
	{
		return lg;
	}
	
	public YamlConfiguration tco()
	{
		return tco;
	}
	
	public void saveTicketCounter()
	{
		try
		{
			tco.save(new File(getDataFolder(), "tickets.yml"));
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public Connection getConnection()
	{
		return connection;
	}
	
	/**
	 * The wrappers below only fix which fields are sent, and in what order, for each message kind.
	 */
	public void sendBungeeServerMessage_OPEN(Player p, String category, int ID)
	{
		sendBungeeServerMessage(p, category, ID);
	}
	
	public void sendBungeeServerMessage_SERVER(Player p, String category, String ID)
	{
		sendBungeeServerMessage(p, category, ID);
	}
	
	public void sendBungeeServerMessage_TP(Player p, String category, UUID Player_UUID, String Server, String Location)
	{
		sendBungeeServerMessage(p, category, Player_UUID, Server, Location);
	}
	
	public void sendBungeeServerMessage_CLAIM(Player p, String category, int ID, String Claimer_Name)
	{
		sendBungeeServerMessage(p, category, ID, Claimer_Name);
	}
	
	public void sendBungeeServerMessage_DECLAIM(Player p, String category, int ID, String Claimer_Name)
	{
		sendBungeeServerMessage(p, category, ID, Claimer_Name);
	}
	
	public void sendBungeeServerMessage_CLOSE(Player p, String category, String ID, String Player_UUID, String Claimer_Name,
			String Msg)
	{
		sendBungeeServerMessage(p, category, ID, Player_UUID, Claimer_Name, Msg);
	}
	
	/**
	 * Sends the fields, joined by µ, as one UTF string through the player's connection to the proxy.
	 */
	private void sendBungeeServerMessage(Player p, Object... fields)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try
		{
			// Nulls become "null". Fields ("x", 5, "name") give "xµ5µname". writeUTF throws before
			// writing anything if the encoded text exceeds 65535 bytes, so an empty payload is
			// then sent.
			new DataOutputStream(stream).writeUTF(Arrays.stream(fields).map(String::valueOf).collect(Collectors.joining("µ")));
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		// The message is carried over this player's connection, so it needs a player who is
		// online.
		p.sendPluginMessage(this, "TicketCounter", stream.toByteArray());
	}
}
