// Stand-in for the Bukkit API (stubs/): only the members the plugin calls.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor
{
	/** Turns the alternate code character before a colour or format code into the section sign. */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate)
	{
		// Unlike Bukkit, the code letter keeps its case.
		return textToTranslate.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + "(?=[0-9a-fk-orA-FK-OR])", "\u00a7");
	}
}
