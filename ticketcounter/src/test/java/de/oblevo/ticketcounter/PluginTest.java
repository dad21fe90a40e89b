package de.oblevo.ticketcounter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a fresh folder with the built plugin jar, as a server loads it,
 * with a ticket owner and a staff member online.
 */
abstract class PluginTest
{
	/**
	 * The plugin.jar system property must be set for any test to load the plugin.
	 */
	static final File JAR = new File(System.getProperty("plugin.jar"));
	static final String[] STAFF = {"tc.showmsg", "tc.list", "tc.info", "tc.tp", "tc.claim", "tc.declaim", "tc.close",
			"tc.show", "tc.help"};
	@TempDir
	Path root;
	Server server;
	Player owner;
	Player staff;
	Connection db;

	/** Writes the shipped config.yml with texts replaced (from, to, ...), before the start. */
	void config(String... fromTo) throws Exception
	{
		Path folder = Files.createDirectories(root.resolve("plugins/TicketCounter"));
		try(JarFile jar = new JarFile(JAR))
		{
			// Decoded with the platform default charset.
			String text = new String(jar.getInputStream(jar.getEntry("config.yml")).readAllBytes());
			for(int i = 0; i < fromTo.length; i += 2)
			{
				text = text.replace(fromTo[i], fromTo[i + 1]);
			}
			Files.writeString(folder.resolve("config.yml"), text);
		}
	}

	/** Connects to the database that the shipped config.yml names, and drops the ticket table. */
	void emptyDatabase() throws Exception
	{
		// These credentials and the database name are the ones the shipped config.yml names.
		db = DriverManager.getConnection("jdbc:mysql://localhost:3306/ticketcounter", "ticketcounter", "ticketcounter");
		db.createStatement().executeUpdate("DROP TABLE IF EXISTS tickets");
	}

	/**
	 * column is inserted as raw SQL, so expressions such as CONCAT_WS work. The row must exist.
	 */
	String column(int id, String column) throws Exception
	{
		ResultSet row = db.createStatement().executeQuery("SELECT " + column + " FROM tickets WHERE ID=" + id);
		row.next();
		return row.getString(1);
	}

	@AfterEach
	void closeDatabase() throws Exception
	{
		if(db != null)
		{
			db.close();
		}
	}

	void start() throws Exception
	{
		server = new Server(root.toFile());
		server.load(JAR);
		owner = server.join("Alex", "tc.open", "tc.finish");
		staff = server.join("Sam", STAFF);
	}

	/** Runs /ticketcounter with these arguments and gives what the player got, without colours. */
	List<String> run(Player p, String args)
	{
		// Every inbox is cleared first, so got returns only what this command produced.
		server.getOnlinePlayers().forEach(all -> all.messages.clear());
		server.command(p.getName(), "/ticketcounter " + args);
		return got(p);
	}

	static List<String> got(Player p)
	{
		// Drops each section sign with the code after it, for example "§aHi" becomes "Hi".
		return p.messages.stream().map(m -> m.replaceAll("\u00a7.", "")).collect(Collectors.toList());
	}
}
