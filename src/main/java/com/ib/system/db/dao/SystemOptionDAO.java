/*
 * Builds and runs a JPA query over SystemOption records, adding optional substring filters on the
 * uppercased description, label and value columns; the DAO gets the SystemOption entity class and
 * the active user through the base class constructor.
 */
package com.ib.system.db.dao;

import com.ib.system.ActiveUser;
import com.ib.system.db.AbstractDAO;
import com.ib.system.db.dto.SystemOption;
import com.ib.system.utils.SearchUtils;

import java.util.List;

import javax.persistence.Query;

public class SystemOptionDAO extends AbstractDAO<SystemOption> {

	public SystemOptionDAO(ActiveUser user) {
		super(SystemOption.class, user);
	}

	@SuppressWarnings("unchecked")
	public List<SystemOption> filterSysOptions(String opis, String code, String values){
		StringBuilder select = new StringBuilder();
		select.append(" select so from SystemOption so ");
		
		// The first active filter opens the clause with where and later ones join with and, e.g.
		// giving only code and values yields where ... :n2 and ... :n3.
		StringBuilder where = new StringBuilder();
			
		String t = SearchUtils.trimToNULL_Upper(opis);
		if (t != null) {
			where.append((where.length()==0 ? " where " : " and ") + " upper(so.dopInfo) like :n1 ");
		}
		
		t = SearchUtils.trimToNULL_Upper(code);
		if (t != null) {
			where.append((where.length()==0 ? " where " : " and ") + " upper(so.optionLabel) like :n2 ");
		}
		
		t = SearchUtils.trimToNULL_Upper(values);
		if (t != null) {
			where.append((where.length()==0 ? " where " : " and ") + " upper(so.optionValue) like :n3 ");
		}			
		
		Query q = createQuery(select.toString() + where.toString());
			
		// Parameters are bound under the same null checks used to build the clauses, so every
		// named placeholder in the query gets a value and no absent name is set.
		t = SearchUtils.trimToNULL_Upper(opis);
		if (t != null) {
			q.setParameter("n1", "%" + t + "%");
		}
				
		t = SearchUtils.trimToNULL_Upper(code);
		if (t != null) {
			q.setParameter("n2", "%" + t + "%");
		}

		t = SearchUtils.trimToNULL_Upper(values);
		if (t != null) {
			q.setParameter("n3", "%" + t + "%");
		}
		
		// When all three inputs normalize to null, no where clause exists and every SystemOption
		// row is returned.
		return q.getResultList(); 
	}
}
