package com.ib.system;

import java.util.Locale;

/**
 * Интерфейс описващ класове на потребителски обекти.
 */
public interface ActiveUser {
  
    /**
     * Wraps an id as a user that keeps the default language and locale; the id may be null.
     */
    static ActiveUser of(Integer userId) {
      return () -> userId;
    }
  
    /**
     * Placeholder user whose id is always -1.
     */
    ActiveUser DEFAULT = () -> -1;
  
  /**
   * @return the id of this user.
   */
  public abstract Integer getUserId();

  /**
   * @return код на езика (1 за BG, 2 за EN) 
   */
  public default int getCurrentLang(){
    return SysConstants.CODE_DEFAULT_LANG;
  }
  
  public default Locale getLocale(){
    return SysConstants.LOCALE_BG;
  }
  
  public default void setLocale(Locale locale){
    // does nothing
  }
}
