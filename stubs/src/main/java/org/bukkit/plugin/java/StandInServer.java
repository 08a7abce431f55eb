// Stand-in for a Bukkit server, not a real one: loads the plug-ins in plugins/ and plays console lines
// (login NAME, kill KILLER VICTIM, cmd NAME|CONSOLE COMMAND ARGS..., stop) read from standard input.
package org.bukkit.plugin.java;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager {
	private final File folder;
	private final PrintStream out;
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final List<Object[]> handlers = new ArrayList<>();
	private final Map<String, StandInPlayer> players = new HashMap<>();
	private final Set<Player> online = new LinkedHashSet<>();
	private final CommandSender console = new StandInSender("CONSOLE");

	public StandInServer(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		StandInServer server = new StandInServer(new File("."), System.out);
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.load(jar);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && server.run(line)) {
		}
		if (line == null) {
			server.run("stop");
		}
	}

	/** Loads a plug-in jar or classes folder by its plugin.yml and enables it. */
	@SuppressWarnings("unchecked")
	public Plugin load(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
		Map<String, Object> yml;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			yml = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
		plugin.server = this;
		plugin.dataFolder = new File(folder, "plugins/" + yml.get("name"));
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) yml.getOrDefault("commands", new HashMap<>());
		for (Map.Entry<String, Map<String, Object>> entry : declared.entrySet()) {
			PluginCommand command = new PluginCommand(entry.getKey(), String.valueOf(entry.getValue().get("usage")), plugin);
			plugin.commands.put(entry.getKey(), command);
			commands.put(entry.getKey(), command);
		}
		plugins.add(plugin);
		plugin.setEnabled(true);
		return plugin;
	}

	/** Plays one console line; false once the server stops. */
	public boolean run(String line) {
		String[] words = line.trim().split("\\s+");
		switch (words[0]) {
		case "login":
			online.add(player(words[1]));
			call(new PlayerLoginEvent(player(words[1])));
			break;
		case "kill":
			player(words[2]).killer = player(words[1]);
			call(new PlayerDeathEvent(player(words[2])));
			break;
		case "cmd":
			CommandSender sender = words[1].equals("CONSOLE") ? console : player(words[1]);
			PluginCommand command = commands.get(words[2].toLowerCase());
			try {
				if (command == null || !command.execute(sender, words[2], Arrays.copyOfRange(words, 3, words.length))) {
					sender.sendMessage("Unknown command.");
				}
			} catch (RuntimeException e) {
				sender.sendMessage("An internal error occurred while attempting to perform this command");
				e.printStackTrace();
			}
			break;
		case "stop":
			for (JavaPlugin plugin : plugins) {
				plugin.setEnabled(false);
			}
			return false;
		default:
			out.println("Unknown console line: " + line);
		}
		return true;
	}

	private StandInPlayer player(String name) {
		return players.computeIfAbsent(name, StandInPlayer::new);
	}

	private void call(Object event) {
		for (Object[] handler : handlers) {
			Method method = (Method) handler[1];
			if (((Plugin) handler[2]).isEnabled() && method.getParameterTypes()[0].isInstance(event)) {
				try {
					method.invoke(handler[0], event);
				} catch (ReflectiveOperationException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			// Only public methods are found here, and a disabled plug-in may register; Bukkit also
			// takes non-public handlers and throws IllegalPluginAccessException for a disabled
			// plug-in.
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				handlers.add(new Object[] {listener, method, plugin});
			}
		}
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public int broadcastMessage(String message) {
		// Only logged-in players receive it here; Bukkit's broadcast also reaches the console.
		for (Player player : online) {
			player.sendMessage(message);
		}
		return online.size();
	}

	private class StandInSender implements CommandSender {
		private final String name;

		StandInSender(String name) {
			this.name = name;
		}

		public void sendMessage(String message) {
			out.println("[to " + name + "] " + message);
		}

		public String getName() {
			return name;
		}
	}

	private class StandInPlayer extends StandInSender implements Player {
		private Player killer;

		StandInPlayer(String name) {
			super(name);
		}

		public Player getKiller() {
			return killer;
		}
	}
}
