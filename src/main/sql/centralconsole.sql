-- Every table of the console, and the rows its jobs need. Loading it again starts afresh.
-- mysql -u centralconsole -pcentralconsole centralconsole < src/main/sql/centralconsole.sql

DROP TABLE IF EXISTS SERVICES, JAVA_NODES, CENTRAL_DBS, JAVA_SERVICES, MONITOR_ANALYSIS, PROCESS_INFOS,
	CUSTOMERS, CUSTOMER_JAVA_SERVICES, BACKUP_DBS, LOG_ANALYSIS, LOG_ANALYZER_TASKS, LOG_EXCEPTIONS,
	LOG_EXCEPTION_RULES, LOG_REPORT_RULES, MAIL_ACCOUNTS, MAIL_TEMPLATES, MAIL_MAIL, SECURITY_GROUPS,
	USERS, USERS_SECURITY_GROUPS;

CREATE TABLE SERVICES (
	id INT AUTO_INCREMENT PRIMARY KEY,
	serviceName VARCHAR(255),
	artifactName VARCHAR(255),
	propertyFileName VARCHAR(255)
);

CREATE TABLE JAVA_NODES (
	id INT AUTO_INCREMENT PRIMARY KEY,
	serverIP VARCHAR(64)
);

CREATE TABLE CENTRAL_DBS (
	id INT AUTO_INCREMENT PRIMARY KEY,
	dbURL VARCHAR(255),
	dbUsername VARCHAR(255),
	dbPassword VARCHAR(255)
);

CREATE TABLE JAVA_SERVICES (
	id INT AUTO_INCREMENT PRIMARY KEY,
	serviceType VARCHAR(20),
	serverHome VARCHAR(255),
	serviceName VARCHAR(255),
	contextName VARCHAR(255),
	autorestart BOOLEAN,
	cpuThresholdForRestart INT,
	cpuTimesForRestart INT,
	heapAnalysis BOOLEAN,
	idArtifact INT,
	JavaNodeID INT,
	centralDBId INT
);

CREATE TABLE MONITOR_ANALYSIS (
	id INT AUTO_INCREMENT PRIMARY KEY,
	idJavaService INT,
	analysisTime DATETIME,
	statusOfService VARCHAR(20),
	virtMemory INT NOT NULL DEFAULT 0,
	resMemory INT NOT NULL DEFAULT 0
);

CREATE TABLE PROCESS_INFOS (
	id INT AUTO_INCREMENT PRIMARY KEY,
	pid INT,
	command VARCHAR(4096),
	javaServiceID INT,
	toRestart BOOLEAN,
	restarted BOOLEAN,
	restartTime DATETIME,
	logFile VARCHAR(255),
	motivation VARCHAR(255)
);

CREATE TABLE CUSTOMERS (
	id INT AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(255),
	status VARCHAR(255),
	dbUrl VARCHAR(255),
	dbName VARCHAR(255),
	dbUsername VARCHAR(255),
	dbPassword VARCHAR(255),
	idJavaService INT
);

CREATE TABLE CUSTOMER_JAVA_SERVICES (
	id INT AUTO_INCREMENT PRIMARY KEY,
	idCustomer INT,
	idJavaService INT
);

CREATE TABLE BACKUP_DBS (
	id INT AUTO_INCREMENT PRIMARY KEY,
	idCustomer INT,
	fileName VARCHAR(255),
	backupTime DATETIME
);

CREATE TABLE LOG_ANALYSIS (
	id INT AUTO_INCREMENT PRIMARY KEY,
	idJavaService INT,
	status VARCHAR(20),
	lastDateTimeAnalyzed DATETIME,
	isLastTimeAnalyzedException BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE LOG_ANALYZER_TASKS (
	id INT AUTO_INCREMENT PRIMARY KEY,
	javaNodeID INT,
	status VARCHAR(20)
);

CREATE TABLE LOG_EXCEPTIONS (
	id INT AUTO_INCREMENT PRIMARY KEY,
	idLogAnalysis INT,
	exceptionName VARCHAR(255),
	exceptionStackTrace TEXT,
	exceptionTime DATETIME
);

CREATE TABLE LOG_EXCEPTION_RULES (
	id INT AUTO_INCREMENT PRIMARY KEY,
	idLogAnalysis INT,
	exceptionName VARCHAR(255),
	status VARCHAR(20)
);

CREATE TABLE LOG_REPORT_RULES (
	id INT AUTO_INCREMENT PRIMARY KEY,
	idLogAnalysis INT,
	idUser INT
);

CREATE TABLE MAIL_ACCOUNTS (
	id INT AUTO_INCREMENT PRIMARY KEY,
	emailAddress VARCHAR(255),
	replyTo VARCHAR(255),
	returnPath VARCHAR(255),
	smtpServer VARCHAR(255),
	username VARCHAR(255),
	password VARCHAR(255)
);

CREATE TABLE MAIL_TEMPLATES (
	id INT AUTO_INCREMENT PRIMARY KEY,
	mailType VARCHAR(40),
	subject VARCHAR(255),
	text TEXT
);

CREATE TABLE MAIL_MAIL (
	id INT AUTO_INCREMENT PRIMARY KEY,
	fromField VARCHAR(255),
	replyTo VARCHAR(255),
	toField VARCHAR(1024),
	ccField VARCHAR(1024),
	subjectField VARCHAR(255),
	messageField TEXT,
	mailStatus VARCHAR(20),
	recordCreationTime DATE,
	updateUserID INT,
	lastUpdateTime DATETIME
);

CREATE TABLE SECURITY_GROUPS (
	id INT AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(255)
);

CREATE TABLE USERS (
	id INT AUTO_INCREMENT PRIMARY KEY,
	username VARCHAR(255),
	password VARCHAR(32),
	firstName VARCHAR(255),
	email VARCHAR(255),
	accountState VARCHAR(20),
	lastAccessTime DATETIME,
	idCustomer INT
);

CREATE TABLE USERS_SECURITY_GROUPS (
	idUser INT,
	idGroup INT
);

INSERT INTO JAVA_NODES (id, serverIP) VALUES (1, '127.0.0.1');

INSERT INTO SECURITY_GROUPS (id, name) VALUES (1, 'ADMIN');

-- password: admin (MD5 hex)
INSERT INTO USERS (id, username, password, firstName, email, accountState)
	VALUES (1, 'admin', MD5('admin'), 'Administrator', 'admin@localhost', 'ACTIVE');
INSERT INTO USERS_SECURITY_GROUPS (idUser, idGroup) VALUES (1, 1);

-- the sender of every mail; smtpServer is the SMTP host, its port is the smtp.port setting
INSERT INTO MAIL_ACCOUNTS (id, emailAddress, replyTo, returnPath, smtpServer)
	VALUES (1, 'console@localhost', 'console@localhost', 'console@localhost', 'localhost');

INSERT INTO MAIL_TEMPLATES (mailType, subject, text) VALUES
	('SERVICE_RESTART', 'Service restarted',
		'The service %serviceName% (pid %pid%) was restarted at %restartTime%.<br/>Customers: %customerList%<br/>'),
	('LOG_ANALYZER_EVENT', 'Exceptions in the log',
		'Exceptions found in the log of %serviceName%:<br/>%exceptionsDetail%');
