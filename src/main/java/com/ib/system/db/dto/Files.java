/*
 * Persistent record of an uploaded file in FILES: name, storage path, optional content bytes,
 * content type, signed and personal-data flags, and export details. Beside the mapped columns it
 * carries transient fields that are never written to FILES: the FileObject link id, uploader,
 * upload date, official/type/purpose values, a parent object reference, a compare value and
 * signature check results. These are filled by the 8- or 12-argument constructors or by setters.
 * The parent reference is read only by toSystemJournal, which adds it as a joined object to the
 * journal entry, and getIdentInfo supplies the filename as the identifying text.
 */
package com.ib.system.db.dto;

import com.ib.system.BaseSystemData;
import com.ib.system.SysConstants;
import com.ib.system.db.AuditExt;
import com.ib.system.db.JournalAttr;
import com.ib.system.db.TrackableEntity;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.utils.VerifySignature;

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
import javax.persistence.Transient;

/**
 * <B>DTO обект.</B><BR>
 * Данни за файл, качен в системата
 *
 */
@Entity
@Table(name = "FILES")
public class Files extends TrackableEntity implements AuditExt {

    private static final long serialVersionUID = -625136388299076952L;

    /**
     * allocationSize 1 makes each new FILE_ID come straight from SEQ_FILES, with no block of ids
     * reserved ahead on the client side.
     */
    @SequenceGenerator(name = "Files", sequenceName = "SEQ_FILES", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "Files")
    @Column(name = "FILE_ID")
    private Integer id;

    @JournalAttr(label = "filename", defaultText = "Име на файл")
    @Column(name = "FILENAME")
    private String filename;

    @Column(name = "PATH")
    private String path;

    @JournalAttr(label = "signed", defaultText = "Подписан", classifID = "26")
    @Column(name = "SIGNED")
    private Integer signed;

    @JournalAttr(label = "fileInfo", defaultText = "Допълнителна информация")
    @Column(name = "FILE_INFO")
    private String fileInfo;

    @JournalAttr(label = "personalData", defaultText = "Съдържа лични данни", classifID = "26")
    @Column(name = "PERSONAL_DATA")
    private Integer personalData;

    @JournalAttr(label = "contentType", defaultText = "Тип на съдържанието")
    @Column(name = "CONTENT_TYPE")
    private String contentType;

    /**
     * Neither argument constructor sets this, so objects built through them hold null content
     * until setContent is called.
     */
    @Column(name = "CONTENT")
    private byte[] content;

    /**
     * The EXPORT_* columns are reached only through their getters and setters; no method in this
     * class reads them.
     */
    @Column(name = "EXPORT_IP")
    private String exportIP;

    @Column(name = "EXPORT_GUID")
    private String exportGuid;

    @Column(name = "EXPORT_TIME")
    private Date exportTime;

    @Column(name = "EXPORT_USER")
    private Integer exportUser;
    
    //Системно поле
    @Transient
    private Integer fileObjectId;

    //Системно поле
    @Transient
    private Integer uploadUser;

    //Системно поле
    @Transient
    private Date uploadDate;

    //Системно поле
    @Transient
    @JournalAttr(label = "official", defaultText = "Официален документ", classifID = "26")
    private Integer official;

    /**
     * Transient like the fields above: fileType and filePurpose share their names with FileObject
     * columns but are not stored in FILES.
     */
    @Transient
    @JournalAttr(label = "fileType", defaultText = "Вид документ в прикачен файл", classifID = "141")
    private Integer fileType;

    @Transient
    @JournalAttr(label = "filePurpose", defaultText = "Предназначение", classifID = "115")
    private Integer filePurpose;

    /**
     * Parent reference set by setParrentID and setParentObjCode and read only by toSystemJournal;
     * it has no getter.
     */
    @Transient
    private Integer parentId;

    @Transient
    private Integer parrentObjCode;

    @Transient
    private Integer fileCompare;

