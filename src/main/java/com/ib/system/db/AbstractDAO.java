package com.ib.system.db;

import com.ib.system.ActiveUser;
import com.ib.system.SysConstants;
import com.ib.system.db.dto.SystemJournal;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.ObjectInUseException;
import com.ib.system.exceptions.RestClientException;
import com.ib.system.rest.SystemRestClient;
import com.ib.system.utils.FileUtils;
import com.ib.system.utils.JAXBHelper;
import com.ib.system.utils.SearchUtils;
import com.ib.system.utils.Serializator;

import java.lang.reflect.ParameterizedType;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Приставка за достъп до DATABASE през JPA EntityManager
 *
 * @param  <E>  тип на обекта
 */
public abstract class AbstractDAO<E extends PersistentEntity> {

	//~ Static fields/initializers ---------------------------------------------------------------------------------------------------------------------

	private static final Logger LOGGER = LoggerFactory.getLogger( AbstractDAO.class );

	//~ Instance fields --------------------------------------------------------------------------------------------------------------------------------

	protected Class<E> typeClass;
	/**
	 * This is null unless the three-argument constructor is used; every EntityManager lookup
	 * passes it to JPA.getUtil.
	 */
	private String unitName;
	private ActiveUser user;

	//~ Constructors -----------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Creates a new AbstractDAO object.
	 */
	@SuppressWarnings("unchecked")
	protected AbstractDAO( ActiveUser user ) {
		// This requires the subclass to extend AbstractDAO directly with a concrete type. For
		// example, XDAO extends AbstractDAO<X> gives X.class, while a generic or deeper subclass
		// fails the casts.
		this.typeClass = ( Class<E> ) ( ( ParameterizedType )getClass().getGenericSuperclass() ).getActualTypeArguments()[ 0 ];
		this.user = user;
	}

	/**
	 * Creates a new AbstractDAO object.
	 *
	 * @param  type  entity class
	 * @param  user  active user
	 */
	protected AbstractDAO( Class<E> type, ActiveUser user ) {
		this.typeClass = type;
		this.user = user;
	}

	protected AbstractDAO( Class<E> type, String unitName, ActiveUser user ) {
		this.typeClass = type;
		this.unitName = unitName;
		this.user = user;
	}

	//~ Methods ----------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Call NativeQuery
	 *
	 * @param   queryString
	 *
	 * @return
	 */
	public final Query createNativeQuery( String queryString ) {
		return getEntityManager().createNativeQuery( queryString );
	}

	/**
	 * Call NativeQuery
	 *
	 * @param   queryString
	 * @param   resultSetMapping
	 * @return
	 */
	public Query createNativeQuery( String queryString, String resultSetMapping ) {
		return getEntityManager().createNativeQuery( queryString, resultSetMapping );
	}

	/*
	 * Call Query
	 */
	public final Query createQuery( String queryString ) {
		return getEntityManager().createQuery( queryString );
	}

	/*
	 * Delete performed under same transaction. After return entity object is dettached. So don`t use it ! Ако обекта е одитируем обекта се запамети в одита
	 */
	public void delete(E object) throws DbErrorException, ObjectInUseException {
		
		LOGGER.debug( "BEGIN Изтриване от базата на обект : {}", object );
		// Membership is checked first, and the audit is written before removal so the journal
		// records the object as it was.
		boolean inJPAHB = getEntityManager().contains(object);		
		if ( object.isAuditable() ) {
			saveAudit( object, SysConstants.CODE_DEIN_IZTRIVANE );
		}
		
		//откаченият обект се зарежда наново преди изтриването
		if ( ! inJPAHB ) {
			LOGGER.debug("ATTACH dettached object before DELETE: {}", object);
			// EntityManager.remove rejects detached instances, so the managed copy is loaded by
			// id. The caller's reference is not the removed instance.
			object = findById(object.getId());
		}	
		
		remove(object);
		
		LOGGER.debug( "SUCCESSFUL Изтриване от базата на обект : {}", object );
	}

	/**
	 * Зарежда обекта по ID и го изтрива
	 *
	 * @param  id
	 * @throws DbErrorException
	 * @throws ObjectInUseException
	 */
	public void deleteById( Object id ) throws DbErrorException, ObjectInUseException {
		E obj = findById( id );
		delete( obj );
	}

