/*
 * Builds flat lists of SystemClassif items for dynamic classifications, either from a remote
 * nomenclature web service or from native SQL over the EKATTE tables, ADM_USERS and the model
 * tables. Each builder returns items with a code, parent code, previous code, level and start
 * date; apart from the web service builder, each builder sets the previous code to the code of the
 * item added just before it in the same chain. The BaseSystemData given to the constructor
 * supplies setting values and the decoding of EKATTE codes. Database and web service failures
 * reach callers as DbErrorException.
 */
package com.ib.system;

import static com.ib.system.utils.SearchUtils.asDate;
import static com.ib.system.utils.SearchUtils.asInteger;
import static com.ib.system.utils.SearchUtils.asString;
import static com.ib.system.utils.SearchUtils.trimToNULL;

import com.ib.system.db.DialectConstructor;
import com.ib.system.db.JPA;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.utils.DateUtils;
import com.ib.system.ws.classif.ClassificationsPortType;
import com.ib.system.ws.classif.GetNomenclatureRequest;
import com.ib.system.ws.classif.GetNomenclatureResult;
import com.ib.system.ws.classif.NomenclatureElement;
import com.ib.system.ws.classif.WSClient;
import com.ib.system.ws.classif.WSClientException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Адаптер за сформиране на класификации. При създаване на нови адаптери се разширява клас-а.
 * 
 * 
 */
public class SysClassifAdapter {
  private static final Logger LOGGER = LoggerFactory.getLogger(SysClassifAdapter.class);
  
  //Индекси в specifics на елементите от класификацията EKATTE
  public static final int EKATTE_INDEX_TIP = 0;   // vid mesto 1-obl, 2-obsht, 3-nm
  /**
   * Positions in the specifics array that buildClassEKATTE fills as {tip, obstina, oblast}; the
   * type values are 1 for a region, 2 for a municipality and 3 for a settlement.
   */
  public static final int EKATTE_INDEX_OBSTINA = 1;
  public static final int EKATTE_INDEX_OBLAST = 2;
  
	/**
	 * Source of setting values (the service URL in buildByWebService) and of EKATTE decoding
	 * (parent names in buildClassRaioni).
	 */
	private BaseSystemData sd;
	
	/**
	 * Protected, so instances come from subclasses or from the same package.
	 */
	protected SysClassifAdapter(BaseSystemData sd) {
		this.sd = sd;
	}
	
	/**
	 * Информация за списъка
	 * @param codeClassif Код на класификацията
	 * @param lang - код на езика
	 * @param args - ключ на настройката с адреса на услугата, аргумент на заявката
	 *               и (по избор) ниво, до което да се зареди
	 * @return Списъка с данни
	 * @throws DbErrorException изключение при грешка 
	 */
	public List<SystemClassif> buildByWebService(Integer codeClassif, Integer lang, String[] args)  throws  DbErrorException {
	  // данни за делегиране към уеб услуга
    String url = getSd().getSettingsValue(trimToNULL(args[0]));
    // args[0] is the name of a setting whose value is the URL, and args[1] is the request
    // argument, so args needs at least two elements or an ArrayIndexOutOfBoundsException is thrown
    // before any call.
    String arg = trimToNULL(args[1]);

    LOGGER.debug("Зареждане на динамична класификация чрез уеб услуга. CodeClassif={};OPTION_VALUE={};ARG={}", codeClassif, url, arg);
    
    GetNomenclatureRequest request = new GetNomenclatureRequest();
    request.setRequestArgument(arg);
    // The optional third element limits the depth; a non-numeric value is only logged, and the
    // request is sent without a level limit.
    if(args.length > 2) {
      String toLevel = trimToNULL(args[2]); 
      if(toLevel != null) {
        try {
          request.setToLevel(Integer.valueOf(toLevel));
        }
        catch (NumberFormatException e) {
          LOGGER.error("Не е дефинирана правилно класификацията-{}", e.getMessage(), e);
        }
      }
    }
    // The language code is sent as its decimal string; a null lang leaves the language unset on
    // the request.
    if(lang != null) {
      request.setLanguage(String.valueOf(lang));
    }
    
    List<SystemClassif> list = new ArrayList<SystemClassif>();
    try {
      // Calls the getNomenclature operation of the Classifications service at the configured URL;
      // a WSClientException is logged and rethrown as DbErrorException.
      GetNomenclatureResult result = WSClient.invoke(
          url, 
          ClassificationsPortType.class,  
          null,
          GetNomenclatureResult.class, 
          "Classifications", 
          "http://meta.data.bg/Classifications",
          "getNomenclature",
          request);
      // Only status "OK" produces items; any other status is logged and an empty list is returned.
      if("OK".equals(result.getStatus())) {
        List<NomenclatureElement> elements = result.getNomenclature().getElement();
        for (NomenclatureElement e : elements) {
          // A missing level counts as 1, while code, codeParent and codePrev are unboxed with
          // intValue, so each element must carry them; the code serves as both id and code.
          int level = e.getLevel() == null ? 1 : e.getLevel().intValue();
          list.add(new SystemClassif(e.getCode().intValue(), e.getCode().intValue(), codeClassif, level, e.getCodeParent().intValue(), e.getCodePrev().intValue(), 
            e.getName(), DateUtils.toDate(e.getDateFrom()), DateUtils.toDate(e.getDateTo()), e.getCodeExt(), null));
        }
      }
      else {
        LOGGER.error("UNKNOWN result.getStatus()={}", result.getStatus());
      }      
    } catch (WSClientException e) {
      LOGGER.error("Грешка при изграждане на диманична класификация чрез уеб услуга!", e);
      throw new DbErrorException("Грешка при изграждане на диманична класификация чрез уеб услуга!", e);
    }
    
    return list;
	}
	
	
	

