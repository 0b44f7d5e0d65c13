package com.ib.system.db.dao;

import com.aspose.words.Document;
import com.ib.system.ActiveUser;
import com.ib.system.SysConstants;
import com.ib.system.db.AbstractDAO;
import com.ib.system.db.JPA;
import com.ib.system.db.dto.FileObject;
import com.ib.system.db.dto.Files;
import com.ib.system.db.dto.SystemJournal;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.ObjectInUseException;
import com.ib.system.exceptions.RestClientException;
import com.ib.system.rest.SystemRestClient;
import com.ib.system.utils.SearchUtils;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class : com.ib.system.db.dao.FilesDAO
 * Файлови обекти
 */
public class FilesDAO extends AbstractDAO<Files> {// NOSONAR

	/**
	 * Зареждане на връзка между файл и обект
	 */
	private class FileObjectDAO extends AbstractDAO<FileObject> {
		/**
		 * The nested DAO reuses the outer DAO's active user, so link records are registered under
		 * the same user.
		 */
		FileObjectDAO() {
			super(FileObject.class, FilesDAO.this.getUser());
		}
	}

	/** Логер */
	private static final Logger LOGGER = LoggerFactory.getLogger(FilesDAO.class);

	/**
	 * Заявка за зареждание на файл с метаданните
	 */
	private static final String SELECT_BY_FILE_OBJECT_DOP_SQL = //
			" select NEW Files(f.id, f.filename, f.personalData, f.contentType, f.signed, fo.official, fo.fileType, fo.filePurpose, fo.id, fo.userReg, fo.dateReg ,f.fileInfo) "//
					+ " from Files f "//
					+ " inner join FileObject fo on fo.fileId = f.id "//
					+ " where fo.objectId = :objectIdArg and fo.objectCode = :objectCodeArg ";

	/**
	 * Заявка за зареждане на файлове с метаданните.
	 */
	private static final String SELECT_BY_FILE_OBJECT_SQL = //
			" select NEW Files(f.id, f.filename, f.contentType, fo.id, fo.userReg, fo.dateReg, fo.objectId, fo.objectCode) "//
					+ " from Files f "//
					+ " inner join FileObject fo on fo.fileId = f.id "//
					+ " where fo.objectId = :objectIdArg and fo.objectCode = :objectCodeArg ";

	/**
	 * Конструктор
	 *
	 * @param user - активния потребител
	 */
	public FilesDAO(ActiveUser user) {
		super(Files.class, user);
	}

	/**
	 * Изтриване на файл от БД.
	 * <p>
	 * - изтрива се връзка в FILE_OBJECTS<br>
	 * - проверка дали има други връзки на същия файл<br>
	 * - ако има само прави журнална записка<br>
	 * - ако няма трие файла
	 *
	 * @param item файла който ще се трие
	 * @throws DbErrorException - при грешка при работа с БД
	 * @throws ObjectInUseException - ако файла се ползва
	 */
	public void deleteFileObject(Files item) throws DbErrorException, ObjectInUseException {
		// Without a file ID there is nothing to delete, so the call returns silently without
		// removing any link or writing an audit record.
		if (item.getId() == null) {
			return;// не може да се трие
		}
		if (item.getFileObjectId() != null) {
			// трие връзката с обекта на файла
			new FileObjectDAO().deleteById(item.getFileObjectId());
		}

		// проверка за връзки с файла
		Query query = createNativeQuery("select count (*) as cnt from FILE_OBJECTS fo where (:fileObjectId is null or fo.ID != :fileObjectId) and fo.FILE_ID = :fileId")//
				.setParameter("fileObjectId", item.getFileObjectId())//
				.setParameter("fileId", item.getId());

		List<Number> lis = query.getResultList();
		int count = lis.get(0).intValue();

		// The FILES row is deleted only when no object refers to it any more.
		if (count == 0) {// няма други връзки - трие файла
			super.delete(item);
		} else {
			LOGGER.debug("File with ID={}, is used by {} more objects. File is not deleted.", item.getId(), count);
			saveAudit(item, SysConstants.CODE_DEIN_IZTRIVANE);
		}

	}

