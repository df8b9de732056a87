/*
 * Backs up, restores and runs scripts on customers' MySQL databases by running the mysqldump and
 * mysql client programs found under the configured mysqlHome, and by opening JDBC connections
 * built from each customer's stored URL and credentials. Backups go into a new timestamped folder
 * under the configured backupDir, one .sql file per database, and each is recorded as a BackupDbs
 * entity that holds the path relative to backupDir, which restore later joins back onto backupDir.
 * Each operation resets the progress field to 0, advances it per processed database and ends it at
 * 100 for getProgress to report.
 */
package it.dcs.centralconsole.blogic.services;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.blogic.interfaces.IBackupService;
import it.dcs.centralconsole.blogic.interfaces.ICentralConsoleService;
import it.dcs.centralconsole.blogic.interfaces.IConfigurationService;
import it.dcs.centralconsole.model.BackupDbs;
import it.dcs.centralconsole.model.Customer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("backupService")
@Transactional
public class BackupService implements IBackupService {

	@Autowired
	private ICentralConsoleService centralConsoleService;	

	/**
	 * The qualifier selects one named configuration bean; mysqlHome and backupDir are read from it
	 * on every call rather than cached.
	 */
	@Autowired @Qualifier("centralConsoleConfigurationService")
	private IConfigurationService configurationService;


	@Resource
	private ApplicationContext ctx;

	
	/**
	 * Injected through the setter below from the centralConsoleEntityManagerFactory persistence
	 * unit; here it is used only to persist BackupDbs records.
	 */
	private EntityManager entityManager;

