/*
 * Loads the entries of one logical list together with the two classifier codes kept on the list's
 * description row, and keeps those codes through merges. The classifier codes live only in
 * SYSLOGIC_LIST_OPIS, so both finders join that table and copy the codes onto each entity they
 * return. The merge override carries the same two values from the argument onto the instance it
 * returns.
 */
package com.ib.system.db.dao;

import com.ib.system.ActiveUser;
import com.ib.system.db.AbstractDAO;
import com.ib.system.db.dto.SyslogicListEntity;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.utils.SearchUtils;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Query;

/**
 * DAO за работа с логически списъци
 */
public class SyslogicListDAO
    extends AbstractDAO<SyslogicListEntity> {
    
    
    public SyslogicListDAO(ActiveUser user) {
        super(SyslogicListEntity.class, user);
    }
    
    
    /**
     * Търсене на елементите на логическия списък, по id на списъка
     * @param logicalListId - id на търсения списък
     * @return List<SyslogicListEntity>
     * @throws DbErrorException
     */
    public List<SyslogicListEntity> filterByListId(int logicalListId) throws DbErrorException{
        
        List<SyslogicListEntity> items = new ArrayList<SyslogicListEntity>();
        
        try {
            // The select order fixes the row indexes read below: 0-5 go to the constructor, 6-7
            // are the classifier codes from the description table, and 8-9 are the registration
            // and last-change dates. Adding or reordering a column means shifting every index.
            String sql = "select t.ID, t.CODE_LIST, t.CODE_VOD, t.CODE_POD, t.DATE_OT, t.DATE_DO, " +
                "o.CODE_CLASSIF_VOD, o.CODE_CLASSIF_POD," +
                " t.DATE_REG, t.DATE_LAST_MOD " +
                "from SYSLOGIC_LIST t " +
                "inner join SYSLOGIC_LIST_OPIS o on t.CODE_LIST = o.ID " + 
                "where o.ID = ?";
            
            // The native query has no result mapping, so each row arrives as an Object[] of raw
            // column values that SearchUtils converts.
            @SuppressWarnings("unchecked")
            List<Object[]> rows = createNativeQuery(sql)
                .setParameter(1, logicalListId)
                .getResultList();
            
            // An id with no matching description row gives an empty list, not an error, because
            // the inner join returns no rows.
            for (Object[] row : rows) {
                SyslogicListEntity item = new SyslogicListEntity(
                    SearchUtils.asInteger(row[0]),
                    SearchUtils.asInteger(row[1]),
                    SearchUtils.asInteger(row[2]),
                    SearchUtils.asInteger(row[3]),
                    SearchUtils.asDate(row[4]),
                    SearchUtils.asDate(row[5])); 
                item.setCodeClassifVod(SearchUtils.asInteger(row[6]));
                item.setCodeClassifPod(SearchUtils.asInteger(row[7]));
                item.setDateReg(SearchUtils.asDate(row[8]));
                item.setDateLastMod(SearchUtils.asDate(row[9]));
                items.add(item);
            }
            
            return items;
        } catch (Exception e) {
            // Any failure, including a conversion error, is rethrown as DbErrorException with the
            // cause kept.
            throw new DbErrorException("Възникна грешка при търсене на логически списък по id на списък .", e);
        }
    }
    
    
    /**
     * Търсене на елементите на логически списък, по номера на списъка
     * @param codeList - номера на търсения списък
     * @return List<SyslogicListEntity>
     * @throws DbErrorException
     */
    public List<SyslogicListEntity> filterByName(int codeList)
        throws DbErrorException {
        
        try {
            // The filter is on codeList, the same key the native finder matches against o.ID. Each
            // row is the entity plus two scalar codes.
            Query query = createQuery("select x, o.codeClassifVod, o.codeClassifPod " +
                "from SyslogicListEntity x " +
                "inner join SyslogicListOpisEntity o on o.id = x.codeList " +
                "where x.codeList = :codeListArg");
            
            query.setParameter("codeListArg", codeList);
            @SuppressWarnings("unchecked")
            List<Object[]> rows = query.getResultList();
            
            List<SyslogicListEntity> result = new ArrayList<SyslogicListEntity>();
            
            for (Object[] row : rows) {
                SyslogicListEntity entity = (SyslogicListEntity)row[0];
                entity.setCodeClassifVod(SearchUtils.asInteger(row[1]));
                entity.setCodeClassifPod(SearchUtils.asInteger(row[2]));
                result.add(entity);
            }
            
            return result;
        } catch (Exception e) {
            throw new DbErrorException("Възникна грешка при търсене на логически списък.", e);
        }
    }
    
    
    /**
     * JPA merge may return a different instance from the argument, so the classifier codes are
     * copied from the argument onto that returned instance.
     */
    @Override
    protected SyslogicListEntity merge(SyslogicListEntity entity)
        throws DbErrorException {
        
        SyslogicListEntity merged = super.merge(entity);
        
        merged.setCodeClassifPod(entity.getCodeClassifPod());
        merged.setCodeClassifVod(entity.getCodeClassifVod());
        
        return merged;
    }
}