	/**
	 * Връща всички обекти от типа
	 *
	 * @return         list of all objects
	 * @throws DbErrorException
	 */
	public List<E> findAll() throws DbErrorException {
	
		LOGGER.debug( "Търсят се всички обекти от тип:{}", typeClass.getSimpleName() );	
		try {
			// The query uses the simple class name, so it only works while the entity name equals
			// that name.
			return getEntityManager().createQuery( "from " + typeClass.getSimpleName(), typeClass).getResultList();
		} catch (Exception e) {
			throw new DbErrorException(e);
		}
		
	}


	/**
	 * Търси обект по ID
	 *
	 * @param          id
	 * @return         the found object or null
	 * @throws DbErrorException
	 */
	public E findById(Object id) throws DbErrorException {
		
		if ( LOGGER.isDebugEnabled() ) {
			LOGGER.debug( "Търси се обект от тип:{} с ID={}", typeClass.getSimpleName(), id );
		}
		
		try {
			// JPA find returns null when no row has this id.
			return getEntityManager().find( typeClass, id );
		} catch (Exception e) {
			throw new DbErrorException(e);
		}
		
	}

	
	
	
	
	// ======= helper methods ============


	protected final EntityManager getEntityManager() {
		return JPA.getUtil(unitName).getEntityManager();
	}

	protected final String getUnitName() {
		return unitName;
	}
	
	protected final ActiveUser getUser() {
		return user;
	}

	protected final Integer getUserId() {
		return user != null ? user.getUserId() : null;
	}

	protected final int getUserLang() {
		return user != null ? user.getCurrentLang() : SysConstants.CODE_DEFAULT_LANG;
	}

	/*
	 * Task it's full merge, running under active transaction. Return managed object (fresh copy)
	 */
	protected E merge( E object) throws DbErrorException {
		E ret = null;
		try {
			ret = getEntityManager().merge( object );
		} catch (Exception e) {
			throw new DbErrorException(e);
		}
		return ret;
	}


	/**
	 * pulls next value from the sequance. please make sure you have full access to the sequence in the DB
	 *
	 * @param  seqName
	 *
	 * @return
	 */
	protected final int nextVal( String seqName) throws DbErrorException {
		if ( LOGGER.isDebugEnabled() ) {
			LOGGER.debug( "Get sequance:{} next val", seqName );
		}
		
		// get sequence next value through query	
		String dbName = JPA.getUtil(unitName).getDbVendorName();
		String sql = null;
		// Vendor names are matched exactly; any other vendor uses the ANSI form. For sequence S1,
		// Oracle gives "select S1.nextval from dual" and PostgreSQL gives "SELECT nextval('S1')".
		if ( "ORACLE".equals(dbName)) {
			sql = "select " + seqName + ".nextval from dual";
		} else if ( "POSTGRESQL".equals(dbName)) {
			sql = "SELECT nextval(\'" + seqName + "\') ";
		} else {
			//Default H2 or other, AnsiSQL propertly 
			sql = "SELECT NEXT VALUE FOR " + seqName;
		}
		
		try {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("get next value with this syntax:{}", sql);
			}
			Query query = createNativeQuery(sql);
			return SearchUtils.asInteger(query.getSingleResult());
		} catch (Exception e) {
            throw new DbErrorException(e);
		}
		
	}
	

	protected void persist(E object) throws DbErrorException {
		
		try {
			getEntityManager().persist( object );			
		} catch (Exception e) {
			throw new DbErrorException(e);
		}
		
	}



