/*
 * Drives the plug-in end to end through StandInServer by feeding console lines such as login, kill
 * and cmd. Each test then checks what the plug-in changed: what senders were told, read from the
 * server's print stream; what it logged to the shared minecraft logger; and the elo column of the
 * players table, read straight over JDBC. setUp empties that table and builds a server in a fresh
 * temporary folder, so tests share only the database schema. tearDown sends stop so the disable
 * path always runs. rankingFollowsElo alone calls ranking without a server.
 */
package gartenia.pluginGeneral;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.StandInServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Loads the plug-in from target/classes in the stand-in server, against the database that .ci/run prepares.
 */
public class MogUtilitiesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Receives everything StandInServer prints, including each sender's messages as "[to NAME]
	 * text"; run clears it so a result holds only that call's output.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final StringBuilder log = new StringBuilder();
	private final Logger minecraft = Logger.getLogger("minecraft");
	/**
	 * Keeps only the message text, one per line, so checks can search log with contains.
	 */
	private final Handler logHandler = new Handler() {
		public void publish(LogRecord record) {
			log.append(record.getMessage()).append('\n');
		}

		public void flush() {
		}

		public void close() {
		}
	};
	private StandInServer server;
	private Connection db;

	@Before
	public void setUp() throws Exception {
		db = DriverManager.getConnection("jdbc:mysql://localhost:3306/mogutils", "root", "");
		// Empties players so ratings from earlier tests cannot leak in; the 1000 start and the
		// rank order both assume no rows at first.
		db.createStatement().executeUpdate("DELETE FROM players");
		minecraft.addHandler(logHandler);
		// The constructor also makes this instance Bukkit's static server, so broadcasts during
		// the test go through it.
		server = new StandInServer(folder.getRoot(), new PrintStream(out, true, "UTF-8"));
	}

	@After
	public void tearDown() throws Exception {
		// enablesThenDisables has already stopped the server, but setEnabled ignores a repeated
		// false, so onDisable runs only once.
		server.run("stop");
		// Logger.getLogger hands every test the same logger, so without removal each test would
		// leave a handler behind that keeps receiving later records.
		minecraft.removeHandler(logHandler);
		db.close();
	}

	/**
	 * The config must be written before load, because load enables the plug-in at once; null
	 * writes nothing and leaves the data folder empty.
	 */
	private Plugin start(String config) throws Exception {
		if (config != null) {
			File file = new File(folder.getRoot(), "plugins/MogUtilities/config.yml");
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), config.getBytes("UTF-8"));
		}
		return server.load(new File("target/classes"));
	}

	/**
	 * Lines run in order through StandInServer.run; its false return after stop is ignored.
	 */
	private String run(String... lines) throws Exception {
		out.reset();
		for (String line : lines) {
			server.run(line);
		}
		return out.toString("UTF-8");
	}

	/**
	 * Gives null when the user has no row, which lets a test prove a command inserted nothing.
	 */
	private Integer elo(String username) throws Exception {
		PreparedStatement prep = db.prepareStatement("SELECT elo FROM players WHERE username = ?");
		prep.setString(1, username);
		ResultSet result = prep.executeQuery();
		return result.next() ? result.getInt(1) : null;
	}

	@Test
	public void enablesThenDisables() throws Exception {
		assertTrue(start(null).isEnabled());
		assertTrue(log.toString().contains("Loading success!"));
		run("stop");
		assertTrue(log.toString().contains("Disabled!"));
	}

	@Test
	public void firstLoginInsertsWith1000Once() throws Exception {
		start(null);
		run("login Alice", "login Alice");
		assertEquals(Integer.valueOf(1000), elo("Alice"));
		assertFalse(log.toString().contains("MySQL execute error."));
	}

	@Test
	public void killStoresAndTellsBothRatings() throws Exception {
		start(null);
		// kill Alice Bob makes Alice the killer of Bob; from 1000 each the expected score is 0.5,
		// so she gains 32 × 0.5 = 16 and he loses 16.
		String said = run("login Alice", "login Bob", "kill Alice Bob");
		assertEquals(Integer.valueOf(1016), elo("Alice"));
		assertEquals(Integer.valueOf(984), elo("Bob"));
		assertTrue(said.contains("[to Alice] \u00a7bYou'r elo is now: 1016"));
		assertTrue(said.contains("[to Bob] \u00a7bYou'r elo is now: 984"));
	}

	@Test
	public void msgReachesEveryOnlinePlayer() throws Exception {
		start(null);
		// Only names that went through login count as online in StandInServer, so both log in
		// first.
		String said = run("login Alice", "login Bob", "cmd Alice mogeloc msg hello all");
		assertTrue(said.contains("[to Alice] \u00a7b[ANNUNCEMENT] hello all"));
		assertTrue(said.contains("[to Bob] \u00a7b[ANNUNCEMENT] hello all"));
	}

	@Test
	public void seteloSetsOneOrAll() throws Exception {
		start(null);
		run("login Alice", "login Bob");
		assertTrue(run("cmd Alice mogeloc setelo Bob 1500").contains("The user 'Bob' have now 1500 Elo."));
		assertEquals(Integer.valueOf(1500), elo("Bob"));
		assertEquals(Integer.valueOf(1000), elo("Alice"));
		// * is expected to reach every row, so both ratings end at 1200 whatever they held before.
		assertTrue(run("cmd Alice mogeloc setelo * 1200").contains("All users have now 1200 of elo."));
		assertEquals(Integer.valueOf(1200), elo("Bob"));
		assertEquals(Integer.valueOf(1200), elo("Alice"));
	}

	@Test
	public void whoTellsTheElo() throws Exception {
		start(null);
		assertTrue(run("login Bob", "cmd Bob mogeloc who Bob").contains("[to Bob] MogEloCalculator>> Actual Elo of Bob: 1000"));
		// CONSOLE is the server's non-player sender, so who must also answer a sender that has no
		// row.
		assertTrue(run("cmd CONSOLE mogeloc who Bob").contains("[to CONSOLE] MogEloCalculator>> Actual Elo of Bob: 1000"));
	}

	@Test
	public void rankListsByElo() throws Exception {
		start(null);
		// Raising Bob to 1500 makes the expected order differ from login order.
		String said = run("login Alice", "login Bob", "cmd Alice mogeloc setelo Bob 1500", "cmd Alice mogeloc rank");
		assertTrue(said.contains("[to Alice] #1 Bob Elo: 1500"));
		assertTrue(said.contains("[to Alice] #2 Alice Elo: 1000"));
	}

	@Test
	public void rankingFollowsElo() {
		assertArrayEquals(new int[] {1016, 984}, ranking.getNewRankings(1000, 1000, true));
		// At 1200 against 1000, expected1 = 1/(1+10^-0.5) ≈ 0.760, so a win adds 32 × 0.240 ≈ 7.7,
		// which rounds to 1208, and the other side rounds 992.3 to 992.
		assertArrayEquals(new int[] {1208, 992}, ranking.getNewRankings(1200, 1000, true));
		// A loss costs 32 × 0.760 ≈ 24.3, so 1175.7 rounds to 1176 and 1024.3 rounds to 1024.
		assertArrayEquals(new int[] {1176, 1024}, ranking.getNewRankings(1200, 1000, false));
	}

	@Test
	public void unregisteredUserAndWrongArguments() throws Exception {
		start(null);
		String said = run("cmd Alice mogeloc who Nobody", "cmd Alice mogeloc setelo Nobody 5", "cmd Alice mogeloc who");
		// Counts occurrences by splitting; println leaves a line break after every message, so
		// split never drops a trailing empty piece and the count stays exact.
		assertEquals(2, said.split("The user is not registered in the database!").length - 1);
		assertNull(elo("Nobody"));
		// who without a name is expected to produce the declared usage text, which PluginCommand
		// sends when the executor returns false.
		assertTrue(said.contains("[to Alice] /mogeloc rank | who <username>"));
	}

	@Test
	public void configLackingAKeyWritesTheDefaultsAndDisables() throws Exception {
		assertFalse(start("mysql:\n  host: localhost\n").isEnabled());
		File back = new File(folder.getRoot(), "plugins/MogUtilities/config.yml.back");
		// The .back file must match the bundled config.yml byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("target/classes/config.yml").toPath()), Files.readAllBytes(back.toPath()));
		assertTrue(log.toString().contains("ERROR, disabling plugin..."));
	}

	@Test
	public void refusedDatabaseLoginDisables() throws Exception {
		// Every key is present here, so a disabled plug-in points to the refused login rather than
		// to a config check.
		assertFalse(start("mysql:\n  host: localhost\n  database: mogutils\n  user: root\n  password: wrong\n").isEnabled());
	}
}
