/*
 * Runs one monitoring pass over the Tomcat JVMs on this host. ps lists the processes, and each
 * process is matched to a JavaService row by its server home. top then samples each process's CPU,
 * and jmap reads its heap usage where that is enabled. evaluateRestart flags processes whose
 * samples cross the service's thresholds; for those, backupLog zips catalina.out, restart runs the
 * service script and persists the ProcessInfo, and sendMailToAdministrators mails a notice for
 * each successful restart. All steps share one list of ProcessInfo objects, changed in place, and
 * they must run in the order monitor calls them, because each step reads fields that earlier steps
 * set.
 */
package it.dcs.centralconsole.blogic.services;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.blogic.interfaces.ICentralConsoleService;
import it.dcs.centralconsole.blogic.interfaces.IProcessMonitor;
import it.dcs.centralconsole.model.Customer;
import it.dcs.centralconsole.model.JavaService;
import it.dcs.centralconsole.model.Mail;
import it.dcs.centralconsole.model.MailAccount;
import it.dcs.centralconsole.model.MailTemplate;
import it.dcs.centralconsole.model.ProcessInfo;
import it.dcs.centralconsole.model.User;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(value="processMonitor")
@Transactional
public class ProcessMonitor implements IProcessMonitor {

	private static Logger logger =  Logger.getLogger(ProcessMonitor.class);
	
	/**
	 * Used to look up the centralConsoleService bean when mail is being built.
	 */
	@Resource
	private ApplicationContext ctx;
	
	@PersistenceContext(unitName = "centralConsoleEntityManagerFactory")
	private EntityManager entityManager;

	/**
	 * Command which retrieves all the running tomcat/java processes.
	 */
	private static final String[] PS_COMMAND= new String[] {"/bin/sh","-c","ps aux | grep tomcat | grep -v grep"};
	
	/**
	 * Command which checks the heap usage (eden, from, old, perm) for a particular process id.
	 */
	private static final String[] JMAP_COMMAND= new String[] {"/bin/sh","-c","jmap -heap %pid%"};
	
	/**
	 * Number of CPU usage/stats to get from TOP command.
	 */
	private static final Integer NUMBER_OF_ITERATIONS = 20;
	
	/**
	 * All the JavaService objects read from the corresponding table.
	 */
	private List<JavaService> javaServices;
	
	/**
	 * Central console home
	 */
	private static final String DEFAULT_CONSOLE_HOME = "/opt/centralconsole";
	
	/**
	 * Folder where the backed up logs are stored
	 */
	private static final String DEFAULT_LOG_FOLDER = DEFAULT_CONSOLE_HOME + "/logs";
	
	/**
	 * A single sender shared by all calls: every sendEmail call overwrites its host, credentials
	 * and properties from that call's MailAccount before sending.
	 */
	@Autowired
	private JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
	
	
	/**
	 * Spring context configuration file.
	 */
	private static final String APPLICATION_CONTEXT = "jsf2-context.xml";
	
