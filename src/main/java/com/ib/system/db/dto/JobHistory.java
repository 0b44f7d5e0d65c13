/*
 * Persistent record in JOB_HISTORY of one job run. It holds job and trigger key names, a status
 * code, start and end times, a byte payload, comment, description and exception text. It
 * implements PersistentEntity directly rather than extending TrackableEntity, returns null as its
 * main object code and marks itself not auditable. Ids come from SEQ_JOB_HISTORY; every other
 * field is filled only through setters.
 */
package com.ib.system.db.dto;

import com.ib.system.db.PersistentEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * <B>DTO обект.</B><BR>
 * Позволява да се следят изпълнения на задачи
 *
 */
@Entity
@Table(name = "JOB_HISTORY")
public class JobHistory implements PersistentEntity {

    private static final long serialVersionUID = -5189643264201382023L;

    /**
     * allocationSize 1 makes each new id come straight from SEQ_JOB_HISTORY, with no block
     * reserved ahead on the client side.
     */
    @SequenceGenerator(name = "JobHistory", sequenceName = "SEQ_JOB_HISTORY", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "JobHistory")
    @Column(name = "ID")
    private Integer id;

    @Column(name = "JOB_KEYNAME")
    private String jobKeyName;

    @Column(name = "TRIG_KEYNAME")
    private String trigKeyName;

    @Column(name = "STATUS")
    private Integer status;

    @Column(name = "START_TIME")
    private Date startTime;

    @Column(name = "END_TIME")
    private Date endTime;

    /**
     * Job data kept as raw bytes; this class neither builds nor reads their content.
     */
    @Column(name = "JOB_DATA")
    private byte[] jobData;

    @Column(name = "COMMENTS")
    private String comment;

    @Column(name = "DESCRIPTION")
    private String description;

    /**
     * Exception text of the run, held as a String in EXCEPTIONS rather than as a Throwable.
     */
    @Column(name = "EXCEPTIONS")
    private String exception;

    public String getComment() {
	return comment;
    }

    /**
     * Returns null, so job runs carry no journal object code, unlike the TrackableEntity records
     * in this package.
     */
    @Override
    public Integer getCodeMainObject() {
	return null;
    }

    public String getDescription() {
	return description;
    }

    public Date getEndTime() {
	return endTime;
    }

    public String getException() {
	return exception;
    }

    @Override
    public Integer getId() {
	return id;
    }

    public byte[] getJobData() {
	return jobData;
    }

    public String getJobKeyName() {
	return jobKeyName;
    }

    public Date getStartTime() {
	return startTime;
    }

    public Integer getStatus() {
	return status;
    }

    public String getTrigKeyName() {
	return trigKeyName;
    }

    /**
     * Always false, so job run rows are marked not auditable.
     */
    @Override
    public boolean isAuditable() {
	return false;
    }

    public void setComment(String comment) {
	this.comment = comment;
    }

    public void setDescription(String description) {
	this.description = description;
    }

    public void setEndTime(Date endTime) {
	this.endTime = endTime;
    }

    public void setException(String exception) {
	this.exception = exception;
    }

    public void setId(Integer id) {
	this.id = id;
    }

    public void setJobData(byte[] jobData) {
	this.jobData = jobData;
    }

    public void setJobKeyName(String jobKeyName) {
	this.jobKeyName = jobKeyName;
    }

    public void setStartTime(Date startTime) {
	this.startTime = startTime;
    }

    public void setStatus(Integer status) {
	this.status = status;
    }

    public void setTrigKeyName(String trigKeyName) {
	this.trigKeyName = trigKeyName;
    }

}
