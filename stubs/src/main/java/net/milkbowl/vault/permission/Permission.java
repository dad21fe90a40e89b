// Stand-in for Vault's permission service (stubs/), as Vault with a permissions plugin serves it:
// the change applies to the player at once. The world is ignored, as a null world means global.
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

public class Permission
{
	public boolean playerAdd(String world, Player player, String permission)
	{
		return player.permissions.add(permission);
	}

	public boolean playerRemove(String world, Player player, String permission)
	{
		return player.permissions.remove(permission);
	}
}
