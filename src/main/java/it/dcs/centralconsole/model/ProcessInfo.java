/*
 * JPA entity for one monitored process of a JavaService: its pid and command, restart flags and
 * restart time, log file and a motivation text. It is stored in PROCESS_INFOS with a many-to-one
 * link through javaServiceID. cpuFreqs and heapUsages are transient, so they live only in memory
 * and start empty again whenever an instance is loaded. toRestart and restarted start as false, so
 * a new instance is neither flagged for restart nor recorded as restarted.
 */
package it.dcs.centralconsole.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "PROCESS_INFOS")
public class ProcessInfo {

    /**
     * Static, so JPA maps no column for these constants.
     */
    public static final transient String EDEN = "EDEN";
    public static final transient String FROM = "FROM";
    public static final transient String TO = "TO";
    public static final transient String OLDGEN = "OLDGEN";
    public static final transient String PERMGEN = "PERMGEN";

    /**
     * AUTO leaves the id strategy to the JPA provider, unlike the identity column used in
     * MonitorAnalysis.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private int id;

    private Integer pid;

    private String command;

    /**
     * The setter stores the caller's list itself, so later changes made by the caller show up
     * here.
     */
    private transient List<Integer> cpuFreqs = new ArrayList<Integer>();

    private transient Map<String, Float> heapUsages = new HashMap<String, Float>();

    @ManyToOne
    @JoinColumn(name = "javaServiceID")
    private JavaService javaService;

    /**
     * If the column holds NULL, loading sets these wrappers to null, so unboxing them can throw
     * NullPointerException.
     */
    private Boolean toRestart = false;

    private Boolean restarted = false;

    @Temporal(TemporalType.TIMESTAMP)
    private Date restartTime;

    private String logFile;

    private String motivation;

    public Integer getPid() {
        return pid;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public List<Integer> getCpuFreqs() {
        return cpuFreqs;
    }

    public void setCpuFreqs(List<Integer> cpuFreqs) {
        this.cpuFreqs = cpuFreqs;
    }

    public JavaService getJavaService() {
        return javaService;
    }

    public void setJavaService(JavaService javaService) {
        this.javaService = javaService;
    }

    public Boolean getToRestart() {
        return toRestart;
    }

    public void setToRestart(Boolean toRestart) {
        this.toRestart = toRestart;
    }

    public Boolean getRestarted() {
        return restarted;
    }

    public void setRestarted(Boolean restarted) {
        this.restarted = restarted;
    }

    /**
     * Includes javaService, so that object's toString runs too, but leaves out id, restartTime,
     * logFile, heapUsages and motivation.
     */
    @Override
    public String toString() {
        return "ProcessInfo [pid=" + pid + ", command=" + command + ", cpuFreqs=" + cpuFreqs + ", javaService="
                + javaService + ", toRestart=" + toRestart + ", restarted=" + restarted + "]";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getRestartTime() {
        return restartTime;
    }

    public void setRestartTime(Date restartTime) {
        this.restartTime = restartTime;
    }

    public String getLogFile() {
        return logFile;
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public Map<String, Float> getHeapUsages() {
        return heapUsages;
    }

    public void setHeapUsages(Map<String, Float> heapUsages) {
        this.heapUsages = heapUsages;
    }

    public String getMotivation() {
        return motivation;
    }

    public void setMotivation(String motivation) {
        this.motivation = motivation;
    }

}
