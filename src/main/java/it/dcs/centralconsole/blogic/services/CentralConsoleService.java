package it.dcs.centralconsole.blogic.services;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.blogic.interfaces.ICentralConsoleService;
import it.dcs.centralconsole.blogic.interfaces.IConfigurationService;
import it.dcs.centralconsole.model.Customer;
import it.dcs.centralconsole.model.JavaService;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@SuppressWarnings("unused")
@Repository
@Transactional
public class CentralConsoleService implements ICentralConsoleService {
	@Autowired
	@Qualifier("centralConsoleConfigurationService")
	private IConfigurationService configurationService;

	private Logger logger = Logger
			.getLogger(CentralConsoleService.class);

	@PersistenceContext(unitName = "centralConsoleEntityManagerFactory")
	private EntityManager entityManager;

	/**
	 * Retrieves the javaservice of the given customer for the given service id
	 */
	@Override
	public JavaService findJavaService(Customer c, Integer serviceID)
			throws CentralConsoleServiceException {
		logger.info("findJavaService CALLED on customer " + c + " serviceID "
				+ serviceID);
		try {
			// getSingleResult throws when there is no match or more than one. Both cases reach the
			// caller as CentralConsoleServiceException.
			return (JavaService) entityManager
					.createQuery(
							"Select j From JavaService j join j.customerJavaServices as cjs  Where cjs.customer.id= :idCustomer and j.service.id=:idService")
					.setParameter("idCustomer", c.getId())
					.setParameter("idService", serviceID).getSingleResult();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new CentralConsoleServiceException(e);
		}
	}

	/**
	 * Retrieves the javaservice with the given name on the javanode with the
	 * configured ip address
	 */
	@Override
	public JavaService findJavaServiceByNameAndIP(String serviceName)
			throws CentralConsoleServiceException {
		logger.info("findJavaServiceByName CALLED on serviceName "
				+ serviceName);
		try {
			// The configured ipAddress limits the lookup to the java node this console runs on.
			String ipAddress = configurationService.getString("ipAddress");

			// LIKE lets the name carry % wildcards, but exactly one service must still match on
			// this node.
			return (JavaService) entityManager
					.createQuery(
							"Select j From JavaService j where j.serviceName LIKE :serviceName and j.javaNode.serverIP=:serverIP")
					.setParameter("serviceName", serviceName)
					.setParameter("serverIP", ipAddress).getSingleResult();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new CentralConsoleServiceException(e);
		}
	}

	/**
	 * Find the list of customers on the javaservice which id is passed
	 */
	@Override
	public List<Customer> findAllCustomers(JavaService js)
			throws CentralConsoleServiceException {
		logger.info("findAllCustomers CALLED on javaservice " + js);
		try {
			return entityManager
					.createQuery(
							"Select c From Customer c join c.customerJavaServices as cjs  Where cjs.javaService.id = :idJavaService")
					.setParameter("idJavaService", js.getId())
					.getResultList();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new CentralConsoleServiceException(e);
		}
	}

	/**
	 * Call the service script to stop the server passed as a parameter
	 */
	@Override
	public void stopService(JavaService javaService)
			throws CentralConsoleServiceException {
		logger.info("stopService CALLED on javaService "
				+ javaService.getServiceName());
		String serviceCommand = "service " + javaService.getServiceName()
				+ " stop";
		try {
			// exec returns without waiting for the script. deploy relies on checkIfServiceIsDead
			// to wait for the shutdown.
			Runtime.getRuntime().exec(serviceCommand);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			throw new CentralConsoleServiceException(e);
		}
		logger.info("stopService service " + javaService.getServiceName()
				+ " STOPPED");
	}

	/**
	 * Start the server passed as a parameter
	 */
	@Override
	public void startService(JavaService javaService)
			throws CentralConsoleServiceException {
		logger.info("startService CALLED on javaService "
				+ javaService.getServiceName());
		String serviceCommand = "service " + javaService.getServiceName()
				+ " start";
		try {
			// The start script is not awaited, so STARTED is logged as soon as the command is
			// launched.
			Runtime.getRuntime().exec(serviceCommand);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			throw new CentralConsoleServiceException(e);
		}
		logger.info("startService service " + javaService.getServiceName()
				+ " STARTED");
	}

