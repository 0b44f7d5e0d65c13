/*
 * JAXB root element LogicalListContainer that wraps one SyslogicListOpisEntity together with an
 * export date and a user id for XML binding.
 */
package com.ib.system.db.dto;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * <B>XML контейнер за обработка на списъци.</B><BR>
 * 
 *
 */

@XmlRootElement(name = "LogicalListContainer")
public class LogicalListContainer {

    private Date dateExport;

    private Integer userId;
    
    /**
     * Starts as a new empty instance, so getList returns non-null unless setList(null) was called.
     */
    private SyslogicListOpisEntity list = new SyslogicListOpisEntity();

    public LogicalListContainer() {
    }

    @XmlElement(name = "dateExport")
    public Date getDateExport() {
	return dateExport;
    }

    public void setDateExport(Date dateExport) {
	this.dateExport = dateExport;
    }

    @XmlElement(name = "list")
    public SyslogicListOpisEntity getList() {
	return list;
    }

    public void setList(SyslogicListOpisEntity list) {
	this.list = list;
    }

    public Integer getUserId() {
	return userId;
    }

    @XmlElement(name = "userId")
    public void setUserId(Integer userId) {
	this.userId = userId;
    }

}