	@PersistenceContext(unitName = "centralConsoleEntityManagerFactory")
	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}	
	
	
	
	/**
	 * Percentage reported by getProgress; it lives on the bean, so it shows whichever operation
	 * last changed it.
	 */
	private int progress;

	
	@Override
	public void backup(List<Customer> customers) throws CentralConsoleServiceException  {
		this.progress = 0;
		if ( customers == null || customers.isEmpty() )
			throw new CentralConsoleServiceException("there is no selected customers");
		// Integer division: with 3 customers step is 33, so progress reaches 99 after the loop and
		// the final assignment lifts it to 100. The empty check above keeps the divisor from being
		// zero.
		int step = 100 / customers.size();
		String mysqlHome = configurationService.getString("mysqlHome");		
		if ( mysqlHome == null )
			throw new CentralConsoleServiceException ("missing mysqlHome property in concilio.properties");
		// A separator is appended only when the value ends in neither slash, so on a system whose
		// separator is / both /opt/mysql and /opt/mysql/ give /opt/mysql/bin/mysqldump.
		if ( ! mysqlHome.endsWith("/") && ! mysqlHome.endsWith("\\") )
			mysqlHome += File.separator;
		
		
		
		String mysqlDumpCommand = mysqlHome + "bin" + File.separator + "mysqldump";
		
		
		
		String backupFolder = configurationService.getString("backupDir");	
		if ( backupFolder == null )
			throw new CentralConsoleServiceException ("missing backupFolder property in concilio.properties");
		if ( ! backupFolder.endsWith("/") && ! backupFolder.endsWith("\\") )
			backupFolder += File.separator;	
		
		
		
		// The folder name is the current time as year, month, day, a hyphen, then hour, minute and
		// second, so each run writes into its own folder.
		DateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss");
		String today = df.format(new Date());
		
		new File(backupFolder + today).mkdir();
		
		for ( Customer c : customers ) {
			String username = c.getDbUsername();

			String password = c.getDbPassword();

			String dbUrl = c.getDbUrl();

			
			// Host and port of the URL after "jdbc:"; a URL with no port uses MySQL's default one.
			URI dbUri = URI.create(dbUrl.substring(dbUrl.indexOf(":") + 1));
			String hostName = dbUri.getHost();
			int port = dbUri.getPort() < 0 ? 3306 : dbUri.getPort();

			String database = c.getDbName();
			
			// Customers with a null or empty database name are skipped and do not advance
			// progress.
			if ( database != null && ! database.equals("")) {
			
				
				// The lone -- ends the options, so the database name is read as a name even if it
				// starts with a hyphen; --skip-extended-insert makes mysqldump write one INSERT
				// per row.
				String[] dumpCommand = {mysqlDumpCommand, "--skip-extended-insert", "-u" + username, "-p" + password, "-h" + hostName, "-P" + port, "--", database};

				
				try {
					// Passing an array runs the program directly with each element as one
					// argument, with no shell to split or expand them.
					Process p = Runtime.getRuntime().exec(dumpCommand);
	
					
					String line = "";
					// The target is backupDir, then the timestamp folder, then the database name
					// with .sql; the dump's standard output is copied into it line by line with \n
					// endings.
					PrintWriter fw = new PrintWriter(new File(backupFolder + today + File.separator + database  + ".sql"));
					
					BufferedReader input = new BufferedReader
					  (new InputStreamReader(p.getInputStream()));
					while((line = input.readLine())!=null){
						fw.write(line + "\n");						
					}
					
					// The whole output is read and the file closed before waiting on the process,
					// so a nonzero exit leaves the written file on disk and the thrown exception
					// ends the loop for the remaining customers.
					input.close();
					fw.flush();
					fw.close();
					// A failed dump (wrong credentials, unreachable host) is not recorded as a backup.
					if (p.waitFor() != 0)
						throw new CentralConsoleServiceException("mysqldump of " + database + " failed: " + new String(p.getErrorStream().readAllBytes()).trim());
					
					
					BackupDbs backupDbs = new BackupDbs();
					backupDbs.setBackupTime(new Date());
					backupDbs.setCustomer(c);
					// Stored relative to backupDir, so restore rebuilds the full path from
					// whatever backupDir is configured at that time.
					backupDbs.setFileName(today+File.separator + database + ".sql");
					entityManager.persist(backupDbs);

					
					this.progress = this.progress + step;
					
				} catch (IOException e) {
					// An I/O failure for one customer is printed and the loop moves on without
					// recording a backup or advancing progress.
					e.printStackTrace();
				} catch (InterruptedException e) {
					throw new CentralConsoleServiceException(e);
				}
				
				
			}
			
			
		}
		
		// Set unconditionally, so it reads 100 even when some databases were skipped or failed
		// with an I/O error.
		this.progress = 100;
	}
	
	
	@Override
	public void backupAll() throws CentralConsoleServiceException {
		// Delegates with every customer; an empty or null result makes backup throw.
		List<Customer> customers = centralConsoleService.findAllCustomers();
		this.backup(customers);		
	}
	
	
	
	public int getProgress() {
		return progress;
	}


	public void setProgress(int progress) {
		this.progress = progress;
	}
	
	/**
	 * Wraps a name in backticks and doubles any backtick inside it, so a`b becomes `a``b` and the
	 * whole value stays one MySQL identifier.
	 */
	private static String quoteIdentifier(String name) {
		return "`" + name.replace("`", "``") + "`";
	}
	
	
	@Override
	public void restore(List<BackupDbs> dbs) throws CentralConsoleServiceException {
		this.progress = 0;
		if ( dbs == null || dbs.isEmpty() )
			throw new CentralConsoleServiceException("there is no selected db");
		// Same step arithmetic as backup: 4 records give 25 each.
		int step = 100 / dbs.size();
		String mysqlHome = configurationService.getString("mysqlHome");		
		if ( mysqlHome == null )
			throw new CentralConsoleServiceException ("missing mysqlHome property in concilio.properties");
		if ( ! mysqlHome.endsWith("/") && ! mysqlHome.endsWith("\\") )
			mysqlHome += File.separator;
		
		
		
		String mysqlCommand = mysqlHome + "bin" + File.separator + "mysql";
		
		
		
		String backupFolder = configurationService.getString("backupDir");	
		if ( backupFolder == null )
			throw new CentralConsoleServiceException ("missing backupFolder property in concilio.properties");
		if ( ! backupFolder.endsWith("/") && ! backupFolder.endsWith("\\") )
			backupFolder += File.separator;	
		
		
		
		
		
		// Each record supplies the file name; credentials, host and database name come from the
		// customer linked to that record.
		for ( BackupDbs backupDbs : dbs  ) {
			String username = backupDbs.getCustomer().getDbUsername();

			String password = backupDbs.getCustomer().getDbPassword();

			
			String dbUrl = backupDbs.getCustomer().getDbUrl();

			
			// Host and port of the URL after "jdbc:"; a URL with no port uses MySQL's default one.
			URI dbUri = URI.create(dbUrl.substring(dbUrl.indexOf(":") + 1));
			String hostName = dbUri.getHost();
			int port = dbUri.getPort() < 0 ? 3306 : dbUri.getPort();
			
			String database = backupDbs.getCustomer().getDbName();
			String fileName = backupDbs.getFileName();
			
			if ( database != null && ! database.equals("")) {
			
				try {
					Properties connectionProps = new Properties();
				    connectionProps.put("user", username);
				    connectionProps.put("password", password);

				    // The connection is opened on the target database itself and closed by
				    // try-with-resources once the drop and create have run.
				    try (Connection conn =
				    DriverManager.getConnection("jdbc:mysql://" +
				                                hostName + ":" + port +
				                                "/" + database,
				                                connectionProps)) {


					Statement statement = conn.createStatement();
					// The database is dropped and recreated empty before loading, so the loaded
					// file fills a database with no tables left over.
					statement.executeUpdate("DROP DATABASE " + quoteIdentifier(database));
					statement.executeUpdate("CREATE DATABASE " + quoteIdentifier(database));
				    }
					
					// The source path is the current backupDir joined with the stored relative
					// file name. The file is loaded into the server the database was dropped on.
					String[] loadCommand = {mysqlCommand, "--user=" + username, "--password=" + password, "-h" + hostName, "-P" + port, "-e", " source " + backupFolder + fileName, "--", database};
					// The -e text makes the client run its source command on the file, against the
					// database named after --.
					Process load = Runtime.getRuntime().exec(loadCommand);
					// A nonzero exit throws with the client's error output and ends the loop;
					// databases restored earlier in the list stay restored.
					if (load.waitFor() != 0)
						throw new CentralConsoleServiceException("mysql load of " + fileName + " failed: " + new String(load.getErrorStream().readAllBytes()).trim());
					
					this.progress = this.progress + step;
					
				} catch (IOException e) {
					// Unlike backup, each failure here is wrapped and rethrown, which stops the
					// remaining restores.
					throw new CentralConsoleServiceException(e);
				} catch (SQLException e) {
					throw new CentralConsoleServiceException(e);
				} catch (InterruptedException e) {
					throw new CentralConsoleServiceException(e);
				}
				
				
			}
			
			
		}
		
		this.progress = 100;		
		
	}

	/**
	 * Runs script against each selected customer's database after first dumping it exactly as
	 * backup does, so every scripted database has a recorded BackupDbs file taken just before the
	 * change.
	 */
	@Override
	public void execute(List<Customer> customers, String script)
			throws CentralConsoleServiceException {
		
		this.progress = 0;
		if ( customers == null || customers.isEmpty() )
			throw new CentralConsoleServiceException("there is no selected customers");
		int step = 100 / customers.size();
		String mysqlHome = configurationService.getString("mysqlHome");		
		if ( mysqlHome == null )
			throw new CentralConsoleServiceException ("missing mysqlHome property in concilio.properties");
		if ( ! mysqlHome.endsWith("/") && ! mysqlHome.endsWith("\\") )
			mysqlHome += File.separator;
		
		
		
		String mysqlDumpCommand = mysqlHome + "bin" + File.separator + "mysqldump";
		
		
		
		String backupFolder = configurationService.getString("backupDir");	
		if ( backupFolder == null )
			throw new CentralConsoleServiceException ("missing backupFolder property in concilio.properties");
		if ( ! backupFolder.endsWith("/") && ! backupFolder.endsWith("\\") )
			backupFolder += File.separator;	
		
		
		
		DateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss");
		String today = df.format(new Date());
		
		new File(backupFolder + today).mkdir();
		
		for ( Customer c : customers ) {
			String username = c.getDbUsername();

			String password = c.getDbPassword();

			String dbUrl = c.getDbUrl();

			
			// Host and port of the URL after "jdbc:"; a URL with no port uses MySQL's default one.
			URI dbUri = URI.create(dbUrl.substring(dbUrl.indexOf(":") + 1));
			String hostName = dbUri.getHost();
			int port = dbUri.getPort() < 0 ? 3306 : dbUri.getPort();

			String database = c.getDbName();
			
			if ( database != null && ! database.equals("")) {
			
				
				String[] dumpCommand = {mysqlDumpCommand, "--skip-extended-insert", "-u" + username, "-p" + password, "-h" + hostName, "-P" + port, "--", database};

				
				try {
					Process p = Runtime.getRuntime().exec(dumpCommand);
	
					
					String line = "";
					PrintWriter fw = new PrintWriter(new File(backupFolder + today + File.separator + database  + ".sql"));
					
					BufferedReader input = new BufferedReader
					  (new InputStreamReader(p.getInputStream()));
					while((line = input.readLine())!=null){
						fw.write(line + "\n");						
					}
					
					input.close();
					fw.flush();
					fw.close();
					// A failed dump (wrong credentials, unreachable host) is not recorded as a backup.
					if (p.waitFor() != 0)
						throw new CentralConsoleServiceException("mysqldump of " + database + " failed: " + new String(p.getErrorStream().readAllBytes()).trim());
					
					// The backup is recorded before the script runs, so the record exists even
					// when the script then fails.
					BackupDbs backupDbs = new BackupDbs();
					backupDbs.setBackupTime(new Date());
					backupDbs.setCustomer(c);
					backupDbs.setFileName(today+File.separator + database + ".sql");
					entityManager.persist(backupDbs);
					
					Properties connectionProps = new Properties();
				    connectionProps.put("user", username);
				    connectionProps.put("password", password);

				    try (Connection conn =
				    DriverManager.getConnection("jdbc:mysql://" +
				                                hostName + ":" + port +
				                                "/" + database,
				                                connectionProps)) {


					Statement statement = conn.createStatement();
					// The whole script goes to one executeUpdate call on a new connection to the
					// customer's database; an SQLException is wrapped and rethrown, so later
					// customers are neither dumped nor scripted.
					statement.executeUpdate(script);
				    }
					
					this.progress = this.progress + step;
					
				} catch (IOException e) {
					// An I/O failure here comes before the record is persisted, so this customer
					// gets neither a BackupDbs row nor the script, and the loop continues.
					e.printStackTrace();
				} catch (SQLException e) {
					throw new CentralConsoleServiceException(e);
				} catch (InterruptedException e) {
					throw new CentralConsoleServiceException(e);
				}
				
				
			}
			
			
		}
		
		// Reaches 100 even if some customers were skipped or failed with an I/O error.
		this.progress = 100;
		
		
	}


}
