/*
 * JPA entity for a Java service in JAVA_SERVICES, linking it to its artifact, node and central
 * database, and to the customer associations and monitor analyses that point back to it. Artifact
 * is mapped twice on the same idArtifact column: artifact is the writable side and service the
 * read-only one. getLastMonitorAnalysis prefers a non-persisted override and otherwise takes the
 * last element of the monitorAnalysis list. Equality and hashing use only the id, so two unsaved
 * instances, both with id 0, count as equal.
 */
package it.dcs.centralconsole.model;

import it.dcs.centralconsole.model.enums.ServiceType;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table( name = "JAVA_SERVICES")
public class JavaService implements Serializable{
	protected static final long serialVersionUID = 1L;
	/**
	 * Assigned by the provider with the AUTO strategy; it stays 0 until the entity is persisted,
	 * which is what equals and hashCode compare.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private int id;
	/**
	 * Stored as the constant name, so renaming a ServiceType constant leaves existing rows
	 * unreadable as that value.
	 */
	@Enumerated(EnumType.STRING)
	private ServiceType serviceType;
	private String serverHome;
	private String serviceName;
	private String contextName;
	/**
	 * Wrapper types let these columns be null, so callers that unbox them must handle null.
	 */
	private Boolean autorestart;
	private Integer cpuThresholdForRestart;
	private Integer cpuTimesForRestart;
	private Boolean heapAnalysis;
	/**
	 * Owning mapping of idArtifact; changes to this field are the ones written to the column.
	 */
	@ManyToOne
	@JoinColumn(name="idArtifact")	
	private Artifact artifact;
	/**
	 * The same Artifact as artifact, read from its column, under the name the queries use.
	 */
	@ManyToOne
	@JoinColumn(name="idArtifact", insertable=false, updatable=false)
	private Artifact service;
	@ManyToOne
	@JoinColumn(name = "JavaNodeID")
	private JavaNode javaNode;
	
	/**
	 * Inverse side mapped by javaService in CustomerJavaService; adding to this list alone does
	 * not set the foreign key.
	 */
	@OneToMany(mappedBy="javaService")
	private List<CustomerJavaService> customerJavaServices;
	
	/**
	 * No ordering is declared, so the last element used by getLastMonitorAnalysis depends on the
	 * order the provider loads the rows in.
	 */
	@OneToMany(mappedBy="javaService")
	private List<MonitorAnalysis> monitorAnalysis;
	
	@ManyToOne
	@JoinColumn(name = "centralDBId")
	private CentralDb centralDb;

	/**
	 * Not persisted. Once set, the getter below returns it instead of the list's last analysis.
	 */
	private transient MonitorAnalysis lastMonitorAnalysis;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getServerHome() {
		return serverHome;
	}
	public void setServerHome(String serverHome) {
		this.serverHome = serverHome;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public Boolean getAutorestart() {
		return autorestart;
	}
	public void setAutorestart(Boolean autorestart) {
		this.autorestart = autorestart;
	}
	public Integer getCpuThresholdForRestart() {
		return cpuThresholdForRestart;
	}
	public void setCpuThresholdForRestart(Integer cpuThresholdForRestart) {
		this.cpuThresholdForRestart = cpuThresholdForRestart;
	}
	public Integer getCpuTimesForRestart() {
		return cpuTimesForRestart;
	}
	public void setCpuTimesForRestart(Integer cpuTimesForRestart) {
		this.cpuTimesForRestart = cpuTimesForRestart;
	}
	public List<CustomerJavaService> getCustomerJavaServices() {
		return customerJavaServices;
	}
	public void setCustomerJavaServices(List<CustomerJavaService> customerJavaServices) {
		this.customerJavaServices = customerJavaServices;
	}
	public String getContextName() {
		return contextName;
	}
	public void setContextName(String contextName) {
		this.contextName = contextName;
	}

	public Boolean getHeapAnalysis() {
		return heapAnalysis;
	}
	public void setHeapAnalysis(Boolean heapAnalysis) {
		this.heapAnalysis = heapAnalysis;
	}
	public ServiceType getServiceType() {
		return serviceType;
	}
	public void setServiceType(ServiceType serviceType) {
		this.serviceType = serviceType;
	}
	public JavaNode getJavaNode() {
		return javaNode;
	}
	public void setJavaNode(JavaNode javaNode) {
		this.javaNode = javaNode;
	}
	public List<MonitorAnalysis> getMonitorAnalysis() {
		return monitorAnalysis;
	}
	public void setMonitorAnalysis(List<MonitorAnalysis> monitorAnalysis) {
		this.monitorAnalysis = monitorAnalysis;
	}
	public MonitorAnalysis getLastMonitorAnalysis() {
		// Example: override null and list [a, b, c] gives c; override null and list null or empty
		// gives null; any set override is returned whatever the list holds.
		if (lastMonitorAnalysis != null || monitorAnalysis == null || monitorAnalysis.isEmpty())
			return lastMonitorAnalysis;
		return monitorAnalysis.get(monitorAnalysis.size()-1);
	}
	public void setLastMonitorAnalysis(MonitorAnalysis lastMonitorAnalysis) {
		this.lastMonitorAnalysis = lastMonitorAnalysis;
	}
	public CentralDb getCentralDb() {
		return centralDb;
	}
	public void setCentralDb(CentralDb centralDb) {
		this.centralDb = centralDb;
	}
	/**
	 * Hash is 31 + id, so id 5 gives 36, consistent with equals comparing ids only.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass instance with an equal id is not equal.
		if (getClass() != obj.getClass())
			return false;
		JavaService other = (JavaService) obj;
		if (id != other.id)
			return false;
		return true;
	}
	public Artifact getArtifact() {
		return artifact;
	}
	public void setArtifact(Artifact artifact) {
		this.artifact = artifact;
	}
}
