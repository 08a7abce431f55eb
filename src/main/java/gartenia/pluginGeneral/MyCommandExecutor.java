/*
 * Handles the mogeloc command and its four subcommands: msg broadcasts text, setelo writes an elo
 * for one user or for every row, who prints one user's elo, and rank lists the rows with the
 * highest elo. Each database branch prepares statements on the plugin's shared mysqlUtilities,
 * reads or writes the players table and closes its statement afterwards. A matched subcommand with
 * the right argument count returns true; anything else falls through to false, which makes Bukkit
 * show the command's usage text.
 */
package gartenia.pluginGeneral;

import com.mysql.jdbc.PreparedStatement;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * 
 * Commands:
 * 		/mogeloc rank
 * 			-> Show top of the server.
 * 		/mogeloc who <username>
 * 			-> Show elo of the specified player.
 * 		/mogeloc setelo <username> <value>
 * 			-> Change Elo of the specified player.
 * 			if username has *, then it change the elo of all players.
 * 		/mogeloc msg <message>
 * 			-> Broadcast an annuncement to the server players.
 */
public class MyCommandExecutor implements CommandExecutor {
	private MogUtilities plugin;
	
	public MyCommandExecutor(MogUtilities plugin) {
		this.plugin = plugin;
	}
	
   public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
       if (command.getName().equalsIgnoreCase("mogeloc")) {
       	if(args.length > 0) {
       		// Subcommand names match case-insensitively. Words after msg are joined with single
       		// spaces, so /mogeloc msg hi all broadcasts the aqua prefix followed by " hi all".
       		if(args[0].equalsIgnoreCase("msg") && args.length > 1) { 
       			String finalMessage = ChatColor.AQUA + "[ANNUNCEMENT]";
       			for(int i = 1; i < args.length; i++) {
       				finalMessage += " " + args[i];
       			}
       			Bukkit.broadcastMessage(finalMessage);
       			return true;
       		}
       		else if(args[0].equalsIgnoreCase("setelo") && args.length == 3) {
       			// setelo * <value>
       			if(args[1].equals("*")) {
       				PreparedStatement prep = this.plugin.getMySQL().prepare("UPDATE players SET elo = ?");
       				try {
       					prep.setInt(1, Integer.parseInt(args[2]));
       				} catch (NumberFormatException e) {
       					e.printStackTrace();
       				} catch (SQLException e) {
       					e.printStackTrace();
       				}
       				// execute returns false on success.
       				if(!this.plugin.getMySQL().execute(prep)) {
       					sender.sendMessage("MogEloCalculator>> All users have now " + args[2] + " of elo.");
       				} else {
       					sender.sendMessage("MogEloCalculator>> Can't update users.");
       				}
       				this.plugin.getMySQL().close(prep);
       				return true;
       			}
       			// setelo <username> <value>
       			else {
       				// The username is looked up first, so an unknown name gets its own message and
       				// the UPDATE runs only when a row exists.
       				PreparedStatement prep = this.plugin.getMySQL().prepare("SELECT * FROM players WHERE username = ?");
       				ResultSet result;
					try {
						prep.setString(1, args[1]);
						result = this.plugin.getMySQL().getData(prep);
	       				if(result.next()) {
	       					// The SELECT is closed before prep is reassigned, and the finally
	       					// block then closes the UPDATE statement.
	       					prep.close();
	       					prep = this.plugin.getMySQL().prepare("UPDATE players SET elo = ? WHERE username = ?");
	       					prep.setInt(1, Integer.parseInt(args[2]));
	       					prep.setString(2, args[1]);
	       					if(!this.plugin.getMySQL().execute(prep)) {
	       						sender.sendMessage("MogEloCalculator>> The user '" + args[1] + "' have now " + args[2] + " Elo.");
	       					} else {
	       						sender.sendMessage("MogEloCalculator>> a mysql error occurred.");
	       					}
	       				} else {
	       					sender.sendMessage("MogEloCalculator>> The user is not registered in the database!");
	       				}
					} catch (SQLException e) {
						e.printStackTrace();
					} finally {
						this.plugin.getMySQL().close(prep);
					}
       				return true;
       			}
       		}
       		// who <username>
       		else if(args[0].equalsIgnoreCase("who") && args.length == 2) {
    			PreparedStatement prep = this.plugin.getMySQL().prepare("SELECT * FROM players WHERE username = ?");
   				ResultSet result;
				try {
					prep.setString(1, args[1]);
					result = this.plugin.getMySQL().getData(prep);
       				if(result.next()) {
       					// The elo column is read as text and printed as stored.
       					sender.sendMessage("MogEloCalculator>> Actual Elo of " + args[1] + ": " + result.getString("elo"));
       				} else {
       					sender.sendMessage("MogEloCalculator>> The user is not registered in the database!");
       				}
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					this.plugin.getMySQL().close(prep);
				}
   				return true;
       		}
       		// rank
       		else if(args[0].equalsIgnoreCase("rank")  && args.length == 1) {
       			// LIMIT 0,9 returns at most nine rows, so i stays below 10 and the terminator
       			// written after the loop always falls inside the array.
       			PreparedStatement prep = this.plugin.getMySQL().prepare("SELECT * FROM players ORDER BY elo DESC LIMIT 0,9");
       			ResultSet result;
   					result = this.plugin.getMySQL().getData(prep);
					try {
						int i = 0;
						// All ten inner arrays are allocated here, so a null slot can come only
						// from the terminator set after the loop.
						String[][] players = new String[10][2];
						while(result.next() && i < 10) {
							players[i][0] = result.getString("username");
							players[i][1] = result.getString("elo");
							i++;
						}
						// Marks the end of the filled rows: with three rows, slot 3 becomes null
						// and the loop below prints #1 to #3.
						players[i] = null;
						// i is zero only when the query returned no rows.
						if(i == 0) {
	       					sender.sendMessage("No users registered actually.");
	       				} else {
	       					sender.sendMessage("Rank:");
	       					for(i = 0; i < players.length && players[i] != null; i++) {
	       						sender.sendMessage("#" + (i+1) + " " + players[i][0] + " Elo: " + players[i][1]);
	       					}
	       				}
					} catch (SQLException e) {
						e.printStackTrace();
					} finally {
						this.plugin.getMySQL().close(prep);
					}
       				return true;
       		}
       	}
       }
       return false;
   }
}
