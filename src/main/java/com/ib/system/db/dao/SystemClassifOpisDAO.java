package com.ib.system.db.dao;

import com.ib.system.ActiveUser;
import com.ib.system.BaseSystemData;
import com.ib.system.SysConstants;
import com.ib.system.db.JPA;
import com.ib.system.db.MultilangDAO;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.db.dto.SystemClassifContainer;
import com.ib.system.db.dto.SystemClassifOpis;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.ObjectInUseException;
import com.ib.system.utils.Multilang;
import com.ib.system.utils.SearchUtils;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/** Манипулация на обекти {@link SystemClassifOpis}.
 */
public class SystemClassifOpisDAO extends MultilangDAO<SystemClassifOpis>{
	
	public SystemClassifOpisDAO(ActiveUser user) {
		super(SystemClassifOpis.class, user);	
	}
	
	/** override - изтриване на обект и превод */
	@Override
	public void delete (SystemClassifOpis classif) throws DbErrorException, ObjectInUseException{
		
		// провервам дали не се ползва от друг списък
		// само при КЛАСИФИКАЦИИ
		if (!classif.isDynamic() && !classif.isLogical()){
			// Only classic classifications are checked. Rows with T = 0 are logical
			// classifications built on this one, and rows with T = 1 are logic lists using it as
			// the source or target side. Ordering by T lets the loop put a single "!" between the
			// two groups.
			String queryString =
				"select X.* from (" +
					"select o.ID as CODE, 0 as T from SYSTEM_CLASSIF_OPIS o where o.LOGICAL_SOURCE_ID = :CODE_CLASSIF "+ 
					"union "+
					"select distinct o.ID as CODE, 1 as T from SYSLOGIC_LIST_OPIS o where o.CODE_CLASSIF_VOD = :CODE_CLASSIF or o.CODE_CLASSIF_POD = :CODE_CLASSIF "+
				") X order by X.T"
				;
			
			Query query = createNativeQuery(queryString);
			query.setParameter ("CODE_CLASSIF", classif.getId());
			
			List<Object[]> result = query.getResultList();
			StringBuilder refclases = new StringBuilder();
			boolean listMode = false;
			for (Object[] row : result){
				// The message lists the IDs of classifications, then "!", then the list IDs, each
				// followed by a comma. For example, classifications 12 and 15 plus list 30 give
				// "12,15,!30,". If there are only lists, the message has no leading "!".
				if (SearchUtils.asInteger(row[1]) > 0){
					if (!listMode){
						listMode = true;
						if (refclases.length() > 0){
							refclases.append("!");	// string разделител
						}
					}
				}
				refclases.append(SearchUtils.asInteger(row[0]));
				refclases.append(",");
			}
			if (refclases.length() > 0){
				throw new ObjectInUseException(refclases.toString());
			}
		}
		
		// изтривам елементите
		SystemClassifDAO classifDAO = new SystemClassifDAO(getUser());
		// Items are deleted before the description row, so no item is left pointing at a missing
		// classification.
		List<SystemClassif> items= classifDAO.findByCodeClassif(classif.getId());
		for (SystemClassif item : items) {
			classifDAO.delete(item);
		}
		
		super.delete(classif);
	}

	/** Запис на обекта с нов ключ за превод и преводите му.
	 * @param item обект за запис.
	 * @throws DbErrorException.
	 */
	public void doSimpleSave(SystemClassifOpis item) throws DbErrorException {
		
		if (item.getId() == null) { save(item); return; } // persist дава нов ключ и записва преводите
		item.setTekstKey(generateTekstKey());
		save(item);
		saveTranslations (item);
	}
	