/**
 * Delete that can be rollback. SQL processed in running transaction. (can raise exception form DB server on couple situation, and after that the transaction should roolback)
 * 
 * @param object
 * @throws DbErrorException
 * @throws ObjectInUseException
 */
    protected void remove(E object) throws DbErrorException, ObjectInUseException  {

        try {
			getEntityManager().remove( object );
        } catch (Exception e) {
			throw new DbErrorException(e);
		}
		
    }


	/**
	 * Записва обекта в базата (нов или модифициран)
	 *
	 * @param          object
	 * @return         return the managed (persisted) object
	 * @throws DbErrorException
	 */
	public E save(E object) throws DbErrorException {

		E ret = null;
		// The action is decided before persist, because persist can assign an id and the record
		// would then be journaled as a correction.
		final int codeAction = object.getId() == null ? SysConstants.CODE_DEIN_ZAPIS : SysConstants.CODE_DEIN_KOREKCIA; 

		if ( LOGGER.isDebugEnabled() ) {
			LOGGER.debug( "BEGIN Записване в базата на обект : {}", object );	
		}
		
		if(object.getId() == null) {
			// A new object gets registration fields and an existing one gets last-modified fields.
			// The user id is null when there is no active user.
			object.setUserReg(getUserId());
			object.setDateReg(new Date());
			persist(object);
			ret = object;
		} else {
			object.setUserLastMod(getUserId());
			object.setDateLastMod(new Date());
			// merge returns a managed copy and leaves the argument detached, so the audit and the
			// caller must use ret.
			ret = merge(object);
		}

		if ( LOGGER.isDebugEnabled() ) {
			LOGGER.debug( "SUCCESSFUL Записване в базата на обект : {}", object );	
		}

		if ( object.isAuditable() ) {
			saveAudit( ret, codeAction ); 
		}

		return ret;
	}
	

	public void saveAudit(E object, int codeAction) throws DbErrorException {

		if ( LOGGER.isDebugEnabled() ) {
			LOGGER.debug( "BEGIN Запис в журнала на обект от тип:{}", typeClass.getSimpleName() );
		}

		try {
			// Flushing runs the pending SQL, so database errors surface before the journal entry
			// is built from the object's state.
			getEntityManager().flush();
			SystemJournal journal;

			if(object instanceof AuditExt) {
				// The XML is taken before the journal is built. A null journal means nothing is
				// recorded, and the success log is skipped.
				String objectXml = JAXBHelper.objectToXml( object, true );
				journal = ((AuditExt)object).toSystemJournal();
				if(journal == null) return;
				journal.setObjectXml(objectXml);
				journal.setIdUser(getUserId());
				journal.setCodeAction(codeAction);
				journal.setDateAction(new Date());
			} else {
				byte[] objectContent = Serializator.serialize2BArray( object.toAuditSerializeObject(getUnitName()));
				journal = new SystemJournal(getUserId(), codeAction, object.getCodeMainObject(), object.getId(), object.getIdentInfo()
						, objectContent);
			}
			
			//going in context DB
			getEntityManager().persist(journal);

			//file system extension  
			if (SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH != null) {
				byte[] data = Serializator.serialize2BArray(journal);
				// The path is used as a plain prefix, so it must end with a separator itself; for
				// example "/j/" and id 42 give "/j/id_42".
				String fileName = SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH + "id_" + journal.getId();
				FileUtils.writeBytesToFile(fileName, data);
			}
			
		} catch (Exception e) {
			throw new DbErrorException(e);
		}

		if ( LOGGER.isDebugEnabled() ) {
			LOGGER.debug( "SUCCESSFUL Запис в журнала на обект от тип:{}", typeClass.getSimpleName() );
		}
	}

	/**
	 * Записва подадено действие за одит (journal) SystemJournal елемент в базата. Има разширение за запис в ФАЙЛОВ РЕПОЗИТОРИ
	 * 
	 * @param journal - элемент за запис в журнала
	 * @throws DbErrorException 
	 */
	public void saveAudit( SystemJournal journal) throws DbErrorException {

		if ( LOGGER.isDebugEnabled() ) {	
			LOGGER.debug( "BEGIN Запис в журнала действие:{},потребител:{}", journal.getCodeAction(), journal.getIdUser() );	
		}

		try {

			getEntityManager().persist(journal);

			//file system extension
			if (SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH != null) {
				byte[] data = Serializator.serialize2BArray(journal);
				String fileName = SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH + "id_" + journal.getId();
				FileUtils.writeBytesToFile(fileName, data);
			}

		} catch (Exception e) {
			// A failed file write is also reported as DbErrorException, even though the journal
			// was already persisted in the context.
			throw new DbErrorException(e);
		}

		if ( LOGGER.isDebugEnabled() ) {
			LOGGER.debug( "SUCCESSFUL Запис в журнала действие:{},потребител:{}", journal.getCodeAction(), journal.getIdUser() );	
		}
	}

	public void saveAuditRest(SystemJournal j) throws RestClientException{
		// Only the REST call happens here, with a two-element array of user id and journal.
		// Nothing is written through the local EntityManager.
		SystemRestClient.getInstance().postBinary("system/journalSave",new Object[] {getUserId(), j});
	}

}
