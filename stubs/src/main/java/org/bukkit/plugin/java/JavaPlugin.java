// Stand-in for the Bukkit API (stubs/): only the members the plugin calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;

public abstract class JavaPlugin
{
	private Server server;
	private File dataFolder;

	/** Called by the server that loads the plugin, before onEnable. */
	public void init(Server server, File dataFolder)
	{
		this.server = server;
		this.dataFolder = dataFolder;
	}

	public void onEnable()
	{
	}

	public Server getServer()
	{
		return server;
	}

	public File getDataFolder()
	{
		return dataFolder;
	}

	public Command getCommand(String name)
	{
		return server.getCommand(name);
	}

	/** Writes the resource of that name from the plugin jar into the data folder. */
	public void saveResource(String name, boolean replace)
	{
		File file = new File(dataFolder, name);
		if(file.exists() && !replace)
		{
			return;
		}
		file.getParentFile().mkdirs();
		try(InputStream in = getClass().getClassLoader().getResourceAsStream(name))
		{
			// With replace set and the file present this throws, while Bukkit overwrites it.
			Files.copy(in, file.toPath());
		}
		catch(IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/** The loaded instance of that plugin class. */
	public static <T extends JavaPlugin> T getPlugin(Class<T> clazz)
	{
		return Bukkit.getServer().getPlugins().stream().filter(clazz::isInstance).map(clazz::cast).findFirst().orElse(null);
	}
}