	@PostConstruct
	public void init() {

		
	}
	
	
	/* (non-Javadoc)
	 * @see it.dcs.centralconsole.blogic.interfaces.IProcessMonitor#monitor()
	 */
	@Override
	public void monitor() {
		try {
			logger.info("monitor CALLED ");
			
			// The service list is reloaded on every pass and kept in the javaServices field, which
			// getJavaService reads, so it must be loaded before that step.
			Query q = this.entityManager.createQuery("SELECT j from JavaService j");
			javaServices = q.getResultList();
			for (JavaService js : javaServices) {
				System.out.println(js);
			}
			
			List<ProcessInfo> pInfos = getProcessInfos();
			pInfos = getJavaService(pInfos);
			pInfos = getCPUFreq(pInfos);
			// getCPUFreq returns null when top cannot be run, in which case this step throws and
			// the pass ends in the catch below with nothing restarted.
			pInfos = getHeapUsage(pInfos);
			pInfos = evaluateRestart(pInfos);
			for (ProcessInfo pid : pInfos) {
				logger.info("processInfo " + pid);
			}
			// One timestamp is shared by the zip names, the persisted restart time and the mail
			// text, so all three agree.
			Date restartTime = new Date();
			// The backup runs before restart, so the zip holds the log as it stood when the
			// thresholds were crossed.
			backupLog(pInfos, restartTime);
			pInfos = restart(pInfos, restartTime);
			sendMailToAdministrators(pInfos, restartTime);
			
		} catch (Exception e) {
			// An exception in any step ends the whole pass here, and every later step is skipped.
			logger.error(e.getMessage(),e);
		}
		
	}
	
	
	/**
	 * Backups the application log before restarting.
	 * 
	 * @param pInfos
	 * @param restartTime
	 */
	public void backupLog (List<ProcessInfo> pInfos, Date restartTime) {
		
		for (ProcessInfo p : pInfos) {

			if (p.getToRestart()) {
				String serverHome = p.getJavaService().getServerHome();
				// A separator is appended only when missing, so /srv/tomcat and /srv/tomcat/ give
				// the same path.
				if (!serverHome.endsWith(File.separator)) {
					serverHome = serverHome + File.separator;
				}
				DateFormat df = new SimpleDateFormat("yyyy_MM_dd_HHmm");
				String formattedDate = df.format(restartTime);
				// Example: server home /srv/tomcat and service shop read
				// /srv/tomcat/logs/catalina.out and write /opt/centralconsole/logs/shop_ followed
				// by the yyyy_MM_dd_HHmm time and .zip.
				String outputLogName = DEFAULT_LOG_FOLDER + File.separator + p.getJavaService().getServiceName() + "_" + formattedDate + ".zip"; 
				// The zip path is recorded before compressing, so restart persists it even if
				// compression fails.
				p.setLogFile(outputLogName);
				
				compress(serverHome + "logs" + File.separator + "catalina.out", outputLogName , "catalina.out");
				
			}
				
		}

	}
	
	
	/**
	 * Compresses a file into a ZIP.
	 * 
	 * @param inputFile
	 * @param zipFile
	 * @param entryName
	 */
	public void compress(String inputFile, String zipFile, String entryName) {
		// try-with-resources closes both streams, and closing the ZipOutputStream also finishes
		// its single entry.
		try (ZipOutputStream out =
					new ZipOutputStream(new BufferedOutputStream( new FileOutputStream( zipFile ) ) );
				BufferedInputStream in =
					new BufferedInputStream(new FileInputStream(inputFile))) {
			// Copies in 1000-byte chunks; count bounds each write, so the last partial chunk is
			// written without padding.
			byte data[] = new byte[1000];  
			out.putNextEntry(new ZipEntry(entryName));  
			int count;  

			while((count = in.read(data,0,1000)) != -1) {  
				out.write(data, 0, count);  
			}
		} catch (Exception e) {
			// Failures are only logged, so a missing catalina.out does not stop that service from
			// being restarted.
			logger.error(e.getMessage(), e);
		}

	}	


	/**
	 * Verifies if a restart threashold has been reached.
	 * 
	 * @param pInfos
	 * @return
	 */
	public List<ProcessInfo> evaluateRestart(List<ProcessInfo> pInfos) {
		
		for (ProcessInfo p : pInfos) {

			// Processes with no matched JavaService, or with autorestart off, are never flagged.
			if (p.getJavaService() != null && p.getJavaService().getAutorestart()) {
				
				int countOfThresholdReached = 0;
				// Counts samples at or above the threshold, whether consecutive or not: with
				// threshold 90, times 5 and 20 samples of which 6 are 90 or more, the process is
				// flagged.
				for (Integer freq : p.getCpuFreqs()) {
					if (freq >= p.getJavaService().getCpuThresholdForRestart()) {
						countOfThresholdReached++;
					}
				}
				if (countOfThresholdReached >= p.getJavaService().getCpuTimesForRestart()) {
					p.setMotivation("CPU has reached " + countOfThresholdReached + " threshold. Restarting.");
					p.setToRestart(true);
				}
				
				if (p.getJavaService().getHeapAnalysis() != null) {
					if (p.getJavaService().getHeapAnalysis()) {
						
						// Any heap region at 100% or more flags the process; the last such
						// region's message overwrites the motivation, including a CPU message set
						// above.
						for (String key : p.getHeapUsages().keySet()) {
							Float value = p.getHeapUsages().get(key);
							if (value >= 100) {
								p.setMotivation("Memory has reached " + value + "% threshold. Restarting.");
								p.setToRestart(true);
							} 
						}
						
					}
				}

				
				
			}
			
		}

		return pInfos;
		
	}