	/**
	 * Изтриване на файл от БД. Rest услуга.
	 *
	 * @param item файла който ще се трие
	 * @throws RestClientException
	 */
	public void deleteFileObjectRest(Files item) throws RestClientException {
		// The current user's ID is sent with the item so the service acts on behalf of this user.
		SystemRestClient.getInstance().postBinary("system/files/deleteFileObject", new Object[] { getUserId(), item });
	}


	/**
	 * Зареждане на пълните данни на файл по ID. Rest услуга.
	 *
	 * @param id {@link Files#getId()}
	 * @return обект с пълните данни
	 */
	public Files findByIdRest(Object id) throws RestClientException {
		return SystemRestClient.getInstance().getBinary("system/files/findById/" + getUserId() + "/" + id);
	}

	/**
	 * Записва файла, ако е нов, и го обвързва с обекта. При вече записан файл само се прави журнална записка.
	 *
	 * @param item данни за файла
	 * @param objectId ID на обекта към който е файла
	 * @param objectCode код на объекта
	 * @return записания обект
	 * @throws DbErrorException ако има грешка при работа с БД
	 */
	public Files saveFileObject(Files item, Integer objectId, Integer objectCode) throws DbErrorException {
		// These are set before either branch, so the item passed to save or saveAudit already
		// carries the target object.
		item.setParrentID(objectId);
		item.setParentObjCode(objectCode);
		
		if (item.getId() == null) {
			// нов файл
			super.save(item);
			// Flushing writes the new FILES row now, before the FILE_OBJECTS link that points to
			// its ID is saved.
			JPA.getUtil().getEntityManager().flush();
		} else {
			saveAudit(item, SysConstants.CODE_DEIN_ZAPIS);
		}

		// обвързва с обекта
		FileObject fo = new FileObject(objectId, objectCode);
		fo.setFileId(item.getId());
		fo.setOfficial(item.getOfficial());
		fo.setFileType(item.getFileType());
		fo.setFilePurpose(item.getFilePurpose());
		new FileObjectDAO().save(fo);
		// The link's ID and registration data are copied back so the caller's item reflects the
		// saved link.
		item.setFileObjectId(fo.getId());
		item.setUploadUser(fo.getUserReg());
		item.setUploadDate(fo.getDateReg());

		// променя данните за файла на item
		return item;
	}

	/**
	 * Записва файла, ако е нов, и го обвързва с обекта. (Rest услуга).
	 *
	 * @param item данни за файла
	 * @param objectId ID на обекта към който е файла
	 * @param objectCode код на объекта
	 * @return записания обект
	 * @throws RestClientException при грешка в Rest услугата
	 */
	public Files saveFileObjectRest(Files item, Integer objectId, Integer objectCode) throws RestClientException {
		return SystemRestClient.getInstance().postBinary("system/files/saveFileObject", new Object[] { getUserId(), item, objectId, objectCode });
	}

