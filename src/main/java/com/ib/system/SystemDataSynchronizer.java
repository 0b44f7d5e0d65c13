package com.ib.system;

import com.ib.system.db.JPA;
import com.ib.system.db.dao.SystemClassifOpisDAO;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.rest.SystemRestClient;
import com.ib.system.utils.DateUtils;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clean Cache Data. This object execute refresh data at regular intervals.
 */
public class SystemDataSynchronizer implements Runnable {

	private static final Logger LOGGER = LoggerFactory.getLogger(SystemDataSynchronizer.class);
  private ScheduledExecutorService scheduler;
  protected BaseSystemData systemData;
  private volatile boolean dbMode = true;



  //Конструктора стартира периодичното асинхронно изпълнение на RUN()
  public SystemDataSynchronizer(BaseSystemData systemData, Long seconds) {
    this.systemData = systemData;
    try {
    	LOGGER.debug("{} Initialization BEGIN !", getClass().getSimpleName());
  	 scheduler = Executors.newSingleThreadScheduledExecutor();
     // A null or zero period falls back to 120 seconds. A negative period makes
     // scheduleAtFixedRate throw, which is only logged below, so no runs are scheduled.
     if((seconds == null)||(seconds.longValue()==0)) seconds = 120L;
    	 
      
     
  	 //Order of Run after 60 sec, Rerun every X secconds 
     scheduler.scheduleAtFixedRate(this, 60L, seconds, TimeUnit.SECONDS);
     LOGGER.debug("{} Initialization END Runnig in:{} seconds !", getClass().getSimpleName(), seconds);
    } catch (Exception e) {
    	LOGGER.error("ERROR in SystemDataSynchronizer Initialization !", e);
    }
  }  
  

  /**
   * Constructor that selects between DB mode and REST mode.
   * 
   * @param systemData
   * @param seconds
   * @param dbMode
   */
  public SystemDataSynchronizer(BaseSystemData systemData, Long seconds, boolean dbMode) {
	this(systemData, seconds);
	// The run is already scheduled when this is assigned, but the first run waits 60 seconds and
	// the field is volatile, so the worker thread reads the new mode.
	this.dbMode = dbMode;
  }



@Override
  public void run() {
	LOGGER.debug("{} -> RUN <-", getClass().getSimpleName());
    try {
      //Последните времена на зареждане в кеша на класификациите и на списъците
      Date maxH2timeClasif = systemData.findClassifH2MaxLastTime();      
  	  // A missing last-load time is replaced by the earliest system date, so the change lookup
  	  // still gets a lower bound.
  	  if(maxH2timeClasif==null) maxH2timeClasif=DateUtils.systemMinDate();
  	  
      Date maxH2timeLogical = systemData.findListH2MaxLastTime();
      if(maxH2timeLogical==null) maxH2timeLogical=DateUtils.systemMinDate();
      

      List<int[]> modified = null;
      
      if(isDbMode()) {
		  SystemClassifOpisDAO dao = new SystemClassifOpisDAO(ActiveUser.DEFAULT);
	      modified = dao.findClassifModifiedList(maxH2timeClasif, maxH2timeLogical);
      } else {
		// Direct REST API call system with DATA
    	 modified  = SystemRestClient.getInstance().postBinary("/system/getCacheChanges", new Date[]{maxH2timeClasif, maxH2timeLogical});
      }
      
      //за всеки променен код се презарежда класификацията (тип 0) или списъкът (тип 1)
      if(!modified.isEmpty()) {
        LOGGER.info("Start reset SystemData={}, maxClassifH2time={}, maxListH2time={}", systemData.getClass().getName(), maxH2timeClasif, maxH2timeLogical);
        // Each entry holds the code at [0] and the kind at [1]: 0 reloads a classification, 1
        // reloads a list, and any other kind is ignored.
        for (int[] x : modified) {
  		  int code = x[0];
          if (x[1] == 0) {
            LOGGER.info("\tCODE_CLASSIF={}", code);
            systemData.reloadClassif(code, false, true);
  		  } else if (x[1] == 1) {
            LOGGER.info("\tCODE_LIST={}", code);
            systemData.reloadList(code, false, true);
  		  }
        }        
  	  }
       
      //разширение за наследяващите класове за нестандартно изчистване на кеша
      processDynamicClassif(maxH2timeClasif);
      
    } catch (Exception e) {
    	// Everything is caught here because an exception escaping run() would cancel every later
    	// periodic execution.
    	LOGGER.error("SystemData synchronization ERROR", e);
    } finally {
		if(isDbMode()) {
           // The connection is closed only in DB mode, and in finally so a failed run still
           // releases it.
           JPA.getUtil().closeConnection();
		}
    }
		
  }


  /**
   * Extension point for subclasses. It runs after the standard reloads and receives the
   * classification time that was used for the lookup.
   */
  protected void processDynamicClassif(Date maxH2timeClasif) throws DbErrorException {
	  //It's not implemented here !
  }



  /**
   * Stops the synchronization process.
   */
  public void stopIt()
  {
	  LOGGER.debug("Shutting down {} !", getClass().getSimpleName());
	  // After shutdown no further runs start, and a run already in progress is allowed to finish.
	  scheduler.shutdown();
  }



  /**
   * @return the dbMode
   */
  protected boolean isDbMode() {
	return dbMode;
  }  
  
}