	/** Извлича системна класификация и обвързаните с нея, ако има такива, като XML.
	 * @param codeClassif system classif code
	 * @param sd -
	 * @param userId текущият потребител, правещ експорта
	 * @return XML
	 * @throws DbErrorException
	 * @throws JAXBException
	 */
	public String exportSystemClassif(int codeClassif, BaseSystemData sd, Integer userId) throws DbErrorException, JAXBException {
		SystemClassifOpis mainClassif = load (codeClassif);
		
		if (mainClassif == null) {
			return null;
		}
		
		// добавям логическите поставено в списъка
		ArrayList<SystemClassifOpis> list = new ArrayList<SystemClassifOpis>();
		list.add(mainClassif);
		
		for (SystemClassifOpis tek : sd.getAllClassifications(SysConstants.CODE_DEFAULT_LANG)) {
			// The null check is required because comparing with an int unboxes the Integer. A null
			// source ID would throw a NullPointerException here.
			if (tek.getLogicalSourceId()!=null && tek.getLogicalSourceId() == codeClassif) {
				// Each dependent classification is reloaded with its items and translations, so
				// the export carries its full content.
				SystemClassifOpis tekDep = load (tek.getId());
				list.add(tekDep);
			}
		}
		
		SystemClassifContainer container = new SystemClassifContainer ();
		container.setDateExport(new Date());	
		container.setUserId(userId);
		container.setClassifications(list);
		container.setNumberOfClassifications(container.getClassifications().size());
		return marshallOpisClassif(container);
		
	}
	
	/** Извлича масив от {@link SystemClassifOpis} с подходящо име.
	 * @param name - (sy)((sys)(stem))... 
	 * @param onlyClassic покажи only class = 0, logical = 0
	 * @param systemData 
	 * @return
	 * @throws DbErrorException
	 */	
	@SuppressWarnings("unchecked")
	public List<SystemClassifOpis> filterByName (String name, boolean onlyClassic, BaseSystemData systemData) throws DbErrorException{
		try{
			// листа с класификациите, които да не бъдат показвани
			List<Integer> hiddenClassifList;
			String setting = systemData.getSettingsValue("system.hiddenClassifications");
			if (setting != null) {
				// Every part must be a plain integer. A value like "3, 4" fails in
				// Integer.valueOf, and that failure reaches the caller as a DbErrorException.
				String[] ids = setting.split(",");
				hiddenClassifList = new ArrayList<>(ids.length);
				for (String id : ids) {
					hiddenClassifList.add(Integer.valueOf(id));
				}
			} else {
				// Without the setting, only ID 1 is hidden.
				hiddenClassifList = Arrays.asList(1);
			}
			
			StringBuilder queryString = new StringBuilder(
					"select o.ID, m.TEKST, o.ABC_SORT, o.USER_EDITABLE ,o.DNAMIC, o.LOGICAL, o.EXTRNAL from SYSTEM_CLASSIF_OPIS o " +
					" inner join SYSCLASSIF_MULTILANG m on m.TEKST_KEY = o.TEKST_KEY"+
					" where o.ID NOT IN (:hiddenClassifList) and m.LANG =:LANG");
			
			boolean filled = !SearchUtils.isEmpty(name);
			
			if (filled){
				queryString.append(" and UPPER (m.TEKST) like :TEKST");
			}
			
			if (onlyClassic){
				queryString.append(" and o.DNAMIC =:DNAMIC and o.LOGICAL =:LOGICAL");
			}
						
			queryString.append(" ORDER BY o.ID");
			
			Query query = createNativeQuery(queryString.toString(), "filterByName");
			
			query.setParameter("hiddenClassifList", hiddenClassifList);
			query.setParameter("LANG", getUserLang());
			
			if (filled){
				// The text is upper-cased so it matches UPPER(m.TEKST) regardless of case.
				query.setParameter("TEKST", SearchUtils.incomplete(name).toUpperCase());
			}
			if (onlyClassic){
				query.setParameter("DNAMIC", Boolean.FALSE);
				query.setParameter("LOGICAL", Boolean.FALSE);
			}
			
			return query.getResultList();
		}catch (Exception e) {
			throw new DbErrorException("Възникна грешка при търсене на системна класификация.", e);
		}
	}
	