    /**
     * Starts as an empty list, so callers can add results without a null check;
     * setVerifySignatureList can replace it, even with null.
     */
    @Transient
    private List<VerifySignature> verifySignatureList = new ArrayList<>();

    public Files() {
	super();
    }

    /**
     * 8-аргументен конструктор
     * 
     * @param id
     *            ид файл
     * @param filename
     *            Име на файл
     * @param contentType
     *            Тип на съдържанието
     * @param fileObjectId
     *            ид на запис в FileObject(по този fileObjectId подлежи на идентификация файла)
     */
    public Files(Integer id, String filename, String contentType, Integer fileObjectId, Integer uploadUser, Date uploadDate, Integer parentId,
	    Integer parentObjCode) {

	// Fills only identity and upload fields, leaving signed, personalData, official, fileType and
	// filePurpose null.
	this.id = id;
	this.filename = filename;
	this.contentType = contentType;
	this.fileObjectId = fileObjectId;
	this.uploadUser = uploadUser;
	this.uploadDate = uploadDate;
	// The parent values go through the setters, so a later toSystemJournal joins this file to
	// parentId whenever it is non-null.
	setParrentID(parentId);
	setParentObjCode(parentObjCode);

    }

    /**
     * 12-аргументен конструктор
     * 
     * @param id
     *            ид файл
     * @param filename
     *            Име на файл
     * @param personalData
     *            Съдържа лични данни
     * @param contentType
     *            Тип на съдържанието
     * @param signed
     *            Подписан
     * @param official
     *            Официален
     * @param fileType
     *            Вид документ в прикачен файл
     * @param filePurpose
     *            Предназначение
     * @param fileObjectId
     *            ид на запис в FileObject
     * @param uploadUser
     *            Ид на потребител
     * @param uploadDate
     *            Дата на качване на файла
     * @param fileInfo
     *            Допълнителна информация
     */
    public Files(Integer id, String filename, Integer personalData, String contentType, Integer signed, Integer official, Integer fileType, Integer filePurpose,
	    Integer fileObjectId, Integer uploadUser, Date uploadDate, String fileInfo) {

	// Unlike the 8-argument form, this one leaves parentId and parrentObjCode null, so a journal
	// entry built from such an object carries no joined object.
	this.id = id;
	this.filename = filename;
	this.personalData = personalData;
	this.contentType = contentType;
	this.signed = signed;
	this.official = official;
	this.fileType = fileType;
	this.filePurpose = filePurpose;
	this.fileObjectId = fileObjectId;
	this.uploadUser = uploadUser;
	this.uploadDate = uploadDate;
	this.fileInfo = fileInfo;

    }

    /**
     * Journal object code for file records, separate from the one FileObject returns.
     */
    @Override
    public Integer getCodeMainObject() {
	return SysConstants.CODE_ZNACHENIE_JOURNAL_FILE;
    }

    public byte[] getContent() {
	return content;
    }

    public String getContentType() {
	return contentType;
    }

    public String getFileInfo() {
	return fileInfo;
    }

    public String getFilename() {
	return filename;
    }

