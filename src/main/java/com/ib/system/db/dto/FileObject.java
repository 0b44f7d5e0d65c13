/*
 * Persistent link row in FILE_OBJECTS that ties a file, by fileId, to an owning object named by
 * the pair objectId and objectCode. It also holds an official flag, a file type and a file
 * purpose. Ids come from the SEQ_FILE_OBJECTS sequence. The row reports itself as not auditable.
 * printObject turns it into label/column/value rows, decoding the object kind and official flag
 * through BaseSystemData before adding the rows inherited from TrackableEntity.
 */
package com.ib.system.db.dto;

import com.ib.system.BaseSystemData;
import com.ib.system.SysConstants;
import com.ib.system.db.JournalAttr;
import com.ib.system.db.TrackableEntity;
import com.ib.system.exceptions.DbErrorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * <B>DTO обект.</B><BR>
 * Обединяващ данни за връзката между файл и обект в системата
 *
 */
@Entity
@Table(name = "FILE_OBJECTS")
public class FileObject extends TrackableEntity {

    private static final long serialVersionUID = -8217807415355547248L;

    /**
     * allocationSize 1 makes each new id come straight from SEQ_FILE_OBJECTS, with no block of ids
     * reserved ahead on the client side.
     */
    @SequenceGenerator(name = "FileObject", sequenceName = "SEQ_FILE_OBJECTS", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "FileObject")
    @Column(name = "ID")
    private Integer id;

    @Column(name = "OBJECT_ID")
    private Integer objectId;

    @Column(name = "OBJECT_CODE")
    private Integer objectCode;

    @Column(name = "FILE_ID")
    private Integer fileId;

    /**
     * The journal attribute ties this flag to classification 26, while printObject decodes it
     * against CODE_CLASSIF_DANE.
     */
    @JournalAttr(label = "official", defaultText = "Официален документ", classifID = "26")
    @Column(name = "OFFICIAL")
    private Integer official;

    @Column(name = "FILE_TYPE")
    private Integer fileType;

    @Column(name = "FILE_PURPOSE")
    private Integer filePurpose;

    public FileObject() {
	super();
    }

    /**
     * Builds a link for a known owner before the file is attached, so fileId, official, fileType
     * and filePurpose stay null until their setters are called.
     */
    public FileObject(Integer objectId, Integer objectCode) {

	this.objectId = objectId;
	this.objectCode = objectCode;

    }

    /**
     * Journal object code for link rows; Files returns a different constant, so the two entity
     * types keep separate journal codes.
     */
    @Override
    public Integer getCodeMainObject() {
	return SysConstants.CODE_ZNACHENIE_JOURNAL_FILE_OBJECT;
    }

    public Integer getFileId() {
	return fileId;
    }

    public Integer getFilePurpose() {
	return filePurpose;
    }

    public Integer getFileType() {
	return fileType;
    }

    @Override
    public Integer getId() {
	return id;
    }

    public Integer getObjectCode() {
	return objectCode;
    }

    public Integer getObjectId() {
	return objectId;
    }

    public Integer getOfficial() {
	return official;
    }

    /**
     * Always false, whatever the field values, so link rows are marked not auditable.
     */
    @Override
    public boolean isAuditable() {
	return false;
    }

    @Override
    public List<Object[]> printObject(BaseSystemData sd, Integer lang, Date date) throws DbErrorException {

	List<Object[]> result = new ArrayList<>();

	result.add(new Object[] { null, "ИД", "ID", id });
	result.add(new Object[] { null, "ИД Файл", "FILE_ID", fileId });
	result.add(new Object[] { null, "ИД Обект", "OBJECT_ID", objectId });
	result.add(new Object[] { null, "Вид обект", "OBJECT_CODE", sd.decodeItem(SysConstants.CODE_CLASIF_OBJECTS, objectCode, lang, date) });
	result.add(new Object[] { null, "Официален", "OFFICIAL", sd.decodeItem(SysConstants.CODE_CLASSIF_DANE, official, lang, date) });
	result.add(new Object[] { null, "Вид файл", "FILE_TYPE", fileType });
	result.add(new Object[] { null, "Предназначение", "FILE_PURPOSE", filePurpose });

	result.addAll(super.printObject(sd, lang, date));
	return result;

    }

    public void setFileId(Integer fileId) {
	this.fileId = fileId;
    }

    public void setFilePurpose(Integer filePurpose) {
	this.filePurpose = filePurpose;
    }

    public void setFileType(Integer fileType) {
	this.fileType = fileType;
    }

    public void setId(Integer id) {
	this.id = id;
    }

    public void setObjectCode(Integer objectCode) {
	this.objectCode = objectCode;
    }

    public void setObjectId(Integer objectId) {
	this.objectId = objectId;
    }

    public void setOfficial(Integer official) {
	this.official = official;
    }
}
