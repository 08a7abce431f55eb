// Stand-in for the Bukkit API: a player logs in.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerLoginEvent {
	private final Player player;

	public PlayerLoginEvent(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}
}
