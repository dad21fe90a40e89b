// Stand-in for the BungeeCord proxy (stubs/): the host's part and no more. It has one backend
// server, "lobby", the stand-in Minecraft server, whose online players are its players; it loads
// the proxy plugin of a jar through bungeecord-api's own PluginManager. A player's plugin message
// reaches the proxy's listeners as a PluginMessageEvent from the lobby's connection, and
// ServerInfo.sendData hands data to the listener registered for that channel on the server.
// Mockito stands in for the API's interfaces and the abstract ProxyServer.
package net.md_5.bungee;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.reset;
import static org.mockito.Mockito.when;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.PluginManager;

import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class StandInProxy implements PluginMessageListener
{
	/** The API takes one proxy instance for the whole process; each stand-in proxy stubs it anew. */
	private static final ProxyServer proxy = mock(ProxyServer.class);
	static
	{
		ProxyServer.setInstance(proxy);
	}
	private final org.bukkit.Server backend;
	public final ServerInfo lobby = mock(ServerInfo.class);
	public final Server connection = mock(Server.class);
	public final Map<String, ServerInfo> servers = new HashMap<>(Map.of("lobby", lobby));
	public final PluginManager pluginManager;
	private final Map<Player, ProxiedPlayer> proxied = new HashMap<>();

	/** Starts the proxy in front of the backend, with the proxy plugin of the jar in pluginsFolder. */
	public StandInProxy(org.bukkit.Server backend, File jar, File pluginsFolder) throws Exception
	{
		this.backend = backend;
		reset(proxy);
		when(proxy.getLogger()).thenReturn(Logger.getLogger("Proxy"));
		when(proxy.getServers()).thenReturn(servers);
		when(proxy.getServerInfo(anyString())).thenAnswer(call -> servers.get(call.getArgument(0)));
		when(proxy.getPlayer(any(UUID.class))).thenAnswer(call -> players().stream()
				.filter(p -> p.getUniqueId().equals(call.getArgument(0))).findFirst().orElse(null));
		when(lobby.getName()).thenReturn("lobby");
		when(lobby.getPlayers()).thenAnswer(call -> players());
		doAnswer(call -> deliver(call.getArgument(0), call.getArgument(1))).when(lobby).sendData(anyString(), any(byte[].class));
		when(connection.getInfo()).thenReturn(lobby);
		pluginManager = new PluginManager(proxy);
		when(proxy.getPluginManager()).thenReturn(pluginManager);
		pluginsFolder.mkdirs();
		Files.copy(jar.toPath(), new File(pluginsFolder, jar.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		pluginManager.detectPlugins(pluginsFolder);
		pluginManager.loadPlugins();
		pluginManager.enablePlugins();
		backend.proxy = this;
	}

	private List<ProxiedPlayer> players()
	{
		return backend.getOnlinePlayers().stream().map(this::proxied).collect(Collectors.toList());
	}

	public ProxiedPlayer proxied(Player player)
	{
		return proxied.computeIfAbsent(player, p ->
		{
			// connect does nothing on this mock, so the player stays on the lobby, unlike
			// BungeeCord, which switches the player's server.
			ProxiedPlayer proxiedPlayer = mock(ProxiedPlayer.class);
			when(proxiedPlayer.getUniqueId()).thenReturn(p.getUniqueId());
			when(proxiedPlayer.getServer()).thenReturn(connection);
			return proxiedPlayer;
		});
	}

	/** A message from the lobby, sent over this player's connection. */
	@Override
	public void onPluginMessageReceived(String channel, Player player, byte[] message)
	{
		pluginManager.callEvent(new PluginMessageEvent(connection, proxied(player), channel, message));
	}

	private Object deliver(String channel, byte[] data)
	{
		backend.getMessenger().dispatchIncomingMessage(backend.getOnlinePlayers().iterator().next(), channel, data);
		return null;
	}
}
