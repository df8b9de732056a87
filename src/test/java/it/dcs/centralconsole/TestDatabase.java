package it.dcs.centralconsole;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The tests' database (the db.url system property the build sets), loaded afresh from the schema
 * file, and the throwaway processes that stand for running Tomcats.
 */
public final class TestDatabase {

	public static final String URL = System.getProperty("db.url");
	public static final String USER = System.getProperty("db.username");
	public static final String PASSWORD = System.getProperty("db.password");

	private TestDatabase() {
	}

	/** Drops and recreates the test database with the schema and rows of centralconsole.sql. */
	public static void reset() throws IOException, SQLException {
		String name = URL.substring(URL.lastIndexOf('/') + 1);
		String server = URL.substring(0, URL.lastIndexOf('/') + 1) + "?allowMultiQueries=true";
		String schema = new String(Files.readAllBytes(Paths.get("src/main/sql/centralconsole.sql")), StandardCharsets.UTF_8);
		try (Connection c = DriverManager.getConnection(server, USER, PASSWORD); Statement s = c.createStatement()) {
			s.execute("DROP DATABASE IF EXISTS `" + name + "`; CREATE DATABASE `" + name + "`; USE `" + name + "`; " + schema);
		}
	}

	/** Runs an insert or update and returns the generated id, if any. */
	public static int update(String sql, Object... params) throws SQLException {
		try (Connection c = DriverManager.getConnection(URL, USER, PASSWORD);
				PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ps.executeUpdate();
			ResultSet keys = ps.getGeneratedKeys();
			return keys.next() ? keys.getInt(1) : 0;
		}
	}

	/** The first column of the first row, or null. */
	public static Object value(String sql, Object... params) throws SQLException {
		try (Connection c = DriverManager.getConnection(URL, USER, PASSWORD); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	/** Inserts a Java service on the node 127.0.0.1 with a new artifact, and returns its id. */
	public static int javaService(String serviceName, String serverHome) throws SQLException {
		int artifact = update("INSERT INTO SERVICES (serviceName, artifactName, propertyFileName) VALUES (?, ?, ?)",
				serviceName, serviceName + ".war", serviceName + ".properties");
		return update("INSERT INTO JAVA_SERVICES (serviceType, serverHome, serviceName, contextName, autorestart, "
				+ "cpuThresholdForRestart, cpuTimesForRestart, heapAnalysis, idArtifact, JavaNodeID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				"PROD", serverHome, serviceName, "/" + serviceName, false, 90, 3, false, artifact, 1);
	}

	/**
	 * Starts a process whose ps line holds "tomcat" and whose first argument is a script under
	 * serverHome, as a Tomcat's first argument names its server home.
	 */
	public static Process startTomcat(File serverHome, String body) throws IOException {
		File script = new File(serverHome, "tomcat.sh");
		serverHome.mkdirs();
		Files.write(script.toPath(), body.getBytes(StandardCharsets.UTF_8));
		return new ProcessBuilder("sh", script.getAbsolutePath()).start();
	}
}
