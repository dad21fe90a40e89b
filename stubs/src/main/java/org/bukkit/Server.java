// Stand-in for the Minecraft server (stubs/): the host's part that the plugin needs and no more.
// Its console loads a plugin jar as a server does, then reads lines from standard input:
//   join NAME [PERMISSION ...]   the player joins with those permissions
//   quit NAME                    the player leaves
//   NAME /COMMAND [ARGS ...]     the player types a command
// When the plugin's config.yml says TC.bungee: 'yes', the server sits behind the stand-in proxy.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.StandInProxy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.Command;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.yaml.snakeyaml.Yaml;

public class Server
{
	final Map<String, Player> players = new LinkedHashMap<>();
	/** Every player who has joined, by id, as a server keeps its players' data. */
	final Map<UUID, Player> seen = new HashMap<>();
	final World world = new World("world");
	private final File root;
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, Command> commands = new HashMap<>();
	private final ServicesManager servicesManager = new ServicesManager();
	private final PluginManager pluginManager = new PluginManager();
	private final Messenger messenger = new Messenger();
	/** The proxy this server sits behind, if any: it gets the plugin messages that players send. */
	public PluginMessageListener proxy;

	/** A server whose plugins keep their data under root/plugins; Vault's permission service is on it. */
	public Server(File root)
	{
		this.root = root;
		Bukkit.server = this;
		servicesManager.register(Permission.class, new Permission());
	}

	/** Loads the plugin in this jar as its plugin.yml names it, and enables it. */
	public JavaPlugin load(File jar) throws Exception
	{
		URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
		Map<String, Object> description;
		try(InputStream in = loader.findResource("plugin.yml").openStream())
		{
			description = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
		plugin.init(this, new File(root, "plugins/" + description.get("name")));
		for(Object name : ((Map<?, ?>) description.get("commands")).keySet())
		{
			// A command has no executor until one is set, and execute then throws; Bukkit falls
			// back to the plugin.
			commands.put((String) name, new Command());
		}
		plugins.add(plugin);
		plugin.onEnable();
		return plugin;
	}

	public Player join(String name, String... permissions) throws ReflectiveOperationException
	{
		Player player = new Player(this, name, new Location(world, 10 * players.size(), 64, 0, 0, 0), permissions);
		players.put(name, player);
		seen.put(player.getUniqueId(), player);
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	public void quit(String name)
	{
		// No PlayerQuitEvent is called here, whereas a Bukkit server fires one when a player
		// leaves.
		players.remove(name);
	}

	/** Runs a command line that an online player types. */
	public boolean command(String name, String line)
	{
		String[] words = line.replaceFirst("^/", "").split(" +");
		Command command = commands.get(words[0]);
		if(command == null)
		{
			players.get(name).sendMessage("Unknown command.");
			return false;
		}
		// A false result prints nothing more, while Bukkit then sends the command's usage from
		// plugin.yml.
		return command.execute(players.get(name), words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	public Collection<Player> getOnlinePlayers()
	{
		return players.values();
	}

	public List<JavaPlugin> getPlugins()
	{
		return plugins;
	}

	public Command getCommand(String name)
	{
		return commands.get(name);
	}

	public ServicesManager getServicesManager()
	{
		return servicesManager;
	}

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	public Messenger getMessenger()
	{
		return messenger;
	}

	/** The console: java org.bukkit.Server PLUGIN.jar, run in the server's folder. */
	public static void main(String[] args) throws Exception
	{
		Server server = new Server(new File("."));
		JavaPlugin plugin = server.load(new File(args[0]));
		if("yes".equals(YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml")).getString("TC.bungee")))
		{
			new StandInProxy(server, new File(args[0]), new File("proxy/plugins"));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for(String line = in.readLine(); line != null; line = in.readLine())
		{
			String[] words = line.trim().split(" +", 2);
			try
			{
				if(words[0].equals("join"))
				{
					String[] join = words[1].split(" +");
					server.join(join[0], Arrays.copyOfRange(join, 1, join.length));
				}
				else if(words[0].equals("quit"))
				{
					server.quit(words[1]);
				}
				else if(words.length == 2 && server.players.containsKey(words[0]))
				{
					server.command(words[0], words[1]);
				}
				else
				{
					System.out.println("Type: join NAME [PERMISSION ...] | quit NAME | NAME /COMMAND [ARGS ...]");
				}
			}
			catch(Exception e)
			{
				System.out.println("An internal error occurred: " + e);
			}
		}
	}
}
