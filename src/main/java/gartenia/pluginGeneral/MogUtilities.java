/*
 * Bukkit plugin entry point: on enable it registers the event listener and the mogeloc command,
 * reads the MySQL settings from config.yml and opens the mysqlUtilities connection that the
 * listener and command executor reach through getMySQL. A missing setting or a failed connection
 * sets loadingerror, which makes onEnable disable the plugin again; onDisable then closes the
 * connection if one was created.
 */
package gartenia.pluginGeneral;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class MogUtilities extends JavaPlugin {
	public logUtilities log = new logUtilities("MogEloCalculator", Logger.getLogger("minecraft"));
	
	private MyCommandExecutor cmdExec;
	private String bdd, user, server, passwd;
	private mysqlUtilities mysqlUtils;
	/**
	 * Set when a setting is missing or the connection fails; it is checked once at the end of
	 * onEnable.
	 */
	private boolean loadingerror = false;
	
	FileConfiguration config;
	
	   public void onEnable() {
	       getServer().getPluginManager().registerEvents(new EventListener(this), this);
	       this.cmdExec = new MyCommandExecutor(this);
	       getCommand("mogeloc").setExecutor(cmdExec);
	       // Bukkit writes the bundled config.yml into the data folder only when none exists, so
	       // settings already edited there are kept.
	       saveDefaultConfig();
	       this.config = YamlConfiguration.loadConfiguration(new File(this.getDataFolder(), "config.yml"));
	       if(this.config.contains("mysql.host") && this.config.contains("mysql.user") && this.config.contains("mysql.password") && this.config.contains("mysql.database")) {
		       server = this.config.getString("mysql.host");
		       bdd = this.config.getString("mysql.database");
		       user = this.config.getString("mysql.user");
		       passwd = this.config.getString("mysql.password");
		       mysqlUtils = new mysqlUtilities(user, passwd, server, bdd, this.log);
		       // getState is true when the connection attempt failed, not when it succeeded.
		       if(mysqlUtils.getState()) {
		       	this.loadingerror = true;
		       }
	       } else {
	    	  log.warn("Configuration error found. Delete config file and replace it by config.yml.back");
	    	  // Default settings are saved to config.yml.back rather than config.yml, so the
	    	  // incomplete file is left in place for the admin to replace.
	    	  this.config = YamlConfiguration.loadConfiguration(new File(this.getDataFolder(), "config.yml.back"));
	    	  this.config.set("mysql.host", "localhost");
	    	  this.config.set("mysql.database", "mogutils");
	    	  this.config.set("mysql.user", "root");
	    	  this.config.set("mysql.password", "");
	    	  try {
				this.config.save(new File(this.getDataFolder(), "config.yml.back"));
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	this.loadingerror = true;
	       }
	       
	       if(!this.loadingerror) {
	       	log.info("Loading success!");
	       } else {
	       	log.warn("ERROR, disabling plugin...");
	       	// Disabling from inside onEnable makes Bukkit call onDisable, which is why onDisable
	       	// checks mysqlUtils for null.
	       	this.setEnabled(false);
	       }
	   }
	   
	   public mysqlUtilities getMySQL() {
	   	return mysqlUtils;
	   }
	   
	   public void setErrorState(boolean state) {
	   	this.loadingerror = state;
	   }
	   
	   public void onDisable() {
	       if(mysqlUtils != null) mysqlUtils.disconnect();
	       log.info("Disabled!");
	   }
}