	/**
	 * Информация за списъка с EKATTE
	 * @param codeClassif Код на класификацията
	 * @param lang - код на езика (тук не се използва)
	 * @return Списъка с данни
	 * @throws DbErrorException изключение при грешка 
	 */
	public List<SystemClassif> buildClassEKATTE(Integer codeClassif, Integer lang)  throws  DbErrorException  {

	  LOGGER.debug("buildClassEKATTE(codeClassif={},lang={})", codeClassif, lang);

    List<SystemClassif> list = new ArrayList<SystemClassif>();
	  try {
  	  Date systemMinDate = DateUtils.systemMinDate();
  	  
  	  // 1) оформяме horizontal формат
  	  StringBuilder query = new StringBuilder();
      // Unions three row kinds told apart by the eighth column TIP: settlements (3), joined
      // through municipality to region; regions (1); and municipalities (2). Region and
      // municipality rows put 0 in the first column because they have no numeric code.
      query.append("select att.EKATTE, att.TVM, att.IME, obstini.OBSTINA, obstini.IME as OBSTINA_IME, oblasti.OBLAST, oblasti.IME as OBLAST_IME, 3 as TIP");
      query.append(" from EKATTE_OBLASTI oblasti");
      query.append(" inner join EKATTE_OBSTINI obstini on");
      // A municipality belongs to the region whose code equals the first three characters of the
      // municipality code; the substring syntax is built for the current database vendor.
      query.append(" "+DialectConstructor.convertSQLSubstring(JPA.getUtil().getDbVendorName(), "obstini.OBSTINA", 1, 3)+" = oblasti.OBLAST");
      query.append(" inner join EKATTE_ATT att on att.OBLAST = oblasti.OBLAST and att.OBSTINA = obstini.OBSTINA");
      query.append(" union all");
      query.append(" select 0, 'обл.', oblasti.IME, null, null, oblasti.OBLAST, oblasti.IME, 1 as TIP");
      query.append(" from EKATTE_OBLASTI oblasti ");
      query.append(" union all");
      query.append(" select 0, 'общ.', obstini.IME, obstini.OBSTINA, obstini.IME, oblasti.OBLAST, oblasti.IME, 2 as TIP");
      query.append(" from EKATTE_OBLASTI oblasti  ");
      query.append(" inner join EKATTE_OBSTINI obstini on");
      query.append(" "+DialectConstructor.convertSQLSubstring(JPA.getUtil().getDbVendorName(), "obstini.OBSTINA", 1, 3)+" = oblasti.OBLAST");
      // Sorting by TIP, then by type label, then by name puts all regions first, then all
      // municipalities, then all settlements; the generated codes below depend on this order.
      query.append(" order by 8,2,3");    
  	  List<Object[]> rows = JPA.getUtil().getEntityManager().createNativeQuery(query.toString()).getResultList();

  	  // тук ще формираме записите в системата във вертикален формат
      // и понеже областите и общините нямат числов код => им задаваме код над 100000
      int id = 0; // key
      int codePrev = 0; // код на предходния
      // Settlements keep their EKATTE number as their code, while regions and municipalities get
      // sequential codes above 100000 in query order. For example, with 28 regions, the regions
      // get 100001 to 100028 and the first municipality gets 100029.
      int codeOblObst = 100000;
      for (int i = 0; i < rows.size(); i++) {
        Object[] row = rows.get(i);
        SystemClassif item = new SystemClassif();

        int tip = asInteger(row[7]);
        int code;
        if(tip == 3) {
          code = asInteger(row[0]);
        }
        else {
          codeOblObst++;
          code = codeOblObst;
        }
        
        id++;
        item.setId(id);
        item.setCode(code);
        item.setCodeClassif(codeClassif);
        // All items are level 1 with parent 0, so codePrev chains the whole list in query order
        // across all three types.
        item.setCodePrev(codePrev);
				item.setCodeParent(0);
        item.setLevelNumber(1);
        item.setDateOt(systemMinDate);
        // The text is the type label followed by the name, e.g. "обл. " plus the region name for a
        // region row.
        String tekst = asString(row[1]) + " " + asString(row[2]);
        item.setTekst(tekst);

        // A region row keeps its region code in codeExt, and a municipality row keeps its
        // municipality code plus the region name in dopInfo. A settlement row gets no codeExt, but
        // its dopInfo holds the municipality and region names.
        String codeExt = null;
        StringBuilder dopInfo = new StringBuilder();
        if(tip == 1) {
          codeExt = asString(row[5]);
        }
        else if(tip == 2) {
          dopInfo.append("обл. ").append(asString(row[6]));
          codeExt = asString(row[3]);
        }
        else if(tip == 3) {
          dopInfo.append("общ. ").append(asString(row[4]));
          dopInfo.append(", обл. ").append(asString(row[6]));
        }
        
        item.setCodeExt(codeExt);
        item.setDopInfo(dopInfo.length() == 0 ? null : dopInfo.toString());
        
        // кодовете на общините и областите да са null
        String obstina = (tip == 2) ? null : asString(row[3]);
        String oblast = (tip == 1) ? null : asString(row[5]);
        item.setSpecifics(new Object[] {tip, obstina, oblast});

        codePrev = code;

        list.add(item);
      }
      
	  } catch (Exception e) {
	    // Any exception, whether from the query or from converting a column, is wrapped as
	    // DbErrorException, and no partial list is returned.
	    throw new DbErrorException(e);
    }      
		
	  return list;
	}
	
	
  /**
   * Информация за списъка с районите
   * @param codeClassif Код на класификацията
   * @param lang - код на езика
   * @return Списъка с данни
   * @throws DbErrorException изключение при грешка 
   */
  public List<SystemClassif> buildClassRaioni(Integer codeClassif, Integer lang)  throws  DbErrorException  {
    List<SystemClassif> list = new ArrayList<SystemClassif>();
    try {
      Date systemMinDate = DateUtils.systemMinDate();
      int code = 1;
      int codePrev = 0;
      // Holds, for each parent code, the code of the last child added under it, so each child's
      // codePrev points to its previous sibling; a new parent is seeded with 0.
      Map<Integer,Integer> prevByParent = new HashMap<Integer,Integer>(); // index по parent ключ и value за код на предходен по време
      Map<Integer,String> parents = new HashMap<Integer,String>();
      
      List<Object[]> raioni = JPA.getUtil().getEntityManager().createNativeQuery("select RAION, IME from EKATTE_RAIONI order by RAION").getResultList();
      for (Object[] raion : raioni) {
        String codeExt = asString(raion[0]);
        // The parent is the number formed by the first five characters of RAION, e.g. "1234501"
        // gives 12345; a shorter or non-numeric RAION throws and is wrapped as DbErrorException.
        int codeParent = Integer.parseInt(codeExt.substring(0, 5));
        // Ordering by RAION keeps rows that share a prefix together; the first row seen for a
        // prefix produces the parent item instead of a child.
        if(parents.containsKey(codeParent)) {
          SystemClassif item = new SystemClassif();
          // Child codes are a running counter starting at 1, separate from the parent codes, which
          // are EKATTE numbers.
          item.setCode(code++);
          item.setCodeExt(codeExt);
          item.setTekst(asString(raion[1]));
          item.setCodeClassif(codeClassif);
          item.setCodeParent(codeParent);
          item.setCodePrev(prevByParent.get(item.getCodeParent()));
          item.setLevelNumber(2);
          item.setDateOt(systemMinDate);
          
          item.setId(item.getCode());
          
          list.add(item);
          
          prevByParent.put(item.getCodeParent(), item.getCode());
        }
        else {
          SystemClassif item = new SystemClassif();
          item.setCode(codeParent);
          item.setCodeExt(String.valueOf(codeParent));

          // The parent's text is the name decoded from the EKATTE classification for that number
          // in the requested language.
          item.setTekst(this.sd.decodeItem(SysConstants.CODE_CLASSIF_EKATTE, codeParent, lang, null));
          item.setCodeClassif(codeClassif);
          item.setCodeParent(0);
          // Parents are level-1 items chained to each other through codePrev in order of first
          // appearance.
          item.setCodePrev(codePrev);
          item.setLevelNumber(1);
          item.setDateOt(systemMinDate);
          
          item.setId(item.getCode());
          
          list.add(item);

          codePrev = item.getCode();
          
          parents.put(codeParent, item.getTekst());
          
          prevByParent.put(item.getCode(), 0);
        }
      }
    } catch (Exception e) {
      throw new DbErrorException(e);
    }      
    
    return list;
  }

  
  /**
   * Информация за списъка с потребители 
   * @param codeClassif Код на класификацията
   * @param lang - код на езика (тук не се използва)
   * @return Списъка с данни
   * @throws DbErrorException
   */
  public List<SystemClassif> buildClassUsers(Integer codeClassif, Integer lang)  throws  DbErrorException  {

    LOGGER.debug("buildClassUsers(codeClassif={},lang={})", codeClassif, lang);

    List<SystemClassif> classif = new ArrayList<SystemClassif>();
    try {
      Date systemMinDate = DateUtils.systemMinDate();
      // Users come in username order, and USER_ID serves as both id and code.
      List<Object[]> rez = JPA.getUtil().getEntityManager().createNativeQuery("select USER_ID, USERNAME, NAMES, DATE_REG, DATE_LAST_MOD from ADM_USERS order by USERNAME").getResultList();

      int codePrev = 0;
      for (Object [] row : rez) {
        SystemClassif item = new SystemClassif();
        item.setId(asInteger(row[0]));
        item.setCode(asInteger(row[0]));
        item.setCodeParent(0);
        item.setCodePrev(codePrev);
        item.setCodeClassif(codeClassif);
        item.setLevelNumber(1);
        item.setDateOt(systemMinDate);
        
        String tekst = asString(row[1]);
        // NAMES, when present, is appended in brackets, e.g. "admin" with NAMES "Administrator"
        // becomes "admin (Administrator)".
        if(row[2] != null) {
          tekst += (" (" + row[2] + ")");
        }
        item.setTekst(tekst);
        
        item.setDateReg(asDate(row[3]));
        item.setDateLastMod(asDate(row[4]));

        codePrev = item.getCode();
        classif.add(item);
      }
      
    } catch (Exception e) {
      throw new DbErrorException(e);
    }
    return classif;
  }
  
  
  
