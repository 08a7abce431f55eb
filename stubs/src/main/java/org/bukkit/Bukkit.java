// Stand-in for the Bukkit API: static access to the running server.
package org.bukkit;

public final class Bukkit {
	private static Server server;

	private Bukkit() {
	}

	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static int broadcastMessage(String message) {
		return server.broadcastMessage(message);
	}
}
