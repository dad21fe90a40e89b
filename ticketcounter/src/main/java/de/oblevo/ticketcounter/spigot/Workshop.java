/*
 * setLocation and getLocation turn a location into text and back, while getLocationString keeps
 * only the first four fields for reading.
 */
package de.oblevo.ticketcounter.spigot;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * Turns a location into the text that a ticket stores, as "world;x;y;z;yaw;pitch", and back.
 */
public class Workshop
{
	public static String setLocation(Location loc)
	{
		return loc.getWorld().getName()+";"+loc.getX()+";"+loc.getY()+";"+loc.getZ()+";"+loc.getYaw()+";"+loc.getPitch();
	}
	
	public static Location getLocation(String s)
	{
		String[] l = s.split(";");
		return new Location(Bukkit.getWorld(l[0]), Double.parseDouble(l[1]), Double.parseDouble(l[2]), Double.parseDouble(l[3]),
				Float.parseFloat(l[4]), Float.parseFloat(l[5]));
	}
	
	public static String getLocationString(String s)
	{
		String[] l = s.split(";");
		// For "world;0.0;64.0;0.0;0.0;0.0" this gives "world X: 0.0 Y: 64.0 Z: 0.0", dropping yaw
		// and pitch.
		return l[0]+" X: "+l[1]+" Y: "+l[2]+" Z: "+l[3];
	}
}
