package com.ib.system;

import java.sql.Types;

import org.hibernate.dialect.Informix10Dialect;
import org.hibernate.type.StandardBasicTypes;

/**
 * Разширение на 10-та версия на диалекта на Informix.
 */
public class InformixIBDialect extends Informix10Dialect {
  public InformixIBDialect() {
    super();
    
    // CHAR колоните (вкл. с дължина 1) се четат като String
    registerHibernateType(Types.CHAR, 1L, StandardBasicTypes.STRING.getName());    
    // The length-1 entry covers CHAR(1); this one maps CHAR of any other length to String.
    registerHibernateType(Types.CHAR, StandardBasicTypes.STRING.getName());
  }
  
}