    public Integer getFileObjectId() {
	return fileObjectId;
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

    public Integer getOfficial() {
	return official;
    }

    public String getPath() {
	return path;
    }

    public Integer getPersonalData() {
	return personalData;
    }

    public Integer getSigned() {
	return signed;
    }

    public Date getUploadDate() {
	return uploadDate;
    }

    public Integer getUploadUser() {
	return uploadUser;
    }

    /**
     * Rows use the same {null, label, column, value} shape as FileObject. SIGNED and PERSONAL_DATA
     * are decoded for the given language and date; the rest are printed raw. Content, export
     * columns and every transient field are left out, and the superclass rows follow.
     */
    @Override
    public List<Object[]> printObject(BaseSystemData sd, Integer lang, Date date) throws DbErrorException {
	List<Object[]> result = new ArrayList<>();

	result.add(new Object[] { null, "ИД Файл", "FILE_ID", id });
	result.add(new Object[] { null, "Име на файл", "FILENAME", filename });
	result.add(new Object[] { null, "Път на файлова система", "PATH", path });
	result.add(new Object[] { null, "Подписан", "SIGNED", sd.decodeItem(SysConstants.CODE_CLASSIF_DANE, signed, lang, date) });
	result.add(new Object[] { null, "Допълнителна информация", "FILE_INFO", fileInfo });
	result.add(new Object[] { null, "Съдържа лични данни", "PERSONAL_DATA", sd.decodeItem(SysConstants.CODE_CLASSIF_DANE, personalData, lang, date) });
	result.add(new Object[] { null, "Вид съдържание", "CONTENT_TYPE", contentType });
	result.addAll(super.printObject(sd, lang, date));
	return result;
    }

    public void setContent(byte[] content) {
	this.content = content;
    }

    public void setContentType(String contentType) {
	this.contentType = contentType;
    }

    public void setFileInfo(String fileInfo) {
	this.fileInfo = fileInfo;
    }

    public void setFilename(String filename) {
	this.filename = filename;
    }

    public void setFileObjectId(Integer fileObjectId) {
	this.fileObjectId = fileObjectId;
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

    public void setOfficial(Integer official) {
	this.official = official;
    }

    public void setPath(String path) {
	this.path = path;
    }

    public void setPersonalData(Integer personalData) {
	this.personalData = personalData;
    }

    public void setSigned(Integer signed) {
	this.signed = signed;
    }

    public void setUploadDate(Date uploadDate) {
	this.uploadDate = uploadDate;
    }

    public void setUploadUser(Integer uploadUser) {
	this.uploadUser = uploadUser;
    }

    public String getExportIP() {
	return exportIP;
    }

    public void setExportIP(String exportIP) {
	this.exportIP = exportIP;
    }

    public String getExportGuid() {
	return exportGuid;
    }

    public void setExportGuid(String exportGuid) {
	this.exportGuid = exportGuid;
    }

    public Date getExportTime() {
	return exportTime;
    }

    public void setExportTime(Date exportTime) {
	this.exportTime = exportTime;
    }

    public Integer getExportUser() {
	return exportUser;
    }

    public void setExportUser(Integer exportUser) {
	this.exportUser = exportUser;
    }

    public void setParrentID(Integer parentId) {
	this.parentId = parentId;
    }

    public void setParentObjCode(Integer parrentObjCode) {
	this.parrentObjCode = parrentObjCode;
    }

    public Integer getFileCompare() {
	return fileCompare;
    }

    public void setFileCompare(Integer fileCompare) {
	this.fileCompare = fileCompare;
    }

    /**
     * Builds a new journal entry from this file: the main object code, the id, the filename as
     * identifying text and the current time as action date.
     */
    @Override
    public SystemJournal toSystemJournal() throws DbErrorException {

	SystemJournal dj = new SystemJournal();
	dj.setCodeObject(getCodeMainObject());
	dj.setIdObject(getId());
	dj.setIdentObject(getIdentInfo());
	// The action time is taken when the entry is built, not from uploadDate.
	dj.setDateAction(new Date());

	// For example, a file built with parentId 15 and parentObjCode 7 yields joined code 7 and
	// joined id 15. With parentId null both joined fields stay unset, even if parrentObjCode holds
	// a value.
	if (parentId != null) {

	    dj.setJoinedCodeObject1(parrentObjCode);
	    dj.setJoinedIdObject1(parentId);
	}
	return dj;
    }

    /**
     * Identifying text is the filename alone, which is null if it was never set.
     */
    @Override
    public String getIdentInfo() throws DbErrorException {
	return filename;
    }

    public List<VerifySignature> getVerifySignatureList() {
	return verifySignatureList;
    }

    public void setVerifySignatureList(List<VerifySignature> verifySignatureList) {
	this.verifySignatureList = verifySignatureList;
    }

}