  /**
   * Информация за списъка с моделите на системата
   * @param codeClassif Код на класификацията
   * @param lang - код на езика
   * @return Списъка с данни
   * @throws DbErrorException
   */
  public List<SystemClassif> buildModelList(Integer codeClassif, Integer lang) throws  DbErrorException  {
    List<SystemClassif> list = new ArrayList<SystemClassif>();
    try {
      
      Query query = JPA.getUtil().getEntityManager().createNativeQuery(
            "select a.AIS_ID, a.SYSNAME, a.UNIT_NAME, mm.TEKST, a.DATE_REG, a.DATE_LAST_MOD from MODEL_AIS a"+
            " inner join MODEL_MULTILANG mm on mm.TEKST_KEY = a.TEKST_KEY where mm.LANG = ?"+
            " order by mm.TEKST");
      // Binds lang to the single positional parameter, so only models that have a text in that
      // language are listed, ordered by that text; a null lang matches no rows under SQL
      // comparison rules.
      query.setParameter(1, lang);
      List<Object[]> models = query.getResultList();
      
      Date systemMinDate = DateUtils.systemMinDate();
      int codePrev = 0;
      for (Object[] model : models) {
        // Level 1, parent 0 and no end date; SYSNAME and UNIT_NAME are passed in the last two
        // positions, after the start date and the null end date.
        SystemClassif current = new SystemClassif(
            asInteger(model[0]),  // Модел ID 
            asInteger(model[0]),
            codeClassif, 
            1, 
            0,
            codePrev, 
            asString(model[3]), 
            systemMinDate, 
            null, 
            asString(model[1]), 
            asString(model[2])
        );
        // Direct casts expect the driver to return java.util.Date values; any other type throws
        // ClassCastException, which is wrapped as DbErrorException.
        current.setDateReg((Date)model[4]);
        current.setDateLastMod((Date)model[5]);
        
        list.add(current);
        
        codePrev = current.getCode();
      }
    } catch (Exception e) {
      throw new DbErrorException(e);
    }      
    return list;
  }
  
	/**
	 * Gives subclasses access to the system data supplied at construction.
	 */
	protected BaseSystemData getSd() {
		return sd;
	}
	
}
