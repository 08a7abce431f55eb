// Stand-in for the Bukkit API: a command that a plug-in declares in its plugin.yml.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
	private final String usage;
	private final Plugin owner;
	private CommandExecutor executor;

	public PluginCommand(String name, String usage, Plugin owner) {
		super(name);
		this.usage = usage;
		this.owner = owner;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	/** Runs the command; false where its plug-in is disabled, so that nothing ran. */
	public boolean execute(CommandSender sender, String label, String[] args) {
		// A disabled owner gives false here; Bukkit throws CommandException instead.
		if (!owner.isEnabled()) {
			return false;
		}
		if (!executor.onCommand(sender, this, label, args)) {
			sender.sendMessage(usage);
		}
		return true;
	}
}