	/** Извлича нелогическите класификации, които не са динамични или са динамични, но не са външни.
	 * @return
	 * @throws DbErrorException
	 */	
	@SuppressWarnings("unchecked")
	public List<SystemClassifOpis> filterClassifForLogicOpis() throws DbErrorException{
		
		String rdbms = JPA.getUtil().getDbVendorName();
		String bTrue = "1";
		String bFalse = "0";
		// The boolean literals are written into the SQL text. PostgreSQL gets true/false and every
		// other vendor gets 1/0.
		if ("POSTGRESQL".equals(rdbms)) {
			bTrue = true + "";
			bFalse = false + "";
		}
		
		try{
			
			StringBuilder queryString = new StringBuilder(
					"select o.ID, m.TEKST, o.ABC_SORT, o.USER_EDITABLE, o.DNAMIC, o.LOGICAL, o.EXTRNAL from SYSTEM_CLASSIF_OPIS o " +
					" inner join SYSCLASSIF_MULTILANG m on m.TEKST_KEY = o.TEKST_KEY"+
					" where m.LANG =:LANG");
			
			queryString.append(" and (o.DNAMIC=" + bFalse + " or (o.DNAMIC=" + bTrue + " and o.EXTRNAL=:EXTRNAL)) and o.LOGICAL =:LOGICAL");
						
			queryString.append(" ORDER BY m.TEKST");
			
			Query query = createNativeQuery(queryString.toString(), "filterByName");
			
			query.setParameter("LANG", getUserLang());

			query.setParameter("EXTRNAL", Boolean.FALSE);
			query.setParameter("LOGICAL", Boolean.FALSE);
			return query.getResultList();
		}catch (Exception e) {
			throw new DbErrorException("Възникна грешка при търсене на системна класификация.", e);
		}
	}
		
	/** Извлича промените в класификациите - и Системни и логически
	 * @param maxH2timeClasif
	 * @param maxH2timeLogical
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<int[]> findClassifModifiedList(java.util.Date maxH2timeClasif, java.util.Date maxH2timeLogical){
		List<int[]> result = new ArrayList<int[]>();
		
		// An item that was never modified counts by its registration date. A classification is
		// returned when its newest item is later than the given time.
		String sql = " select c.CODE_CLASSIF from SYSTEM_CLASSIF c group by c.CODE_CLASSIF"
				+ " having max (case when c.DATE_LAST_MOD is null then c.DATE_REG else c.DATE_LAST_MOD end) > :maxH2time";
		List<Object> classif = getEntityManager().createNativeQuery(sql).setParameter("maxH2time", maxH2timeClasif).getResultList();
		if (classif.size() > 0) {
			for (Object row : classif) {
				// The second element is 0 for a classification code and 1 for a logic list code.
				// Classifications always come first.
				result.add(new int[] {SearchUtils.asInteger(row), 0});
			}
		}
		
		sql = " select c.CODE_LIST from SYSLOGIC_LIST c group by c.CODE_LIST"
				+ " having max (case when c.DATE_LAST_MOD is null then c.DATE_REG else c.DATE_LAST_MOD end) > :maxH2time";
		List<Object> logical = getEntityManager().createNativeQuery(sql).setParameter("maxH2time", maxH2timeLogical).getResultList();
		if (logical.size() > 0) {
			for (Object row : logical) {
				result.add(new int[] {SearchUtils.asInteger(row), 1});
			}
		}
	
		return result;
	}
		
	/** Импорт на системна класификация от XML - {@link SystemClassifContainer} 
	 * @param message
	 * @throws JAXBException
	 * @throws DbErrorException 
	 */
	public void importSystemClassif(String message, BaseSystemData sd, Integer userId) throws JAXBException, DbErrorException {

		if (message == null)
			return;

		SystemClassifContainer container = unmarshallOpisClassif (message);
		importSystemClassif(container, sd, userId);
	}

	/** Импорт на системна класификация от контейнер - {@link SystemClassifContainer} 
	 * @param container
	 * @throws JAXBException
	 * @throws DbErrorException 
	 */
	public void importSystemClassif(SystemClassifContainer container, BaseSystemData sd, Integer userId) throws JAXBException, DbErrorException {

		if (container == null)
			return;

		for (SystemClassifOpis opis : container.getClassifications()) {
			if (opis == null) {
				continue;
			}
			
			// последователно триене на преводите и елементите
			Query q;
			
			// Translations must be deleted first. Their subquery finds keys through
			// SYSTEM_CLASSIF, so deleting the items first would leave the translations behind.
			q = JPA.getUtil().getEntityManager().createNativeQuery( 
					"delete from  SYSCLASSIF_MULTILANG where TEKST_KEY in "
					+ "(select TEKST_KEY from SYSTEM_CLASSIF where CODE_CLASSIF = :CC)");
			q.setParameter("CC", opis.getId());
			q.executeUpdate();
			
			q = JPA.getUtil().getEntityManager().createNativeQuery( 
					"delete from  SYSTEM_CLASSIF where CODE_CLASSIF = :CC");
			q.setParameter("CC", opis.getId());
			q.executeUpdate();
			
			SystemClassifDAO sdao = new SystemClassifDAO(getUser());
			for (SystemClassif item : opis.getItems()) {
				// генерирам нов ключ
				item.setId(null);
				item.setTekstKey(0);
				for(Multilang lang : item.getTranslations()) {
					lang.setTekstKey(0);
				}
				sdao.doSimpleSave(item);
			}
		}
	}	
	
	
	
