/*
 * Builds a filtered query over the JOB_HISTORY table from optional criteria. Callers set any of
 * the five filter fields, then call buildQuery, which assembles select, from and where text and
 * passes the SQL, a count SQL and the named parameters to the inherited SelectMetadata setters.
 */
package com.ib.system.search;

import com.ib.system.db.SelectMetadata;
import com.ib.system.utils.SearchUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class JobHistorySearch extends SelectMetadata {

	private static final long serialVersionUID = -7594970394860220787L;

	private String  jobKeyName;
	private String  trigKeyName;
	private Date    startTime;
	private Date    endTime;
	private Integer status;		
	
	@Override
	public void buildQuery() {
		Map<String, Object> params = new HashMap<String, Object>();
		StringBuilder select = new StringBuilder();
		StringBuilder from = new StringBuilder();
		StringBuilder where = new StringBuilder();
		// Records whether a filter has been added yet, so the first one opens with " where " and
		// each later one joins with " and ".
		boolean conditions = false;
	
		select.append(" select ID, JOB_KEYNAME, TRIG_KEYNAME, START_TIME, END_TIME, STATUS, COMMENTS, EXCEPTIONS, DESCRIPTION ");
		from.append(" from JOB_HISTORY ");
		where.append(" ");
		
		String jkn = SearchUtils.trimToNULL_Upper(jobKeyName);
		if (jkn != null) {
			where.append(" where ");
			where.append(" upper(JOB_KEYNAME) like :jobKeyName ");
			// Wrapping in % wildcards makes this a substring match against the upper-cased column.
			params.put("jobKeyName", "%" + jkn + "%");
			conditions = true;
		}
		
		String tkn = SearchUtils.trimToNULL_Upper(trigKeyName);
		if (tkn != null) {
			where.append(conditions ? " and " : " where ");
			where.append(" upper(TRIG_KEYNAME) like :trigKeyName ");
			params.put("trigKeyName", "%" + tkn + "%");
			conditions = true;
		}
		
		// The start and end bounds apply to different columns, so a row passes only if it started
		// at or after startTime and ended at or before endTime.
		if (startTime != null) {
			where.append(conditions ? " and " : " where ");
			where.append(" START_TIME >= :startTime ");
			params.put("startTime", startTime);
			conditions = true;
		}
		
		if (endTime != null) {
			where.append(conditions ? " and " : " where ");
			where.append(" END_TIME <= :endTime ");
			params.put("endTime", endTime);
			conditions = true;
		}
					
		// Last filter, so conditions is not updated.
		if (status != null) {			
			where.append(conditions ? " and " : " where ");
			where.append(" STATUS = :status ");
			params.put("status", status);			
		}
						
		setSql("" + select + from + where);
		// Reuses the same where text and parameter map, so the count matches the rows the main
		// query selects.
		setSqlCount(" select count(distinct ID) from JOB_HISTORY " + where);
		setSqlParameters(params);
	}

	public Date getEndTime() {
		return endTime;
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
	
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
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