	/**
	 * Restarts the required services. 
	 * @param pInfos
	 * 
	 * @return
	 */
	public List<ProcessInfo> restart(List<ProcessInfo> pInfos, Date restartTime) {
		
		for (ProcessInfo p : pInfos) {

			if (p.getToRestart()) {
				// The command is passed as an argument array, so it runs without a shell, as
				// service followed by the service name and restart.
				String[] RESTART_COMMAND= new String[] {"service", p.getJavaService().getServiceName(), "restart"};
				try {
					Process process = Runtime.getRuntime().exec(RESTART_COMMAND);
					// recorded as restarted only when the command succeeded
					p.setRestarted(process.waitFor() == 0);
				} catch (IOException e) {
					logger.error(e.getMessage(), e);
				} catch (InterruptedException e) {
					logger.error(e.getMessage(), e);
				} 
				// The restart time is set and the ProcessInfo persisted even when exec threw, in
				// which case setRestarted is never called here.
				p.setRestartTime(restartTime);
				this.entityManager.persist(p);
			}
				
		}

		return pInfos;
		
	}


	/**
	 * Retrieve the heap usage for the processes with the flag Heap analysis activated.
	 * 
	 * @param pInfos
	 * @return
	 */
	private List<ProcessInfo> getHeapUsage(List<ProcessInfo> pInfos) {

		for (ProcessInfo pInfo : pInfos) {
			
			if (pInfo.getJavaService() != null && Boolean.TRUE.equals(pInfo.getJavaService().getHeapAnalysis())) {
				// The constant is cloned so the %pid% substitution leaves the shared array
				// unchanged; pid 4321 gives jmap -heap 4321.
				String[] jmapCommand = JMAP_COMMAND.clone();
				jmapCommand[2] = jmapCommand[2].replace("%pid%", pInfo.getPid().toString());
				
				try {
					Process p = Runtime.getRuntime().exec(jmapCommand);
					p.waitFor();
					BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream() ) );
					String line = "";
					int counter = 0;
					// Only the usage lines of the jmap output are parsed
					while((line = input.readLine()) != null) {
						counter++;
						if ((counter < 28 || (counter > 28 && counter < 33)  || 
								(counter > 33 && counter < 38) || 
								(counter > 38 && counter < 43) || 
								(counter > 43 && counter < 48))) {
							continue;
						} else if (counter == 28) {
							// Keeps the text up to and including the first dot, so 45.67 becomes
							// 45. and parses to 45.0; only the integer part survives.
							line = line.trim();
							int dotPosition = line.indexOf(".");
							line = line.substring(0, dotPosition + 1);
							pInfo.getHeapUsages().put(ProcessInfo.EDEN, Float.parseFloat(line));
						} else if (counter == 33) {
							line = line.trim();
							int dotPosition = line.indexOf(".");
							line = line.substring(0, dotPosition + 1);
							pInfo.getHeapUsages().put(ProcessInfo.FROM, Float.parseFloat(line));
						} else if (counter == 38) {
							line = line.trim();
							int dotPosition = line.indexOf(".");
							line = line.substring(0, dotPosition + 1);
							pInfo.getHeapUsages().put(ProcessInfo.OLDGEN, Float.parseFloat(line));
						} else if (counter == 43) {
							line = line.trim();
							int dotPosition = line.indexOf(".");
							line = line.substring(0, dotPosition + 1);
							pInfo.getHeapUsages().put(ProcessInfo.PERMGEN, Float.parseFloat(line));
						}
					} 
					input.close();
					logger.info("Memory Analysis Finished for process " + pInfo.getJavaService().getServiceName() + ": " + pInfo.getHeapUsages());
				} catch (IOException e) {
					logger.error(e.getMessage(),e );
				} catch (InterruptedException e) {
					logger.error(e.getMessage(),e );
				} 
			}
			
		}

		
		return pInfos;
	}
	
	/**
	 * Sends an email to the administrators when the service has been restarted. 
	 * 
	 * @param pInfos
	 * @param restartTime
	 */
	private void sendMailToAdministrators(List<ProcessInfo> pInfos, Date restartTime) {
		
		ICentralConsoleService centralConsoleService = (ICentralConsoleService) this.ctx.getBean("centralConsoleService");
		
		// Only users in a group named ADMIN receive mail.
		List<User> administrators = this.entityManager.createQuery("Select u From User u, IN(u.groups) g Where g.name = 'ADMIN'").getResultList();

		// getSingleResult throws if the MailAccount with id 1 or the SERVICE_RESTART template is
		// missing, which ends the pass in monitor before any mail is sent.
		MailAccount mailAccount = (MailAccount) this.entityManager.createQuery("Select ma From MailAccount ma Where ma.id = 1").getSingleResult();
		
		MailTemplate mailTemplate = (MailTemplate) this.entityManager.createQuery("Select mt From MailTemplate mt Where mt.mailType = 'SERVICE_RESTART'").getSingleResult();

		for (ProcessInfo p : pInfos) {
			// Only processes whose restart command exited with status 0 are reported.
			if (p.getRestarted()) {
				
				// Fills %pid%, %serviceName% and %restartTime%; %customerList% is filled below and
				// stays in the text if the customer lookup throws.
				String text = mailTemplate.getText()
						.replace("%pid%", String.valueOf(p.getPid()))
						.replace("%serviceName%", p.getJavaService().getServiceName())
						.replace("%restartTime%", restartTime.toString()) 
						+ "\n";
				
				text = text + "The motivation is the following: " + p.getMotivation();
				try {
					List<Customer> restartedCustomers = centralConsoleService.findAllCustomers(p.getJavaService());
					String restartCustString = "";
					for (Customer c : restartedCustomers) {
						restartCustString = restartCustString + c.getName() + ", ";
					}
					//Removing last comma
					if (!restartCustString.isEmpty()) {
						// Drops the trailing separator: names A and B first build A, B, and end as
						// A, B.
						restartCustString =	restartCustString.substring(0, restartCustString.length() - 2);
					}
					text = text.replace("%customerList%", restartCustString);
				} catch (CentralConsoleServiceException e) {
					logger.error(e.getMessage(), e);
				}
				
				for (User admin : administrators) {
					// Administrators with a null or empty email are skipped.
					if (admin.getEmail() != null && !admin.getEmail().equals("")) {
						// one Mail record for each administrator
						Mail mail = new Mail();
						mail.setRecordCreationTime(new Date());
						mail.setMailStatus(Mail.MailStatus.TO_SEND);
						mail.setFromField(mailAccount.getEmailAddress());
						mail.setSubjectField(mailTemplate.getSubject());
						mail.setReplyTo(mailAccount.getReplyTo());
						mail.setMessageField(text);
						mail.setToField(admin.getEmail());
						sendEmail(mail, mailAccount);
					}
				}
			}
				
		}

	}


	/* (non-Javadoc)
	 * @see it.dcs.centralconsole.blogic.interfaces.IProcessMonitor#sendEmail(it.dcs.centralconsole.model.Mail, it.dcs.centralconsole.model.MailAccount)
	 */
	@Override
	public boolean sendEmail(Mail mail, MailAccount mailAccount) {
		logger.info("sendEmail CALLED");

		// The record is stored as TO_SEND before any SMTP work, so a failed send leaves it in that
		// state.
		mail.setMailStatus(Mail.MailStatus.TO_SEND);
		entityManager.persist(mail);

		// These settings replace those left by the previous call on the shared sender.
		mailSender.setHost(mailAccount.getSmtpServer());
		mailSender.setUsername(mailAccount.getUsername());
		mailSender.setPassword(mailAccount.getPassword());
		
		Properties p = new Properties();
		p.put("mail.smtp.auth", "false");
		p.put("mail.smtp.host", mailAccount.getSmtpServer());
		p.setProperty("mail.from",mail.getFromField());
		p.setProperty("mail.smtp.from",mailAccount.getReturnPath());
		
		mailSender.setJavaMailProperties(p);
		try {
			MimeMessage msg = mailSender.createMimeMessage();
			
			MimeMessageHelper helper = new MimeMessageHelper(msg);
			
			helper.setSubject(mail.getSubjectField());
			
			InternetAddress addressFrom = new InternetAddress(mail.getFromField());
			helper.setFrom(addressFrom);
			
			InternetAddress replyTo = new InternetAddress(mail.getReplyTo());
			helper.setReplyTo(replyTo);
			
			helper.setSentDate(new Date());
			
			// true marks the body as HTML.
			helper.setText(mail.getMessageField(), true);
			// A semicolon-separated To field is sent as separate messages: setTo replaces the
			// recipient on the same message before each send, and an address that cannot be parsed
			// is logged and skipped.
			String [] parts = mail.getToField().split(";");
			for (String part : parts) {
				try {
					helper.setTo(new InternetAddress(part));
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
					continue;
				}
				mailSender.send(msg);
				
			}
			

			// The status becomes SENT once the loop ends, even if some addresses were skipped; a
			// send failure jumps to the catch and returns false instead.
			mail.setMailStatus(Mail.MailStatus.SENT);
			entityManager.merge(mail);

			return true;
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
		
		return false;
		
	}
	
	
	/**
	 * Retrieves the CPU hungriness for every process.
	 * 
	 * @param pInfos
	 * @return
	 */
	private List<ProcessInfo> getCPUFreq(List<ProcessInfo> pInfos) {
		String[] TOP_COMMAND= new String[3];
		TOP_COMMAND[0] = "/bin/sh";
		TOP_COMMAND[1] = "-c";
		// Builds one top call covering every pid: pids 100 and 200 give top -b -n 20  -p 100 -p
		// 200, so each process gets up to 20 samples.
		String topCommand = "top -b -n " + NUMBER_OF_ITERATIONS + " ";
		String options = "";
		for (int i = 0; i < pInfos.size(); i++) {
			logger.info("pid " + pInfos.get(i).getPid() + " command " + pInfos.get(i).getCommand());
			options += " -p " + pInfos.get(i).getPid();
		}
		TOP_COMMAND[2] = topCommand + options;

		try {
			Process p = Runtime.getRuntime().exec(TOP_COMMAND);
			p.waitFor();

			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream() ) );
			String line = "";
			String[] splitted;
			while((line = input.readLine()) != null) {
				for (ProcessInfo pInfo : pInfos) {
					// The trailing space stops pid 12 from matching a line for pid 123.
					if (line.trim().startsWith(pInfo.getPid() + " ")) {
						// Splitting on single spaces leaves empty strings between runs of spaces;
						// dropping them leaves one entry per column, and index 8 is read as %CPU.
						splitted = line.split(" ");
						List<String> parsedValues = new ArrayList<String>();
						for (String s : splitted) {
							if (!s.equals("")) {
								parsedValues.add(s);
							}
						}
						// top prints %CPU with decimals (12.5): its integer part is kept
						String cpuPerc = parsedValues.get(8).split("[.,]")[0];
						pInfo.getCpuFreqs().add(Integer.parseInt(cpuPerc));
					}
				}
			}
			input.close();
			return pInfos;
		} catch (IOException e) {
			logger.error(e.getMessage(),e);
		} catch (InterruptedException e) {
			logger.error(e.getMessage(),e);
		}
		
		// Reached only when top cannot be run or the wait is interrupted.
		return null;
	}
	
	
	/**
	 * Enriches the ProcessInfo list with the corresponding JavaService.
	 * 
	 * @param pInfos
	 * @return
	 */
	private List<ProcessInfo> getJavaService(List<ProcessInfo> pInfos) {
		
		logger.info("getJavaService CALLED");
		for (ProcessInfo p : pInfos) {
			for (JavaService j : javaServices) {
				// A process matches when its command contains the service's server home; if
				// several homes match, the last service in the list wins, and unmatched processes
				// get no service here.
				if (p.getCommand().contains(j.getServerHome())) { 
					p.setJavaService(j);
				}
			}
		}

		return pInfos;
	}
	

	/* (non-Javadoc)
	 * @see it.dcs.centralconsole.blogic.interfaces.IProcessMonitor#getProcessInfos()
	 */
	@Override
	public List<ProcessInfo> getProcessInfos() {
		
		List<ProcessInfo> pids = new ArrayList<ProcessInfo>();
		
		try {
			// Runs through /bin/sh so the pipe works; the grep -v grep stage drops the grep
			// process itself from the output.
			Process p = Runtime.getRuntime().exec(PS_COMMAND);
			p.waitFor();

			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream() ) );
			String line = "";
			String[] splitted;
			ProcessInfo pInfo;
			while((line = input.readLine()) != null) {
				splitted = line.split(" ");
				List<String> parsedValues = new ArrayList<String>();
				for (String s : splitted) {
					if (!s.equals("")) {
						parsedValues.add(s);
					}
				}
				pInfo = new ProcessInfo();
				// After empty tokens are removed, index 1 is taken as the pid and index 11 is
				// stored as the command, the field getJavaService searches for a server home.
				pInfo.setPid(Integer.parseInt(parsedValues.get(1)));
				pInfo.setCommand(parsedValues.get(11));
				pids.add(pInfo);
			}
			input.close();
			return pids;
		} catch (IOException e) {
			logger.error(e.getMessage(),e);
		} catch (InterruptedException e) {
			logger.error(e.getMessage(),e);
		}
		
		// On failure, returns whatever was parsed before the error, possibly an empty list.
		return pids;
	}
	
	/**
	 * Main method which starts the spring application context and starts the monitoring.
	 */
	public static void main (String[] args) {

		// Boots the Spring context from the classpath and runs one monitoring pass.
		ApplicationContext ctx = new ClassPathXmlApplicationContext(APPLICATION_CONTEXT);

		IProcessMonitor processMonitor = (IProcessMonitor) ctx.getBean("processMonitor");
		processMonitor.monitor();
	}


}
