/*
 * Maps one row of the SYSTEM_JOURNAL table through JPA. Each row records which user performed
 * which action code on which object, with optional content as bytes or XML and up to two linked
 * object id/code pairs. The id comes from a database sequence on insert. The six-argument
 * constructor builds an entry ready to save, stamped with the current time, while the
 * three-argument one only identifies the object. clone gives a shallow copy.
 */
package com.ib.system.db.dto;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "SYSTEM_JOURNAL")
public class SystemJournal implements Serializable, Cloneable {

	private static final long serialVersionUID = 1737493459727496902L;

	/**
	 * allocationSize 1 makes the provider ask SEQ_SYSTEM_JOURNAL for every new id instead of
	 * reserving blocks, so ids follow the sequence one by one.
	 */
	@SequenceGenerator(name = "SystemJournal", sequenceName = "SEQ_SYSTEM_JOURNAL", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SystemJournal")
	@Column(name = "ID")
	private Integer id;

	@Column(name = "DATE_ACTION")
	private Date dateAction;

	@Column(name = "ID_USER")
	private Integer idUser;

	@Column(name = "CODE_ACTION")
	private Integer codeAction;

	@Column(name = "CODE_OBJECT")
	private Integer codeObject;

	@Column(name = "ID_OBJECT")
	private Integer idObject;

	@Column(name = "IDENT_OBJECT")
	private String identObject;

	@Column(name = "OBJECT_CONTENT")
	private byte[] objectContent;

	@Column(name = "OBJECT_XML")
	private String objectXml;

	@Column(name = "JOINED_ID_OBJECT1")
	private Integer joinedIdObject1;

	@Column(name = "JOINED_CODE_OBJECT1")
	private Integer joinedCodeObject1;

	@Column(name = "JOINED_ID_OBJECT2")
	private Integer joinedIdObject2;

	@Column(name = "JOINED_CODE_OBJECT2")
	private Integer joinedCodeObject2;

	public SystemJournal() {
	}

	/**
	 * idObject is taken as Object and cast to Integer, so a null passes through, while a
	 * non-Integer value such as a Long throws ClassCastException before the entry is built;
	 * dateAction is set to the moment of construction.
	 */
	public SystemJournal(Integer idUser, Integer codeAction, Integer codeObject, Object idObject, String identObject, byte[] objectContent) {
		this.idUser = idUser;
		this.dateAction = new Date();
		this.codeAction = codeAction;
		this.codeObject = codeObject;
		this.idObject = (Integer) idObject;
		this.identObject = identObject;
		this.objectContent = objectContent;
	}

	/**
	 * Leaves idUser, dateAction and codeAction null, so the entry only names an object until the
	 * rest is set.
	 */
	public SystemJournal(Integer codeObject, Integer idObject, String identObject) {
		this.codeObject = codeObject;
		this.idObject = idObject;
		this.identObject = identObject;
	}

	/**
	 * Unboxes codeAction into an int, so calling this while codeAction is null, as after the
	 * three-argument constructor, throws NullPointerException.
	 */
	public int getCodeAction() {
		return codeAction;
	}

	public Integer getCodeObject() {
		return codeObject;
	}

	public Date getDateAction() {
		return dateAction;
	}

	public Integer getId() {
		return id;
	}

	public String getIdentObject() {
		return identObject;
	}

	public Integer getIdObject() {
		return idObject;
	}

	public Integer getIdUser() {
		return idUser;
	}

	public byte[] getObjectContent() {
		return objectContent;
	}

	public String getObjectXml() {
		return objectXml;
	}

	public void setCodeAction(int codeAction) {
		this.codeAction = codeAction;
	}

	public void setCodeObject(Integer codeObject) {
		this.codeObject = codeObject;
	}

	public void setDateAction(Date dateAction) {
		this.dateAction = dateAction;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setIdentObject(String identObject) {
		this.identObject = identObject;
	}

	public void setIdObject(Integer idObject) {
		this.idObject = idObject;
	}

	public void setIdUser(Integer idUser) {
		this.idUser = idUser;
	}

	public void setObjectContent(byte[] objectContent) {
		this.objectContent = objectContent;
	}

	public void setObjectXml(String objectXml) {
		this.objectXml = objectXml;
	}

	public Integer getJoinedIdObject1() {
		return joinedIdObject1;
	}

	public void setJoinedIdObject1(Integer joinedIdObject1) {
		this.joinedIdObject1 = joinedIdObject1;
	}

	public Integer getJoinedCodeObject1() {
		return joinedCodeObject1;
	}

	public void setJoinedCodeObject1(Integer joinedCodeObject1) {
		this.joinedCodeObject1 = joinedCodeObject1;
	}
	
	public Integer getJoinedIdObject2() {
		return joinedIdObject2;
	}

	public void setJoinedIdObject2(Integer joinedIdObject2) {
		this.joinedIdObject2 = joinedIdObject2;
	}

	public Integer getJoinedCodeObject2() {
		return joinedCodeObject2;
	}

	public void setJoinedCodeObject2(Integer joinedCodeObject2) {
		this.joinedCodeObject2 = joinedCodeObject2;
	}

	/**
	 * Lists only the identifying fields; objectContent, objectXml and the joined pairs are left
	 * out of the text.
	 */
	@Override
	public String toString() {
		return "SystemJournal [id=" + id + ", dateAction=" + dateAction + ", idUser=" + idUser + ", codeAction=" + codeAction + ", codeObject="
				+ codeObject + ", idObject=" + idObject + ", identObject=" + identObject + "]";
	}

	/**
	 * Object.clone copies fields shallowly, so the clone shares the same objectContent array and
	 * dateAction Date with the original, and changing their contents through one shows in the
	 * other.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