	/**
	 * Deploy a new version for the current service
	 */
	@Override
	public void deploy(JavaService javaService, boolean copyOldConfiguration)
			throws CentralConsoleServiceException {

		// STOP SERVICE
		stopService(javaService);

		// CHECK THAT TOMCAT IS REALLY DOWN
		checkIfServiceIsDead(javaService);

		// RENAME CONTEXT
		String webappFolder = javaService.getServerHome() + "/webapps"
				+ javaService.getContextName();
		if (copyOldConfiguration) {
			String webappFolderOld = javaService.getServerHome() + "/webapps"
					+ javaService.getContextName() + "_OLD";
			File webappFolderFile = new File(webappFolder);
			if (!webappFolderFile.exists()) {
				logger.info("deploy: webappFolder " + webappFolder
						+ " doesn't exist. Cannot rename folder.");
				// Cleared so the configuration-copy step below is skipped when there is no old
				// folder to copy from.
				copyOldConfiguration = false;
			} else {
				try {
					FileUtils.moveDirectory(webappFolderFile, new File(
							webappFolderOld));
				} catch (IOException e) {
					e.printStackTrace();
				}
				logger.info("deploy: webappFolder " + webappFolder
						+ " renamed to " + webappFolderOld);
			}
		} else {
			File webappFolderFile = new File(webappFolder);
			if (!webappFolderFile.exists()) {
				logger.info("deploy: webappFolder " + webappFolder
						+ " doesn't exist. Cannot delete.");
			} else {
				try {
					FileUtils.deleteDirectory(webappFolderFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
				logger.info("deploy: webappFolder " + webappFolder + " deleted");
			}
		}

		// CREATE CONTEXT
		File webappFolderFile = new File(webappFolder);
		// The move or delete above only prints its IOException. This check is what stops the
		// deploy if the folder survived, and the service is then left stopped.
		if (webappFolderFile.exists()) {
			throw new CentralConsoleServiceException("webappFolderFile "
					+ webappFolderFile + " still exist!");
		} else {
			webappFolderFile.mkdir();
		}

		// UNZIP ARTIFACT IN THE FOLDER
		String artifactName = javaService.getArtifact().getArtifactName();
		// The repository path is joined to the artifact name with no separator, so the configured
		// value must end with one.
		String repos = configurationService.getString("warRepository");
		logger.info("deploy: unzipping file " + repos + artifactName
				+ " in folder " + webappFolder);
		try (FileInputStream fin = new FileInputStream(repos + artifactName);
				ZipInputStream zin = new ZipInputStream(fin)) {
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				logger.info("Unzipping " + ze.getName());

				File destinationFilePath = new File(webappFolder, ze.getName());
				// Entries that resolve outside the new context folder, such as "../x", are skipped
				// and logged.
				if (!isInsideFolder(webappFolderFile, destinationFilePath)) {
					logger.error("deploy: entry " + ze.getName()
							+ " is outside folder " + webappFolder
							+ ". Skipped.");
					continue;
				}

				// Parent folders are created for every entry, so file entries work even when the
				// archive has no separate directory entries.
				destinationFilePath.getParentFile().mkdirs();

				if (ze.isDirectory()) {
					continue;
				} else {
					int b;
					byte[] buffer = new byte[1024];
					try (FileOutputStream fos = new FileOutputStream(
							destinationFilePath);
							BufferedOutputStream bos = new BufferedOutputStream(fos,
									buffer.length)) {

						while ((b = zin.read(buffer, 0, buffer.length)) != -1) {
							bos.write(buffer, 0, b);
						}
					}
				}
				// Entries are read strictly in order. The next getNextEntry call starts after this
				// one.
				zin.closeEntry();
			}

		} catch (IOException e) {
			// A missing artifact or a failed unzip stops the deploy before the old configuration
			// is touched; the service is left stopped.
			logger.error(e.getMessage(), e);
			throw new CentralConsoleServiceException(e);
		}

		// MOVE OLD CONFIGURATIONS FILES WITHIN THE NEW ARTIFACT (IF NEEDED)
		if (copyOldConfiguration) {
			logger.info("deploy: copying configuration files");
			// application.properties
			String propertyFile = javaService.getArtifact()
					.getPropertyFileName();
			// Must build the same _OLD name as the rename step, or the copies below find no files.
			String webappFolderOld = javaService.getServerHome() + "/webapps"
					+ javaService.getContextName() + "_OLD";
			File propertyFileOld = new File(webappFolderOld
					+ "/WEB-INF/classes/" + propertyFile);
			File propertyFileNew = new File(webappFolder + "/WEB-INF/classes/"
					+ propertyFile);
			try {
				// Old files overwrite those shipped in the new artifact. A missing old file is
				// printed and the remaining files are still copied; one that exists and fails to
				// copy stops the deploy, so the old folder is kept.
				FileUtils.copyFile(propertyFileOld, propertyFileNew);
			} catch (IOException e) {
				e.printStackTrace();
				if (propertyFileOld.exists())
					throw new CentralConsoleServiceException(e);
			}

			// jsf2-context.xml
			File jsfContextOld = new File(webappFolderOld
					+ "/WEB-INF/jsf2-context.xml");
			File jsfContextNew = new File(webappFolder
					+ "/WEB-INF/jsf2-context.xml");
			try {
				FileUtils.copyFile(jsfContextOld, jsfContextNew);
			} catch (IOException e) {
				e.printStackTrace();
				if (jsfContextOld.exists())
					throw new CentralConsoleServiceException(e);
			}

			// web.xml
			File webContextOld = new File(webappFolderOld
					+ "/WEB-INF/web.xml");
			File webContextNew = new File(webappFolder + "/WEB-INF/web.xml");
			try {
				FileUtils.copyFile(webContextOld, webContextNew);
			} catch (IOException e) {
				e.printStackTrace();
				if (webContextOld.exists())
					throw new CentralConsoleServiceException(e);
			}

			// REMOVE WEBAPP OLD
			logger.info("deploy: removing webappFolderOld folder");
			try {
				// The old folder is removed only after all three copies have been made or found
				// missing.
				FileUtils.deleteDirectory(new File(webappFolderOld));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		logger.info("deploy: configuration completed");

		// START SERVICE
		startService(javaService);

	}

	// **************************** UTILITY ****************************//
	// The console's own process names the service in its arguments, so its line is left out.
	private static final String[] PS_COMMAND = { "/bin/sh", "-c",
			"ps fax | grep %tomcatToCheck% | grep -v grep | grep -v '^ *%self% '" };

	private static final int RETRIAL_TIMES = 10;
	private static final int SLEEP_TIME = 3000;

	private static boolean isInsideFolder(File folder, File file)
			throws IOException {
		// The trailing separator keeps a sibling folder from passing the prefix test, and
		// canonical paths resolve "..". For folder /srv/webapps/app, the entry "../app2/x" becomes
		// /srv/webapps/app2/x, which does not start with "/srv/webapps/app/".
		String base = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Check if the service is dead, checking it with ps command.
	 * 
	 * @param javaService
	 * @return true once the service is dead
	 * @throws CentralConsoleServiceException
	 *             if the service is still alive after the max check times
	 */
	private boolean checkIfServiceIsDead(JavaService javaService)
			throws CentralConsoleServiceException {
		// times is raised before the limit test, so ps runs at most RETRIAL_TIMES - 1 = 9 times.
		// With a 3000 ms sleep after each live result, that is about 27 s before the exception.
		int times = 1;
		String line = null;

		// Keep checking the service; after RETRIAL_TIMES checks the system
		// throws an exception
		while (true) {
			logger.info("checkIfServiceIsDead: checking: times " + times);
			times++;
			if (times > RETRIAL_TIMES) {
				throw new CentralConsoleServiceException("Cannot stop tomcat "
						+ javaService.getServiceName());
			}

			try {
				// the pipeline needs a shell; the service name is quoted for it
				String[] psCommand = PS_COMMAND.clone();
				// The name is wrapped in single quotes, and each embedded quote becomes '\''
				// (close, escaped quote, reopen). The shell then hands grep the name as one
				// literal argument.
				psCommand[2] = PS_COMMAND[2].replace("%tomcatToCheck%",
						"'" + javaService.getServiceName().replace("'", "'\\''") + "'")
						.replace("%self%", String.valueOf(ProcessHandle.current().pid()));
				Process p = Runtime.getRuntime().exec(psCommand);
				p.waitFor();

				// CHECK THE RESULT OF THE COMMAND
				BufferedReader input = new BufferedReader(
						new InputStreamReader(p.getInputStream()));

				// Only the first output line is read. Any non-empty line means some process still
				// matches the name.
				line = input.readLine();
				input.close();

				// CALCULATES IF THE SERVICE IS STILL ALIVE OR CAN RETURN
				if (line == null || line.equals("")) {
					logger.info("checkIfServiceIsDead: service "
							+ javaService.getServiceName() + " is dead.");
					return true;
				} else {
					logger.info("checkIfServiceIsDead: service "
							+ javaService.getServiceName()
							+ " is still alive. Sleeping " + SLEEP_TIME
							+ "mseconds");
					Thread.sleep(SLEEP_TIME);
				}

			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			} catch (InterruptedException e) {
				logger.error(e.getMessage(), e);
			}

		}
	}
	
	@Override
	public List<Customer> findAllCustomers() throws CentralConsoleServiceException {
		
		try {
			Query query = entityManager.createQuery("SELECT c FROM Customer" +
														" AS c ORDER BY " +
														"c.id ASC");
			// Customers come back ordered by id ascending. An empty table gives an empty list.
			return query.getResultList();
		}catch (NoResultException e) {
			return null;		}
		
	
	}
}
