package com.ib.system.db.dao;

import com.ib.system.ActiveUser;
import com.ib.system.BaseSystemData;
import com.ib.system.db.JPA;
import com.ib.system.db.MultilangDAO;
import com.ib.system.db.dto.LogicalListContainer;
import com.ib.system.db.dto.SyslogicListEntity;
import com.ib.system.db.dto.SyslogicListOpisEntity;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.utils.SearchUtils;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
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

/**
 * DAO за работа с логически списъци
 */
public class SyslogicListOpisDAO extends MultilangDAO<SyslogicListOpisEntity> {
    
    
    public SyslogicListOpisDAO(ActiveUser user) {
        super(SyslogicListOpisEntity.class, user);
    }
    
    
    /**
     * Export на логически списък от номера на списъка
     * @param codeList - номера на списъка
     * @param sd - системни данни
     * @param userId - id на потребителя
     * @return String - списъка в XML формат (UTF-8 encoded)
     * @throws DbErrorException
     * @throws JAXBException
     */
    public String exportLogicalList(int codeList, BaseSystemData sd, Integer userId)
        throws DbErrorException, JAXBException {
        
        SyslogicListOpisEntity list = load(codeList);
        
        if(list == null) {
            return null;
        }
        
        LogicalListContainer container = new LogicalListContainer();
        container.setDateExport(new Date());
        container.setUserId(userId);
        container.setList(list);
        
        return marshallLogicalList(container);
    }
    
    
    /**
     * Търсене на логически списъци по име въведено от потребителя
     * @param name - име на списъка
     * @param lang - език 
     * @return List<SyslogicListOpisEntity>
     * @throws DbErrorException
     */
    @SuppressWarnings("unchecked")
    public List<SyslogicListOpisEntity> filterByName(String name, int lang)
        throws DbErrorException {
        
        try {
            StringBuilder sql = new StringBuilder();
            sql.append(" SELECT o.ID, m.TEKST, o.CODE_CLASSIF_VOD, o.CODE_CLASSIF_POD, vm.TEKST as VODTEXT, pm.TEKST as PODTEXT, o.USER_EDITABLE ");
            sql.append(" FROM SYSLOGIC_LIST_OPIS o ");
            sql.append(" INNER JOIN SYSCLASSIF_MULTILANG m ON m.TEKST_KEY = o.TEKST_KEY ");
            sql.append(" INNER JOIN SYSTEM_CLASSIF_OPIS v ON v.ID = o.CODE_CLASSIF_VOD ");
            sql.append(" INNER JOIN SYSCLASSIF_MULTILANG vm ON vm.TEKST_KEY = v.TEKST_KEY and vm.LANG = m.LANG");
            sql.append(" INNER JOIN SYSTEM_CLASSIF_OPIS p ON p.ID = o.CODE_CLASSIF_POD ");
            sql.append(" INNER JOIN SYSCLASSIF_MULTILANG pm ON pm.TEKST_KEY = p.TEKST_KEY and pm.LANG = m.LANG");
            sql.append(" WHERE m.LANG = :lang ");
            
            String nameArg = SearchUtils.trimToNULL_Upper(name);
            if (nameArg != null) {
                sql.append(" and UPPER (m.TEKST) like :nameArg");
            }
            
            Query query = createNativeQuery(sql.toString(), "filterByNameOpis");
            query.setParameter("lang", lang);
            
            if (nameArg != null) {
                query.setParameter("nameArg", "%" + nameArg + "%");
            }
            
            return query.getResultList();
        } catch (Exception e) {
            throw new DbErrorException("Възникна грешка при търсене на списъка с логически списъци.", e);
        }
    }
    
    
    /**
     * Import на логически списък и запис на елементите му в БД 
     * @param container - импортирания списък
     * @param sd - системни данни
     * @param userId - id на потребителя
     * @throws JAXBException
     * @throws DbErrorException
     */
    public void importLogicalList(LogicalListContainer container, BaseSystemData sd, Integer userId)
        throws  JAXBException, DbErrorException {
        if(container == null || container.getList() == null) {
            return;
        }
        
        //Номенклатурата, която ще импортираме..
        SyslogicListOpisEntity list = container.getList();
        
        Query q = JPA.getUtil().getEntityManager().createNativeQuery("delete from  SYSLOGIC_LIST where CODE_LIST = :CL");
        q.setParameter("CL", list.getId());
        q.executeUpdate();
        
        
        //save
        SyslogicListDAO ldao = new SyslogicListDAO(getUser());
        for(SyslogicListEntity item : list.getItems()) {
            item.setId(null);            
            ldao.save(item);
        }
    }
    
    
    /**
     * Зарежда логически списък по подаден номер на списъка
     * @param codeList - код на списъка, който трябва да се извлече
     * @return SyslogicListOpisEntity със зареден лист от SyslogicListDAO.
     * @throws DbErrorException
     */
    public SyslogicListOpisEntity load(int codeList) throws DbErrorException{
        
        SyslogicListOpisEntity opis = findById(codeList);
        if (opis == null) {
            return null;
        }
        
        SyslogicListDAO listDAO = new SyslogicListDAO(getUser());
        List<SyslogicListEntity> items = listDAO.filterByListId(codeList);

        opis.setItems(items);

        return opis;
    }
    
    
    
    /**
     * Сериализира списъка в XML формат
     * @param container - списъка
     * @return String
     * @throws JAXBException
     */
    public String marshallLogicalList(LogicalListContainer container)
        throws JAXBException {
        
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        
        JAXBContext jc = JAXBContext.newInstance(LogicalListContainer.class);
        Marshaller m = jc.createMarshaller();
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8"); //default
        m.marshal(container, os);
        
        return new String(os.toByteArray(), StandardCharsets.UTF_8);
    }
    
    
    /**
     * Десериализация на импортирания списък
     * @param message - списъка в XML формат
     * @return LogicalListContainer
     * @throws JAXBException
     */
    public LogicalListContainer unmarshallLogicalList(String message)
        throws JAXBException {
        
        JAXBContext jc = JAXBContext.newInstance(LogicalListContainer.class);
        Unmarshaller u = jc.createUnmarshaller();
        
        // без DTD и външни entity-та
        XMLInputFactory xif = XMLInputFactory.newFactory();
        xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        try {
            XMLStreamReader xsr = xif.createXMLStreamReader(new StringReader(message));
            return (LogicalListContainer)u.unmarshal(xsr);
        } catch (XMLStreamException e) {
            throw new JAXBException(e);
        }
    }
    
    
    @Override
    protected String getMultilangTableName() {
        return "SYSCLASSIF_MULTILANG";
    }
}
