/*
 * Runs FileToJournalJob in an in-memory Quartz scheduler whose BaseJobListener writes one
 * JOB_HISTORY row per run, and checks that row. Setup builds a second in-memory H2 database as the
 * remote journal and registers its URL for the persistence unit "remoteJournal" in MODEL_AIS and
 * MODEL_PERSISTENCE. Tests that need the journal folder write system.properties into a temporary
 * directory and build BaseSystemData so it picks up the path. run schedules a job at once and
 * history polls the database until the listener has closed that run's row. The path is static
 * shared state, so it is cleared after every test.
 */
package com.ib.system.quartz;

import static org.junit.jupiter.api.Assertions.*;

import com.ib.system.BaseSystemData;
import com.ib.system.SysConstants;
import com.ib.system.TestDb;
import com.ib.system.db.JPA;
import com.ib.system.db.dao.SystemOptionDAO;
import com.ib.system.db.dto.SystemOption;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.EverythingMatcher;

/** FileToJournalJob в истински Quartz Scheduler (RAM), с BaseJobListener, който пише JOB_HISTORY. */
class FileToJournalJobTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, so
	 * the schema loaded in init is still there when tests count rows.
	 */
	private static final String REMOTE = "jdbc:h2:mem:remote8000;DB_CLOSE_DELAY=-1";

	/**
	 * One scheduler for the whole class, started in init and stopped in shutdown.
	 */
	private static Scheduler scheduler;

	@TempDir
	Path dir;

	@BeforeAll
	static void init() throws Exception {
		TestDb.init();
		try (Connection c = DriverManager.getConnection(REMOTE, "sa", "")) {
			// The same schema as the main test database, so the remote one has SYSTEM_JOURNAL.
			c.createStatement().execute("RUNSCRIPT FROM 'classpath:db/schema.sql'");
		}
		// отдалеченият журнал не е в persistence.xml: връзката му е в MODEL_AIS/MODEL_PERSISTENCE
		JPA.shutdown("remoteJournal");
		// SYSNAME is the same name the listener and the scheduler instance are given; the unit's
		// JDBC URL points at REMOTE.
		TestDb.exec("INSERT INTO MODEL_AIS (AIS_ID, SYSNAME, UNIT_NAME) VALUES (8000, 'mailq8000', 'remoteJournal')",
				"INSERT INTO MODEL_PERSISTENCE (AIS_ID, PROP_KEY, PROP_VAL) VALUES (8000, 'javax.persistence.jdbc.url', '"
						+ REMOTE + "')");

		Properties p = new Properties();
		p.put("org.quartz.scheduler.instanceName", "mailq8000");
		p.put("org.quartz.scheduler.skipUpdateCheck", "true");
		// Two threads let overlappingRunsKeepTheirOwnHistory run a second job while Waiting holds
		// the first.
		p.put("org.quartz.threadPool.threadCount", "2");
		p.put("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
		scheduler = new StdSchedulerFactory(p).getScheduler();
		// EverythingMatcher makes the listener see every job, Waiting included, so each run gets a
		// history row.
		scheduler.getListenerManager().addJobListener(new BaseJobListener("mailq8000"), EverythingMatcher.allJobs());
		scheduler.start();
	}

	@AfterAll
	static void shutdown() throws Exception {
		// true waits for running jobs to finish before returning.
		scheduler.shutdown(true);
		JPA.shutdown("remoteJournal");
		TestDb.exec("DELETE FROM MODEL_PERSISTENCE WHERE AIS_ID = 8000", "DELETE FROM MODEL_AIS WHERE AIS_ID = 8000");
	}

	@AfterEach
	void unset() {
		// setFolder sets this static path through BaseSystemData; clearing it keeps
		// unsetFolderEndsRunWithError from inheriting a path from a test that ran earlier.
		SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH = null;
	}

	/** Папката с processed/ и errors/, зададена като system.journalFileSystemPath в system.properties, прочетен от BaseSystemData. */
	private Path setFolder() throws Exception {
		// Creates journal/processed in one call and takes journal as its parent; errors is added
		// next to it.
		Path journal = Files.createDirectories(dir.resolve("journal").resolve("processed")).getParent();
		Files.createDirectory(journal.resolve("errors"));
		// Backslashes are turned into slashes because a properties file reads a backslash as an
		// escape.
		Files.write(dir.resolve(SysConstants.SYS_PROP_FILE), ("system.journalFileSystemPath=" + journal.toString().replace('\\', '/')).getBytes());
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		try (URLClassLoader cl = new URLClassLoader(new URL[] { dir.toUri().toURL() }, old)) {
			// The context loader is swapped so the BaseSystemData built inside can find the file
			// written into dir, and restored in finally so later code keeps the old loader.
			Thread.currentThread().setContextClassLoader(cl);
			new BaseSystemData();
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}
		return journal;
	}

	/** Пуска задачата веднага и връща реда ѝ в JOB_HISTORY (STATUS, COMMENTS, EXCEPTIONS), след като завърши. */
	private static Object[] run(String name) throws Exception {
		// Job and trigger share the name, which is what history matches in JOB_KEYNAME and
		// TRIG_KEYNAME.
		scheduler.scheduleJob(JobBuilder.newJob(FileToJournalJob.class).withIdentity(name).build(),
				TriggerBuilder.newTrigger().withIdentity(name).startNow().build());
		return history(name);
	}

	private static Object[] history(String name) throws Exception {
		// Polls up to 200 times 100 ms, about 20 s; END_TIME set means the listener has recorded
		// the end of the run.
		for (int i = 0; i < 200; i++) {
			try (Connection c = DriverManager.getConnection(TestDb.URL, "sa", "");
					PreparedStatement ps = c.prepareStatement("SELECT STATUS, COMMENTS, EXCEPTIONS FROM JOB_HISTORY"
							+ " WHERE JOB_KEYNAME = ? AND TRIG_KEYNAME = ? AND END_TIME IS NOT NULL")) {
				ps.setString(1, name);
				ps.setString(2, name);
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					return new Object[] { rs.getInt(1), rs.getString(2), rs.getString(3) };
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no JOB_HISTORY for " + name);
	}

	private static int remoteJournals(String ident) throws Exception {
		try (Connection c = DriverManager.getConnection(REMOTE, "sa", "");
				PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM SYSTEM_JOURNAL WHERE IDENT_OBJECT = ?")) {
			ps.setString(1, ident);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void auditedSaveGoesToRemoteJournal() throws Exception {
		Path journal = setFolder();
		// Saving an option as user 8000 inside a transaction is expected to leave exactly one
		// journal file named id_... in the folder.
		JPA.getUtil().runInTransaction(() -> new SystemOptionDAO(() -> 8000).save(new SystemOption("mailq.journal8000", "1", null)));
		String[] files = journal.toFile().list((d, n) -> n.startsWith("id_"));
		assertEquals(1, files.length);

		Object[] h = run("mailq8001");

		// Status 1 means success; the comment gives files taken and files processed, here 1 and 1.
		assertEquals(1, h[0]);
		assertEquals("1 взети файла, 1 обработени файла", h[1]);
		assertEquals(1, remoteJournals("mailq.journal8000"));
		// The file is moved into processed and no longer sits in the folder itself.
		assertTrue(Files.exists(journal.resolve("processed").resolve(files[0])));
		assertFalse(Files.exists(journal.resolve(files[0])));
	}

	@Test
	void fileNotJournalGoesToErrors() throws Exception {
		Path journal = setFolder();
		// Plain text instead of a serialized journal, so reading it fails with "invalid stream
		// header".
		Files.write(journal.resolve("mailq8002.txt"), "не е журнал".getBytes("UTF-8"));

		Object[] h = run("mailq8002");

		// Status 3 means error; the file counts as taken but not processed and is moved into
		// errors.
		assertEquals(3, h[0]);
		assertEquals("1 взети файла, 0 обработени файла", h[1]);
		assertTrue(((String) h[2]).contains("java.io.StreamCorruptedException: invalid stream header"), (String) h[2]);
		assertTrue(Files.exists(journal.resolve("errors").resolve("mailq8002.txt")));
	}

	@Test
	void unsetFolderEndsRunWithError() throws Exception {
		// No setFolder here, so the path is null after unset.
		Object[] h = run("mailq8003");

		assertEquals(3, h[0]);
		assertTrue(((String) h[2]).contains("Setting 'system.journalFileSystemPath' is not defined."), (String) h[2]);
	}

	/** Задача, която чака, докато друга задача не мине през същия BaseJobListener. */
	public static class Waiting implements Job {
		/**
		 * STARTED tells the test the job is running; GO lets it finish. Both latches count down
		 * only once, so the class works for a single run.
		 */
		static final CountDownLatch STARTED = new CountDownLatch(1), GO = new CountDownLatch(1);

		@Override
		public void execute(JobExecutionContext context) throws JobExecutionException {
			STARTED.countDown();
			try {
				// Waits at most 20 s; the result of await is ignored, so the job finishes even if
				// GO never comes.
				GO.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new JobExecutionException(e);
			}
			// Expected back as status 2 and comment "изчака" in this run's history row.
			context.setResult(new BaseJobResult(2, "изчака"));
		}
	}

	@Test
	void overlappingRunsKeepTheirOwnHistory() throws Exception {
		scheduler.scheduleJob(JobBuilder.newJob(Waiting.class).withIdentity("mailq8004").build(),
				TriggerBuilder.newTrigger().withIdentity("mailq8004").startNow().build());
		// The second job starts only once Waiting runs, so both runs are open in the listener at
		// the same time.
		assertTrue(Waiting.STARTED.await(20, TimeUnit.SECONDS));

		// Runs with no folder set, so it ends with status 3 while mailq8004 is still waiting.
		Object[] other = run("mailq8005");
		Waiting.GO.countDown();
		Object[] waited = history("mailq8004");

		assertEquals(3, other[0]);
		assertEquals(2, waited[0]);
		assertEquals("изчака", waited[1]);
		// Read again after the waiting run ends, to show that closing mailq8004 did not overwrite
		// mailq8005's row.
		assertEquals(3, history("mailq8005")[0]);
	}
}
