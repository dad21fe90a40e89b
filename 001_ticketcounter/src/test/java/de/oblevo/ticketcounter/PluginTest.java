package de.oblevo.ticketcounter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a fresh folder with the built plugin jar, as a server loads it,
 * with a ticket owner and a staff member online.
 */
abstract class PluginTest
{
	static final File JAR = new File(System.getProperty("plugin.jar"));
	static final String[] STAFF = {"tc.showmsg", "tc.list", "tc.info", "tc.tp", "tc.claim", "tc.declaim", "tc.close",
			"tc.show", "tc.help"};
	@TempDir
	Path root;
	Server server;
	Player owner;
	Player staff;

	/** Writes the shipped config.yml with one text replaced, before the start. */
	void config(String from, String to) throws Exception
	{
		Path folder = Files.createDirectories(root.resolve("plugins/TicketCounter"));
		try(JarFile jar = new JarFile(JAR))
		{
			String text = new String(jar.getInputStream(jar.getEntry("config.yml")).readAllBytes());
			Files.writeString(folder.resolve("config.yml"), text.replace(from, to));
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
		server.getOnlinePlayers().forEach(all -> all.messages.clear());
		server.command(p.getName(), "/ticketcounter " + args);
		return got(p);
	}

	static List<String> got(Player p)
	{
		return p.messages.stream().map(m -> m.replaceAll("\u00a7.", "")).collect(Collectors.toList());
	}
}
