/*
 * JPA entity for one monitoring sample of a JavaService: when it was taken, the status observed
 * and two memory readings. Rows go to MONITOR_ANALYSIS with a database-generated key and a
 * many-to-one link to the service through the idJavaService column.
 */
package it.dcs.centralconsole.model;

import it.dcs.centralconsole.model.enums.StatusOfService;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "MONITOR_ANALYSIS")
public class MonitorAnalysis implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database identity column assigns the key on insert, so a new instance keeps 0 until it
     * is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;

    @ManyToOne
    @JoinColumn(name = "idJavaService")
    private JavaService javaService;

    /**
     * Mapped as TIMESTAMP, so the time of day is kept, not just the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date analysisTime;

    /**
     * Stored as the constant's name, so renaming a StatusOfService constant breaks reading older
     * rows, while reordering the constants does not.
     */
    @Enumerated(EnumType.STRING)
    private StatusOfService statusOfService;

    private int virtMemory;
    private int resMemory;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public JavaService getJavaService() {
        return javaService;
    }

    public void setJavaService(JavaService javaService) {
        this.javaService = javaService;
    }

    public Date getAnalysisTime() {
        return analysisTime;
    }

    public void setAnalysisTime(Date analysisTime) {
        this.analysisTime = analysisTime;
    }

    public StatusOfService getStatusOfService() {
        return statusOfService;
    }

    public void setStatusOfService(StatusOfService statusOfService) {
        this.statusOfService = statusOfService;
    }

    public int getVirtMemory() {
        return virtMemory;
    }

    public void setVirtMemory(int virtMemory) {
        this.virtMemory = virtMemory;
    }

    public int getResMemory() {
        return resMemory;
    }

    public void setResMemory(int resMemory) {
        this.resMemory = resMemory;
    }

    /**
     * Leaves out javaService, so printing a sample never prints the linked service.
     */
    @Override
    public String toString() {
        return "MonitorAnalysis [id=" + id + ", analysisTime=" + analysisTime + ", statusOfService="
                + statusOfService + ", virtMemory=" + virtMemory + ", resMemory=" + resMemory + "]";
    }

}
