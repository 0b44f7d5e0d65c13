package com.ib.system.quartz;

import com.ib.system.SysConstants;
import com.ib.system.db.JPA;
import com.ib.system.db.dto.JobHistory;
import com.ib.system.exceptions.BaseException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Базов job listener Слуша различни event-и свързани със jobs, един от които е преди изпълнение на job-
 * JobExecutionContext - контекст в който се съдържа информация за изпълнение на job-a. При конфигурирането се поставя името
 * на listeneer-a
 */
public class BaseJobListener implements JobListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseJobListener.class);

    private final String listenerName;

    public BaseJobListener(String listenerName) {
      this.listenerName = listenerName;
    }
    
    @Override
    public String getName() {
        return listenerName;
    }

    @Override
    public void jobExecutionVetoed(JobExecutionContext context) {
      // do nothing
    }

    /**
     * записва началния job history когато job-a започва изпълнение - trigger name, job name, starttime
     */
    @Override
    public void jobToBeExecuted(JobExecutionContext context) {

        LOGGER.debug("Before executing context:{}", context);

        // jobHistory на това изпълнение се пази в контекста му, не в listener-а, който е общ за всички job-ове
        JobHistory jobHistory = new JobHistory();
        // Stored in the context before the insert, so jobWasExecuted still finds the history
        // object even if persisting fails. The key is this listener instance.
        context.put(this, jobHistory);
        jobHistory.setTrigKeyName(context.getTrigger().getKey().getName());
        jobHistory.setJobKeyName(context.getJobDetail().getKey().getName());

        // The start time is the trigger's fire time, while the end time below is the wall clock at
        // completion.
        jobHistory.setStartTime(context.getFireTime());

        try {
            JPA.getUtil().runInTransaction(() -> JPA.getUtil().getEntityManager().persist(jobHistory));
        } catch (BaseException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * записва job history когато job-a е завършил изпълнение.
     * При jobException се записва stack trace-а и статус 3, иначе статус, comment и description се вземат от резултата на job-a.
     */
    @Override
    public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {

      LOGGER.debug("Before executing context:{}, jobException", context);

      // This is the same object that jobToBeExecuted stored under this listener as key.
      JobHistory jobHistory = (JobHistory) context.get(this);
      BaseJobResult result = (BaseJobResult) context.getResult();

      Integer status = null;
      String comment = null;
      String description = null;
  
      // An exception always sets the error status, overriding any status in the result. The
      // result's comment and description are still kept if the job set one before failing. With
      // neither an exception nor a result, all three are written as null.
      if (jobException != null) {
        try {
          StringWriter sw = new StringWriter();
          PrintWriter pw = new PrintWriter(sw);

          jobException.printStackTrace(pw);

          jobHistory.setException(sw.toString());

          pw.close();
        } catch (Exception e) {
          jobHistory.setException(jobException.toString());
          LOGGER.error("StackTrace to String ERROR!!!" , e);
        }

        status = SysConstants.CODE_ZNACHENIE_JOB_STATUS_ERROR;
        if (result != null) {
          comment = result.getComment();
          description = result.getDescription();
        }
      } else if (result != null) {
        status = result.getStatus();
        comment = result.getComment();
        description = result.getDescription();
      }
  
      jobHistory.setEndTime(new Date());
      jobHistory.setStatus(status);
      jobHistory.setComment(comment);
      jobHistory.setDescription(description);

      try {
        // This uses merge because the history was persisted in an earlier transaction and is no
        // longer managed.
        JPA.getUtil().runInTransaction(() -> {
          JPA.getUtil().getEntityManager().merge(jobHistory);
        });
      } catch (BaseException e) {
        LOGGER.error(e.getMessage(), e);
      }
    }

}
