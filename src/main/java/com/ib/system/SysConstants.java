package com.ib.system;

import java.util.Locale;

/**
 * Системни константи за работни стойности на данни.
 * 
 * 
 */
public class SysConstants {

	/**
	 * Име на файл с настройки на системата
	 */
  public static final String SYS_PROP_FILE = "system.properties";
  
	// Primary language code
	public static final Locale LOCALE_BG = new Locale("bg", "BG");  
	
	// Първичен ключ на класификацията Езици
	public static final int CODE_CLASSIF_LANG = 1; 
	// Код на български език
	public static final int CODE_LANG_BG = 1; 
	// Код на английски език
	public static final int CODE_LANG_EN = 2; 
	// Default language code.
	public static final int CODE_DEFAULT_LANG = CODE_LANG_BG; 
	
	public static final int CODE_CLASIF_OBJECTS = 2; 
	public static final int CODE_CLASIF_DEINOSTI = 6; 
	public static final int CODE_CLASSIF_JOB_STATUS = 31;
	
	// Код на класификация 15 - EKATTE
	public static final int CODE_CLASSIF_EKATTE = 15; 
	// Код на класификация 16 - потребители
	public static final int CODE_CLASSIF_USERS = 16; 
	// Код на класификация 20 - райони
	public static final int CODE_CLASSIF_RAIONI = 20; 
	// Код на класификация 26
	public static final int CODE_CLASSIF_DANE = 26; 
	
	/**
	 * Път до папка за журнали от типа FILE_SYSTEM (от свойствата).
	 * */
	public static String SYSTEM_JOURNAL_FILESYSTEM_PATH = null;
	
	// Константи за действия
	public static final int CODE_DEIN_ZAPIS = 1; 
	public static final int CODE_DEIN_KOREKCIA = 2; 
	public static final int CODE_DEIN_IZTRIVANE = 3;
	public static final int CODE_DEIN_LOGIN = 4;
	public static final int CODE_DEIN_LOGOUT = 5;
	public static final int CODE_DEIN_PASS_CHANGE = 6;
	public static final int CODE_DEIN_LOGIN_FAILED = 7;
	public static final int CODE_DEIN_UNAUTHORIZED = 8;
	public static final int CODE_DEIN_SYS_OKA = 9;
	public static final int CODE_DEIN_SIGN = 10;
	public static final int CODE_DEIN_OPEN = 11;	// Само действие - без промяна на данни.
	public static final int CODE_DEIN_SEARCH = 12;	// Само действие - без промяна на данни.
	public static final int CODE_DEIN_EXPORT = 13;	// Експорт извън системата - данни от справка или списък
	public static final int CODE_DEIN_UNISEARCH = 14;	// Интегрирано търсене
	/**
	 * Константа за стойността на журналирания обект, по време на промяна в неговия опис.
	 * */
	public static final int CODE_ZNACHENIE_JOURNAL_OPIS = 6;
	/**
	 * Константа за стойността на журналирания обект, по време на промяна в негова класификация.
	 * */
	public static final int CODE_ZNACHENIE_JOURNAL_CLASSIF = 7; 
	
	/**
	 * Константа за стойността на журналирания обект, по време на промяна в негов LIST атрибут.
	 * */
	public static final int CODE_ZNACHENIE_JOURNAL_LIST = 10; 

	/**
   * Константа за стойността на журналирания обект, по време на промяна в негов LIST_ROW атрибут.
   * */
  public static final int CODE_ZNACHENIE_JOURNAL_LISTROW = 11; 

	/**
   * Константа за стойността на журналирания обект, по време на промяна в негов OPTION атрибут.
   * */
  public static final int CODE_ZNACHENIE_JOURNAL_OPTION = 12;

  /**
   * Константа за стойността на журналирания обект, по време на промяна в негов FILE атрибут.
   * */
  public static final int CODE_ZNACHENIE_JOURNAL_FILE = 13;
  
  /**
   * Константа за стойността на журналирания обект, по време на промяна в негов FILE_OBJECT атрибут.
   * */
  public static final int CODE_ZNACHENIE_JOURNAL_FILE_OBJECT = 14;
	
  /**
	 * Константа за стойност на атрибут като обект.
	 * */
	public static final int CODE_ZNACHENIE_ATTRIB_OBJECT = 1;

	/**
	 * Константа за стойност на атрибут като структура.
	 * */
	public static final int CODE_ZNACHENIE_ATTRIB_STRUCT = 2;

	/**
	 * Константа за стойност на атрибут като събитие.
	 * */
	public static final int CODE_ZNACHENIE_ATTRIB_SABITIE = 3;

	/**
	 * Константа за стойност на атрибут като връзка.
	 * */
	public static final int CODE_ZNACHENIE_ATTRIB_VRAZKA = 4;
	
	/** Да - 1 */
	public static final int CODE_ZNACHENIE_DA = 1;  
	/** Не - 2 */
  public static final int CODE_ZNACHENIE_NE = 2;  
	  
  /** Дефинира успешно изпълнение на JOB-EXECUTION */
  public static final int CODE_ZNACHENIE_JOB_STATUS_OK = 1;
  /** Дефинира изпълнение на JOB-EXECUTION със забележка */
  public static final int CODE_ZNACHENIE_JOB_STATUS_WARN = 2;
  /** Дефинира неуспешно изпълнение на JOB-EXECUTION */
  public static final int CODE_ZNACHENIE_JOB_STATUS_ERROR = 3;
  
  /** Дефинира неизпратена нотификация по мейл */
  public static final int CODE_ZNACHENIE_STATUS_MAIL_NOT_SEND = 1;
  /** Дефинира успешно изпращане на нотификация по мейл */
  public static final int CODE_ZNACHENIE_STATUS_MAIL_SEND = 2;
  /** Дефинира неуспешно изпращане на нотификация по мейл */
  public static final int CODE_ZNACHENIE_STATUS_MAIL_ERROR = 3;
	
	/**
	 * Класът не е предназначен за създаване на инстанции.
	 */
	protected SysConstants() {
	}

}
