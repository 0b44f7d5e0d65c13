/*
 * Заместител (stand-in) на REST услугата на back end-а на системата, която липсва в този проект.
 * Малък HTTP сървър на localhost (JDK com.sun.net.httpserver) за пътищата, които библиотеката вика през
 * com.ib.system.rest.SystemRestClient: system/files/saveFileObject, system/files/selectByFileObject,
 * system/files/findById/{user}/{id}, system/files/deleteFileObject, system/journalSave, system/getCacheChanges.
 * Телата са Java-сериализирани обекти (Serializator); работата се върши от DAO-тата на библиотеката
 * върху нейната база (настройките на JPA - системни свойства, както ги задава TestDb), в транзакция.
 * Стартиране на ръка: main [порт, 8089] [SQL скрипт на H2 за създаване на схемата в празна база, напр. classpath:db/schema.sql].
 */
package com.ib.stubs.rest;

import com.ib.system.ActiveUser;
import com.ib.system.db.JPA;
import com.ib.system.db.dao.FilesDAO;
import com.ib.system.db.dao.SystemClassifOpisDAO;
import com.ib.system.db.dto.Files;
import com.ib.system.db.dto.SystemJournal;
import com.ib.system.exceptions.BaseException;
import com.ib.system.utils.Serializator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SystemRestStub {

	private static final Logger LOGGER = LoggerFactory.getLogger(SystemRestStub.class);

	private SystemRestStub() {
	}

	/**
	 * Стартира услугата на localhost.
	 *
	 * @param port порт (0 - свободен)
	 * @return сървъра (адрес: http://localhost:{port}/)
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/system/", SystemRestStub::handle);
		server.start();
		LOGGER.info("REST stand-in started at http://localhost:{}/", server.getAddress().getPort());
		return server;
	}

	public static void main(String[] args) throws Exception {
		if (args.length > 1) { // схемата на празна база
			JPA.getUtil().runInTransaction(() -> JPA.getUtil().getEntityManager().createNativeQuery("RUNSCRIPT FROM '" + args[1] + "'").executeUpdate());
		}
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/system/".length());
		Object[] result = new Object[1];
		int status = 200;
		byte[] out;
		try {
			Object body = "POST".equals(ex.getRequestMethod()) ? Serializator.deSerializeFromBArray(ex.getRequestBody().readAllBytes()) : null;
			JPA.getUtil().runInTransaction(() -> result[0] = execute(path, body));
			out = result[0] == null ? new byte[0] : Serializator.serialize2BArray(result[0]);
		} catch (Exception e) {
			LOGGER.error("Грешка при {}", path, e);
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** Изпълнява услугата по пътя в текущата транзакция. */
	private static Object execute(String path, Object body) throws BaseException {
		Object[] args = body instanceof Object[] ? (Object[]) body : null;
		switch (path) {
		case "files/saveFileObject":
			return dao(args).saveFileObject((Files) args[1], (Integer) args[2], (Integer) args[3]);
		case "files/selectByFileObject":
			return dao(args).selectByFileObject((Integer) args[1], (Integer) args[2]);
		case "files/deleteFileObject":
			dao(args).deleteFileObject((Files) args[1]);
			return null;
		case "journalSave": // saveAudit(SystemJournal) е общ за всички DAO
			dao(args).saveAudit((SystemJournal) args[1]);
			return null;
		case "getCacheChanges":
			Date[] dates = (Date[]) body;
			return new SystemClassifOpisDAO(ActiveUser.DEFAULT).findClassifModifiedList(dates[0], dates[1]);
		default:
			if (path.startsWith("files/findById/")) { // findById/{user}/{id}
				String[] p = path.split("/");
				return new FilesDAO(ActiveUser.of(Integer.valueOf(p[2]))).findById(Integer.valueOf(p[3]));
			}
			throw new IllegalArgumentException("Unknown path: " + path);
		}
	}

	private static FilesDAO dao(Object[] args) {
		return new FilesDAO(ActiveUser.of((Integer) args[0]));
	}
}