	/**
	 * смартно начитане на обекта - translations + items 
	 *
	 * @param codeClassif
	 * @return
	 * @throws DbErrorException 
	 */
	public SystemClassifOpis load (int codeClassif) throws DbErrorException {
		SystemClassifOpis opis = findById(codeClassif);
		if (opis == null) {
			return null;
		}

		SystemClassifDAO classifDAO = new SystemClassifDAO(getUser());
		List<SystemClassif> items = classifDAO.findByCodeClassif(codeClassif);
		for (SystemClassif item : items) {
			classifDAO.setTranslations(item);
		}
		opis.setItems(items);

		return opis;
	}

	/**
	 * Изпълнява JAXB бинд на {@link SystemClassifContainer} към XML, който се връща като стринг.
	 * 
	 * @param container
	 * @return
	 * @throws JAXBException
	 */
	public String marshallOpisClassif (SystemClassifContainer container) throws JAXBException {

		ByteArrayOutputStream os = new ByteArrayOutputStream();

		JAXBContext jc = JAXBContext.newInstance(SystemClassifContainer.class);
		Marshaller m = jc.createMarshaller();
		// output pretty printed
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		m.marshal(container, os);
		// The bytes are decoded with the same UTF-8 declared to the marshaller. A mismatch would
		// corrupt non-ASCII text such as Cyrillic.
		return new String(os.toByteArray(), StandardCharsets.UTF_8);
	}


	/** Създава обект базиращ се на друг.
	 * @param classif
	 * @param full
	 * @param source
	 * @throws DbErrorException
	 */
	public void saveFromSourceClassif(SystemClassifOpis classif, int source, boolean full) throws DbErrorException{
		
		// Clearing the ID makes save insert a new row. The new ID it assigns becomes the owner of
		// the copied items.
		classif.setId(null);
		save (classif);
		
		try{
			StringBuilder queryString= new StringBuilder("select x.id from SystemClassif x where x.codeClassif = ?1");				
			if (!full){
				// When full is false, only items with no end date are copied.
				queryString.append(" and x.dateDo is null");				
			}
			Query query = createQuery(queryString.toString());
			
			query.setParameter(1, source);
			SystemClassifDAO itemDao = new SystemClassifDAO(getUser());
			
			for (Integer id : (List<Integer>)query.getResultList()){
				itemDao.saveFromSource(itemDao.findById(id), classif.getId());
			}
			
		}catch (DbErrorException e) {
		// A DbErrorException is rethrown unchanged so it is not wrapped a second time by the
		// generic handler below.
		throw e;
			
		}catch (Exception e) {
			throw new DbErrorException("Възникна грешка при създаване на класификация чрез копиране на съдържание от класификация.", e);
		}
	}	
	
	/**
	 * Изпълнява JAXB unmarshall на входен стринг към {@link SystemClassifContainer}.
	 * 
	 * @param message
	 * @return
	 * @throws JAXBException
	 */
	public SystemClassifContainer unmarshallOpisClassif (String message) throws JAXBException {

		JAXBContext jc = JAXBContext.newInstance(SystemClassifContainer.class);
		Unmarshaller u = jc.createUnmarshaller();

		// парсер без DTD и външни entity-та
		XMLInputFactory xif = XMLInputFactory.newInstance();
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		XMLStreamReader reader;
		try {
			reader = xif.createXMLStreamReader(new StringReader(message));
		} catch (XMLStreamException e) {
			// The stream error is wrapped so callers only deal with JAXBException.
			throw new JAXBException(e);
		}

		return (SystemClassifContainer) u.unmarshal(reader);
	}	
	
	

	@Override
	protected String getMultilangTableName() {
		return "SYSCLASSIF_MULTILANG";
	}
	
	
		
}
