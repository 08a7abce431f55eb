// Stand-in for the Bukkit API: the base of a plug-in's main class; StandInServer gives it its server, data folder and commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	Server server;
	File dataFolder;
	final Map<String, PluginCommand> commands = new HashMap<>();
	private boolean enabled;

	public Server getServer() {
		return server;
	}

	public PluginCommand getCommand(String name) {
		// Looks the name up exactly as declared; Bukkit lower-cases it first and also tries the
		// form prefixed with the plug-in's name.
		return commands.get(name);
	}

	public File getDataFolder() {
		return dataFolder;
	}

	/** Copies the plug-in's own config.yml into its data folder unless one is there. */
	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		if (!file.exists()) {
			dataFolder.mkdirs();
			try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
				Files.copy(in, file.toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	protected final void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}
}
