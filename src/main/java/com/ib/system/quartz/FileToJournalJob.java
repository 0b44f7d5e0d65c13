/*
 * Moves serialized system journal entries from a drop directory into the remoteJournal database,
 * taking at most five files per run. execute first checks three things: the directory setting is
 * present, the directory exists and the remote connection works. For each file it then
 * deserializes a SystemJournal, persists it in its own transaction and moves the file to processed
 * before committing, or to errors on failure. The resulting BaseJobResult is set on the context
 * for BaseJobListener to record. DisallowConcurrentExecution keeps two runs from picking up the
 * same files.
 */
package com.ib.system.quartz;

import com.ib.system.SysConstants;
import com.ib.system.db.JPA;
import com.ib.system.db.dto.SystemJournal;
import com.ib.system.exceptions.BaseException;
import com.ib.system.utils.FileUtils;
import com.ib.system.utils.Serializator;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Прочита до 5 файла от директория SYSTEM_JOURNAL_FILESYSTEM_PATH, десериализира обекта
 * и го записва в системния журнал на отдалечения модул (remoteJournal).
 * Успешно обработените файлове се преместват в поддиректория processed,
 * а тези с грешка - в поддиректория errors.
 */
@DisallowConcurrentExecution
public class FileToJournalJob  implements Job {
  
  private static final Logger LOGGER = LoggerFactory.getLogger(FileToJournalJob.class);
  
  
  /**
   * @see Job#execute(JobExecutionContext) (Job)
   */
  @Override
  public void execute(JobExecutionContext context) throws JobExecutionException {
    
    LOGGER.debug("FileToJournalJob - execute");

    // сетинга със директорията не е сетнат или не съществува директорията
    if (SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH == null) {
      throw new JobExecutionException("Setting 'system.journalFileSystemPath' is not defined.");
    }

    Path path = Paths.get(SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH);
    if (!path.toFile().exists()) {
      throw new JobExecutionException("Directory " + SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH + " not exist.");
    }
    // проверка дали връзката към отдалечения журнал работи
    String errorText = JPA.checkConnection("remoteJournal");
    // A non-null text from checkConnection is the connection error; failing here before any file
    // is read leaves every file in place for the next run.
    if (errorText != null) {
      throw new JobExecutionException(errorText);
    }
    BaseJobResult result = null;
    List<String> pathnames = new ArrayList<>();
    try (DirectoryStream<Path> stream = Files.newDirectoryStream(path)) {
        Iterator<Path> iterator = stream.iterator();
        // The size check stops the scan after five regular files, so a directory holding 12 files
        // is drained over three runs; subdirectories such as processed and errors are skipped and
        // do not count toward the five.
        while (iterator.hasNext() && pathnames.size() < 5) {
            Path p = iterator.next();
            if (p.toFile().isDirectory()) {
                continue; // поддиректории не се обработват
            }
            // Relative entries are rebuilt by plain concatenation, which, like moveToDir, relies
            // on the setting ending in a separator, e.g. "journal/" + "a.ser".
            if (p.isAbsolute())
                pathnames.add(p.toString());
            else
                pathnames.add(SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH + p.getFileName().toString());
        }

    } catch (Exception e) {
      LOGGER.error("Грешка при търсене на файлове", e);
      throw new JobExecutionException(e);
    }
    
    String exceptionsText = null;
    
    if (pathnames.isEmpty()) { // няма файлове
      LOGGER.debug("no files found in DIR={}", SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH);
      result = new BaseJobResult(SysConstants.CODE_ZNACHENIE_JOB_STATUS_OK, "няма нови файлове");
    } else {
      LOGGER.debug("fetch {} files in DIR={}", pathnames.size(), SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH);
      result = new BaseJobResult(SysConstants.CODE_ZNACHENIE_JOB_STATUS_OK, pathnames.size() + " взети файла");
  
      int processed = 0;
      List<Exception> exceptions = new ArrayList<>();
  
      for (String pathname : pathnames) {
        LOGGER.debug("processing file={}", pathname);
        // Each file gets its own JPA handle and transaction, so one bad file rolls back only its
        // own entry.
        JPA jpa = JPA.getUtil("remoteJournal");
        File file = null;
        boolean moved = false;
        try {
          file = new File(pathname);
          // get bytes of file
          byte[] bytes = FileUtils.getBytesFromFile(file);

          // restore object from bytes
          SystemJournal journal =  (SystemJournal) Serializator.deSerializeFromBArray(bytes);
          // for new persists
          journal.setId(null);

          jpa.begin();
          jpa.getEntityManager().persist(journal);
          
          // The file is moved before the commit: if the move fails, the thrown BaseException rolls
          // back the insert and the file is sent to errors, so no entry is committed while its
          // file stays in the input directory.
          moved = moveToDir(file, "processed");
          if (!moved) {
            throw new BaseException("error moving file=" + pathname);
          }

          jpa.commit();
          
          processed++;
        } catch (Exception e) {
          jpa.rollback();
          LOGGER.error("Грешка при обработка на файл=" + pathname, e);
          if (file != null) {
            exceptions.add(e);
            // ако commit-ът не е минал, файлът вече е в processed
            moveToDir(moved ? new File(SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH + "processed" + FileSystems.getDefault().getSeparator() + file.getName()) : file, "errors");
          }
        } finally {
          // The connection is closed whether the file succeeded or failed.
          jpa.closeConnection();
        }
      }
      
      // With 5 files taken and 4 processed the comment reads "5 взети файла, 4 обработени файла".
      result.setComment(result.getComment() + ", " + processed + " обработени файла");
      // A shortfall turns the OK status into ERROR when exceptions were collected, with their
      // stack traces joined under dashed separator lines, and otherwise into WARN.
      if (processed != pathnames.size()) {
        if (!exceptions.isEmpty()) {
          result.setStatus(SysConstants.CODE_ZNACHENIE_JOB_STATUS_ERROR);
          StringBuilder trace = new StringBuilder();
          for (Exception exception : exceptions) {
            trace.append("------------------------------------------------------------------");
            trace.append("\n");
            
            try {
              StringWriter sw = new StringWriter();
              PrintWriter pw = new PrintWriter(sw);

              exception.printStackTrace(pw);
              trace.append(sw.toString());

              pw.close();
            } catch (Exception e) {
              LOGGER.error(e.getMessage(), e);
            }          
           
          }
          exceptionsText = trace.toString();
        } else {
          result.setStatus(SysConstants.CODE_ZNACHENIE_JOB_STATUS_WARN);
        }
      }
    }
    
    // The result is set before throwing so that BaseJobListener still copies its comment and
    // description into the job history, while it marks the status as error and stores the thrown
    // exception, whose message carries every collected trace.
    if (context != null) {
      context.setResult(result);
      if (exceptionsText != null) {
        throw new JobExecutionException(exceptionsText);
      }
    }

  }
  
  /**
   * @param source File
   * @param newdir subdirectory in SYSTEM_JOURNAL_FILESYSTEM_PATH
   * @return boolean
   */
  private boolean moveToDir(File source, String newdir) {

    // The destination is the named subdirectory under the journal path, e.g. "/data/journal/" +
    // "processed" + "/" + "a.ser". The subdirectory is not created here, and File.renameTo reports
    // failure by returning false rather than throwing, which is why execute checks the result.
    File dest = new File(SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH + newdir + FileSystems.getDefault().getSeparator() + source.getName());

    boolean ok = source.renameTo(dest);
    if (ok) {
      LOGGER.debug("SUCCESS move file={}", dest);
    } else {
      LOGGER.debug("ERROR move file={}", dest);
    }
    return ok;
  }

}