	/**
	 * Зарежда файлове по ID на обекта. Извлича също метаданните на файла
	 *
	 * @see Files#Files(Integer, String, String, Integer, Integer, Date, Integer, Integer)
	 *
	 * @param objectId ID на обекта
	 * @param objectCode код на обекта
	 * @return списък с файловете от туи обект
	 * @throws DbErrorException ако има грешка при работа с БД
	 */
	public List<Files> selectByFileObject(Integer objectId, Integer objectCode) throws DbErrorException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("selectByFileObject(objectId={},objectCode={})", objectId, objectCode);
		}

		try {
			// The selected fields do not include the file content, so only metadata is loaded.
			TypedQuery<Files> q = getEntityManager()//
					.createQuery(SELECT_BY_FILE_OBJECT_SQL, Files.class)//
					.setParameter("objectIdArg", objectId)//
					.setParameter("objectCodeArg", objectCode);

			return q.getResultList();
		} catch (Exception e) {
			throw new DbErrorException("Грешка при търсене на файлове.", e);
		}
	}
	
	/**
	 * Зарежда файлове по ID на обекта. Извлича също метаданните на файла като включва всички параметри от метаданните
	 *
	 * @param objectId ID на обекта
	 * @param objectCode код на обекта
	 * @return списък с файловете от туи обект
	 * @throws DbErrorException ако има грешка при работа с БД
	 */
	public List<Files> selectByFileObjectDop(Integer objectId, Integer objectCode) throws DbErrorException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("selectByFileObjectDop(objectId={},objectCode={})", objectId, objectCode);
		}

		try {
			// This query fills more metadata than selectByFileObject, including personal data,
			// signed flag, official flag, type, purpose and file info.
			TypedQuery<Files> q = getEntityManager()//
					.createQuery(SELECT_BY_FILE_OBJECT_DOP_SQL, Files.class)//
					.setParameter("objectIdArg", objectId)//
					.setParameter("objectCodeArg", objectCode);

			return q.getResultList();
		} catch (Exception e) {
			throw new DbErrorException("Грешка при търсене на файлове.", e);
		}
	}	

	/**
	 * Зарежда файлове по ID на обекта. Извлича също метаданните на файла. Rest услуга.
	 *
	 * @see Files#Files(Integer, String, String, Integer, Integer, Date, Integer, Integer)
	 *
	 * @param objectId ID на обекта
	 * @param objectCode код на обекта
	 * @return списък с файловете от туи обект
	 * @throws RestClientException при грешка в Rest услугата
	 */
	public List<Files> selectByFileObjectRest(Integer objectId, Integer objectCode) throws RestClientException {
		return SystemRestClient.getInstance().postBinary(
				"system/files/selectByFileObject", new Integer[] { this.getUserId(), objectId, objectCode });
	}


	/**
	 * Актуализира данни за файл
	 *
	 * @param item актуалдани данни
	 * @param onlyFiles if true update FILES, if false update FILE_OBJECT, if <code>null</code> update bouth
	 * @throws DbErrorException ако има грешка при работа с БД
	 */
	public Files updateFileObject(Files item, Boolean onlyFiles) throws DbErrorException {
		// Without a link ID nothing is updated and no audit record is written; the item comes back
		// unchanged.
		if (item.getFileObjectId() == null) {
			return item;
		}

		try {
			// актулизира данните за връзката с обекта
			if (onlyFiles == null || onlyFiles.equals(false)) {
				StringBuilder sql = new StringBuilder();
				sql.append(" update FILE_OBJECTS set ");
				sql.append(" USER_LAST_MOD = :userLastMod, DATE_LAST_MOD = :dateLastMod ");

				// A null OFFICIAL keeps the stored value, while a null file type or purpose below
				// clears its column.
				if (item.getOfficial() != null) {
					sql.append(" , OFFICIAL = :official ");
				}
				if (item.getFileType() != null) {
					sql.append(" , FILE_TYPE = :fileType ");
				} else {
					sql.append(" , FILE_TYPE = null ");
				}
				if (item.getFilePurpose() != null) {
					sql.append(" , FILE_PURPOSE = :filePurpose ");
				} else {
					sql.append(" , FILE_PURPOSE = null ");
				}

				sql.append(" where ID = :fileObjectId ");

				Query query = createNativeQuery(sql.toString());

				query.setParameter("userLastMod", getUserId())//
						.setParameter("dateLastMod", new Date());

				// Each parameter is bound under the same condition that added its placeholder, so
				// the SQL and the bindings always match.
				if (item.getOfficial() != null) {
					query.setParameter("official", item.getOfficial());
				}
				if (item.getFileType() != null) {
					query.setParameter("fileType", item.getFileType());
				}
				if (item.getFilePurpose() != null) {
					query.setParameter("filePurpose", item.getFilePurpose());
				}

				query.setParameter("fileObjectId", item.getFileObjectId());
				query.executeUpdate();
			}

			// актулизира данните в таблицата с файловете
			if (onlyFiles == null || onlyFiles.equals(true)) {
				StringBuilder sql = new StringBuilder();
				sql.append(" update FILES set ");
				sql.append(" USER_LAST_MOD = :userLastMod, DATE_LAST_MOD = :dateLastMod ");

				// Null personal data or file info keeps the stored values.
				if (item.getPersonalData() != null) {
					sql.append(" , PERSONAL_DATA = :personalData ");
				}
				if (item.getFileInfo() != null) {
					sql.append(" , FILE_INFO = :fileInfo ");
				}

				sql.append(" where FILE_ID = :fileId ");

				Query query = createNativeQuery(sql.toString());

				query.setParameter("userLastMod", getUserId())//
						.setParameter("dateLastMod", new Date());

				if (item.getPersonalData() != null) {
					query.setParameter("personalData", item.getPersonalData());
				}
				if (item.getFileInfo() != null) {
					query.setParameter("fileInfo", item.getFileInfo());
				}

				query.setParameter("fileId", item.getId());
				query.executeUpdate();
			}

			saveAudit(item, SysConstants.CODE_DEIN_KOREKCIA);// журнализира редакцията

			return item;
		} catch (Exception e) {
			throw new DbErrorException("Грешка при актуализация на данни от файл.", e);
		}
	}

	/**
	 * Генерира име на файл за съхранение на нова версия на същия файл при редакция
	 */
	public String generateExportNameForEdit(Files file, Long typeAction, Integer idObj) {
		String name = ""; //formata e DocuWrk.брой_подписи.тип.guid.idобект.разширение
		// Only a file already marked for export gets the generated name; otherwise the stored
		// filename is returned unchanged.
		if (file.getExportGuid() != null && !file.getExportGuid().trim().isEmpty()) {//има EXPORT_GUID - файлът е експортиран за редакция
			//извличам броя на цифровите подписи на документа
			long countSignatures = 0l;
			if (file.getContent() != null) {
				//проверка за подписано
				ByteArrayInputStream bis = new ByteArrayInputStream(file.getContent());
				// Content the document library cannot read counts as having no signatures.
				try {
					Document doc = new Document(bis);
					countSignatures = doc.getDigitalSignatures().getCount();
				} catch (Exception e) {
					countSignatures = 0l;
				}
			}
			// Counts and action types below 10 are padded to two digits; larger values are used as
			// they are.
			String stringSign = "" + countSignatures;
			if (stringSign.length() == 1) {
				stringSign = "0" + stringSign;
			}
			// A null action type becomes "00".
			String stringType = "00";
			if (typeAction != null) {
				if (typeAction > 9l) {
					stringType = "" + typeAction;
				} else {
					stringType = "0" + typeAction;
				}
			}
			//get file extension
			int dotIndex = file.getFilename().lastIndexOf(".");
			String extension = dotIndex >= 0 ? file.getFilename().substring(dotIndex) : "";
			// Example: 1 signature, action 3, export GUID g, object 42, file "a.docx" gives
			// "DocuWrk.01.03.g.42.docx".
			name = "DocuWrk." + stringSign + "." + stringType + "." + file.getExportGuid() + "." + idObj + extension;
			return name;
		}
		return file.getFilename();
	}



	/**
	 * Returns null when the file was locked and marked for export. If another lock already exists,
	 * returns a message naming its holder and lock time instead.
	 */
	public String markFileForExport(Integer idFile, String ip) throws DbErrorException {

		try {
			// проверка дали файлът е заключен от друг потребител
			String sql = "select ADM_USERS.NAMES, ADM_USERS.USERNAME, LOCK_OBJECTS.LOCK_DATE from LOCK_OBJECTS, ADM_USERS where LOCK_OBJECTS.USER_ID =  ADM_USERS.USER_ID and LOCK_OBJECTS.OBJECT_TIP = :TIPO and LOCK_OBJECTS.OBJECT_ID = :IDO";
			Query query = createNativeQuery(sql);
			query.setParameter("TIPO", SysConstants.CODE_ZNACHENIE_JOURNAL_FILE);
			query.setParameter("IDO", idFile);
			List<Object[]> result = query.getResultList();
			// Only the first lock row is reported; name, username and date are each added only
			// when present.
			if (result.size() > 0) {//намерен запис в лок_обджектс
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
				Object[] firstRow = result.get(0);
				String tekst = "Файлът се обработва от";
				if (firstRow[0] != null) {
					tekst += " " + SearchUtils.asString(firstRow[0]);
				}
				if (firstRow[1] != null) {
					tekst += " (" + SearchUtils.asString(firstRow[1]) + ")";
				}
				if (firstRow[2] != null) {
					tekst += " на " + sdf.format(SearchUtils.asDate(firstRow[2]));
				}
				return tekst;
			}

			// заключване на файла и маркиране за експорт
			query = createNativeQuery("insert into LOCK_OBJECTS (OBJECT_TIP, OBJECT_ID, USER_ID, LOCK_DATE) \tVALUES(:TIPO, :IDO, :IDUSER, :DAT)");
			query.setParameter("TIPO", SysConstants.CODE_ZNACHENIE_JOURNAL_FILE);
			query.setParameter("IDO", idFile);
			query.setParameter("IDUSER", getUser().getUserId());
			query.setParameter("DAT", new Date());
			query.executeUpdate();
			
			// The GUID is 32 lowercase hex characters without hyphens.
			String guid = UUID.randomUUID().toString().toUpperCase();
			guid = guid.replaceAll("-", "").toLowerCase();

			query = createNativeQuery("update FILES set EXPORT_IP = :IP, EXPORT_TIME = :DAT, EXPORT_GUID = :GUID, EXPORT_USER = :IDU where FILE_ID = :IDD");
			query.setParameter("IP", ip);
			query.setParameter("GUID", guid);
			query.setParameter("DAT", new Date());
			query.setParameter("IDD", idFile);
			query.setParameter("IDU", getUser().getUserId());
			query.executeUpdate();
			return null;
		} catch (Exception e) {
			throw new DbErrorException("Грешка при актуализация на данни от файл.", e);
		}

	}

	/**
	 * Актуализира съдържанието и признака за подписване на файлов запис и прави журнални записи за всеки обект,
	 * към който е файлът.
	 *
	 * @param idFile ID на файл
	 * @param newContent новото съдъжрание
	 * @param newSigned новата стойност на SIGNED
	 * @throws DbErrorException грешка при работа с БД
	 */
	public void updateFileContent(Integer idFile, byte[] newContent, Integer newSigned) throws DbErrorException {
		try {
			// One timestamp is shared by the FILES update and every journal record, so they match.
			Date now = new Date();

			Query query = createNativeQuery("update FILES set CONTENT = ?1, SIGNED = ?2, USER_LAST_MOD = ?3, DATE_LAST_MOD = ?4 where FILE_ID = ?5");
			query.setParameter(1, newContent);
			query.setParameter(2, newSigned);
			query.setParameter(3, getUserId());
			query.setParameter(4, now);
			query.setParameter(5, idFile);
			query.executeUpdate();

			// Създава журнални записи
			List<Object[]> rows = createNativeQuery(//
					"select fo.OBJECT_ID, fo.OBJECT_CODE, f.FILENAME "//
							+ " from FILES f "//
							+ " inner join FILE_OBJECTS fo on fo.FILE_ID = f.FILE_ID "//
							+ " where f.FILE_ID = ?1")//
					.setParameter(1, idFile)//
					.getResultList();

			// One journal record is written per linked object; a file with no links gets its
			// content updated but no journal entry.
			for (Object[] row : rows) {
				SystemJournal journal = new SystemJournal(SysConstants.CODE_ZNACHENIE_JOURNAL_FILE, idFile, (String) row[2]);
				journal.setCodeAction(SysConstants.CODE_DEIN_SIGN);
				journal.setDateAction(now);
				journal.setIdUser(getUserId());
				journal.setJoinedIdObject1(SearchUtils.asInteger(row[0]));
				journal.setJoinedCodeObject1(SearchUtils.asInteger(row[1]));

				saveAudit(journal);
			}

		} catch (Exception e) {
			throw new DbErrorException("Грешка при актуализация на файлово съдържание.", e);
		}

	}

	/**
	 * Зареждане на данни от файл по ID. Стойността в content няма да бъде изтеглена
	 *
	 * @param id ID на файл
	 * @return метаданни
	 * @throws DbErrorException грешка при БД
	 */
	public Files findByIdMetaData(Integer id) throws DbErrorException {
		// The inner join means a file without any link finds no row, and getSingleResult then
		// throws, which surfaces as DbErrorException.
		String SQL = //
				"select NEW Files(f.id, f.filename, f.contentType, fo.id, fo.userReg, fo.dateReg, fo.objectId, fo.objectCode) "//
						+ " from Files f "//
						+ " inner join FileObject fo on fo.fileId = f.id "//
						+ " where f.id =:fileId";

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("findByIdMetaData(fileId={})", id);
		}

		try {
			TypedQuery<Files> q = getEntityManager()//
					.createQuery(SQL, Files.class)//
					.setParameter("fileId", id);
			q.setMaxResults(1); // файлът може да е свързан с няколко обекта

			return q.getSingleResult();
		} catch (Exception e) {
			throw new DbErrorException("Грешка при извличане на файл.", e);
		}
	}
}
