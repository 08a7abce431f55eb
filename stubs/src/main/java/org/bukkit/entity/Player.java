// Stand-in for the Bukkit API: a player.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
	Player getKiller();
}
