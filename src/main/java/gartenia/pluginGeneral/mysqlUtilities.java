/*
 * Holds one JDBC connection to MySQL, opened in the constructor, and offers thin helpers to
 * prepare statements, run queries and updates, and close handles. Errors are reported rather than
 * thrown: prepare and getData return null on failure, while mysqlConnect and execute return true
 * on failure and false on success, the convention that getState and every caller follow.
 */
package gartenia.pluginGeneral;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

public class mysqlUtilities {
	private String user;
	private String pass;
	private String server;
	private String db;
	
	private Connection conn;
	private logUtilities log;
	
	/**
	 * True when the connection attempt in the constructor failed.
	 */
	private boolean state = false;
	
	public mysqlUtilities(String user, String pass, String server, String db, logUtilities log) {
		this.user = user;
		this.pass = pass;
		this.db = db;
		this.server = server;
		if(this.mysqlConnect()) {
			this.state = true;
		}
		// The logger is stored only after connecting; mysqlConnect reports through System.out
		// instead.
		this.log = log;
	}
	
	public boolean getState() {
		return state;
	}
	
	private boolean mysqlConnect() {
		try {
            Class.forName("com.mysql.jdbc.Driver");
            System.out.println("MySQL driver: OK.");
        } catch (ClassNotFoundException e1) {
        	System.out.println("MySQL driver Error.");
        	// A missing driver is reported as true, the same result as a failed connection.
        	return true;
        }
         
        try {
            // Port 3306 is fixed; only the host and database name come from the settings.
            conn = (Connection) DriverManager.getConnection("jdbc:mysql://" + this.server + ":3306/"+this.db, this.user, this.pass);
            System.out.println("MySQL connection: OK.");
            return false;
        } catch (SQLException e) {
        	System.out.println("MySQL connection Error.");
            return true;
        }
	}
	
	public boolean execute(PreparedStatement prep) {
		try {
			// The SQL is logged only after executeUpdate has returned without an exception.
			prep.executeUpdate();
			this.log.info("Executing a MySQL request: " + prep.getPreparedSql());
			return false;
		} catch (SQLException e) {
			this.log.warn("MySQL execute error.");
			e.printStackTrace();
			return true;
		}
	}
	
	public PreparedStatement prepare(String SQL) {
		PreparedStatement ret = null;
		try {
			ret = (PreparedStatement) this.conn.prepareStatement(SQL);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
		
	}
	
	/**
	 * Null handles are skipped and a failing close is only printed, so the remaining handles are
	 * still closed.
	 */
	public void close(AutoCloseable... handles) {
		for(AutoCloseable handle : handles) {
			try {
				if(handle != null) handle.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void disconnect() {
		this.close(this.conn);
	}
	
	public ResultSet getData(PreparedStatement prep) {
		try {
			return prep.executeQuery();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
}
