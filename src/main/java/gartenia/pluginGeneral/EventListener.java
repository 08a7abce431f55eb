/*
 * Keeps the players table in step with server events: on login it inserts an unknown username with
 * an elo of 1000, and on a death caused by another player it reads both players' elo, passes them
 * to ranking.getNewRankings and writes the two results back. All database work goes through the
 * plugin's shared mysqlUtilities, whose execute returns false on success and true on failure, so
 * the negated checks below are the success paths.
 */
package gartenia.pluginGeneral;

import com.mysql.jdbc.PreparedStatement;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerLoginEvent;

/**
 * 
 * @see listen Death events and update the elo of users.
 * 
 */
public class EventListener implements Listener {
	private MogUtilities plugin;
	
	public EventListener(MogUtilities plugin) {
		this.plugin = plugin;
	}

	@EventHandler
	/**
	 * @category Listen the Death event of server and update Elo of the killer and the killed.
	 */
	public void onPlayerDeath(PlayerDeathEvent e) {
		// Only deaths with a player killer are handled; a death with no killer skips the whole
		// method.
		if(e.getEntity() instanceof Player && (e.getEntity().getKiller() instanceof Player)) {
			String killed = e.getEntity().getName();
			String killer = e.getEntity().getKiller().getName();
			int final_elo[] = new int[2];
			
			// Two statements are prepared so that the killer's row and the killed player's row can
			// each be read with their own result set; getData returns null if a query throws.
			PreparedStatement prep = this.plugin.getMySQL().prepare("SELECT * FROM players WHERE username = ?");
			PreparedStatement prep2 = this.plugin.getMySQL().prepare("SELECT * FROM players WHERE username = ?");
			ResultSet result, result2;
			try {
				prep.setString(1, killer);
				result = this.plugin.getMySQL().getData(prep);
				prep2.setString(1, killed);
				result2 = this.plugin.getMySQL().getData(prep2);
				// Both usernames must already have a row; if either lookup finds nothing, no elo
				// is changed.
				if(result.next() && result2.next()) {
					int elo1 = result.getInt("elo");
					int elo2 = result2.getInt("elo");
					// Index 0 of the returned array is stored for the killer and index 1 for the
					// killed player below.
					final_elo = ranking.getNewRankings(elo1, elo2, true);
					/*
					 * Now look if we can update the rankings in MySQL database.
					 */
					prep.close();
					// The first SELECT is closed and prep is reassigned to one UPDATE statement,
					// which is reused for both players by rebinding its two parameters; the
					// finally block closes whichever statement prep holds at that point, together
					// with prep2.
					prep = this.plugin.getMySQL().prepare("UPDATE players SET elo = ? WHERE username = ?");
					prep.setInt(1, final_elo[0]);
					prep.setString(2, killer);
					// The killed player is updated only after the killer's update succeeds, and
					// both players are messaged only when both writes succeed, so a failed second
					// write leaves only the killer's new elo stored.
					if(!this.plugin.getMySQL().execute(prep)) {
						prep.setInt(1, final_elo[1]);
						prep.setString(2, killed);
						if(!this.plugin.getMySQL().execute(prep)) {
							System.out.println("[MogUtilities] User '" + killer + "' and '" + killed + "' Updated!");
							e.getEntity().sendMessage(ChatColor.AQUA + "You'r elo is now: " + final_elo[1]);
							e.getEntity().getKiller().sendMessage(ChatColor.AQUA + "You'r elo is now: " + final_elo[0]);
						} else {
							System.out.println("[MogUtilities] Can't update '" + killed + "' Who have been killed by " + killer);
						}
					} else {
						System.out.println("[MogUtilities] Can't update '" + killer + "' Who killed " + killed);
					}
				} else {
					System.out.println("[MogUtilities] Can't update the Elo: User " + killed + " or " + killer + " didn't exist!");
				}
				result.close();
				result2.close();
			} catch (SQLException exception) {
				exception.printStackTrace();
			} finally {
				this.plugin.getMySQL().close(prep, prep2);
			}
		}
	}
	
	@EventHandler
	public void normalLogin(PlayerLoginEvent event) {
		Player player = event.getPlayer();
		// Runs on every login, but a row is inserted only when the username is absent, so repeated
		// logins keep an existing elo.
		PreparedStatement prep = this.plugin.getMySQL().prepare("SELECT * FROM players WHERE username = ?");
		ResultSet result;
		try {
			prep.setString(1, player.getName());
			result = this.plugin.getMySQL().getData(prep);
			if (!result.next()) {
				prep.close();
				prep = this.plugin.getMySQL().prepare("INSERT INTO players(username, elo) VALUES(?, 1000)");
				prep.setString(1, player.getName());
				// Here a true result from execute means the insert failed.
				if(this.plugin.getMySQL().execute(prep)) {
					System.out.println("[MogUtilities] MySQL error when adding " + player.getName() + " to database.");
				} else {
					System.out.println("[MogUtilities] Player " + player.getName() + " added to database.");
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			this.plugin.getMySQL().close(prep);
		}
	}
}
