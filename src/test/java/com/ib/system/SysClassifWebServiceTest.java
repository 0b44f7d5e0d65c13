/*
 * Checks that a dynamic classification is built by calling a SOAP service published on a free
 * local port, which serves data from an XML file written to a temp directory. The @BeforeAll
 * method writes the data, publishes the endpoint, and stores the service URL as system option 4000
 * next to two classification descriptions whose DYNAMIC_METHOD strings name that option. Both
 * tests then read through BaseSystemData. The tests run in declared order because the second one
 * stops the shared endpoint, which would break the first if it ran later.
 */
package com.ib.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ib.stubs.classif.ClassificationsStub;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.ws.classif.ClassificationsFault_Exception;
import com.ib.system.ws.classif.WSClientException;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.ws.Endpoint;
import javax.xml.ws.WebServiceException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Динамична класификация от уеб услугата Classifications (заместителят на localhost), кодове 4000-4999. */
@TestMethodOrder(OrderAnnotation.class)
class SysClassifWebServiceTest {

	/**
	 * Static so the static lifecycle methods and the second test can all reach the one published
	 * endpoint.
	 */
	static Endpoint endpoint;

	/**
	 * CodePrev is always 0 and CodeExt is "E" plus the code, so el(2, ...) yields E2 as the first
	 * test expects; a null `to` leaves DateTo out, so the item has no end date.
	 */
	static String el(int code, String name, int parent, int level, String from, String to) {
		return "<Element><Code>" + code + "</Code><Name>" + name + "</Name><CodePrev>0</CodePrev><CodeParent>" + parent + "</CodeParent><Level>"
				+ level + "</Level><CodeExt>E" + code + "</CodeExt><DateFrom>" + from + "</DateFrom>" + (to == null ? "" : "<DateTo>" + to + "</DateTo>")
				+ "</Element>";
	}

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		// The database must exist before the option and description rows are inserted at the end
		// of this method.
		TestDb.init();
		// Language 1 holds only the root, while language 2 holds three levels; the first test
		// expects Root and Child but not Grandchild at level 3.
		Path data = dir.resolve("classif.xml");
		Files.write(data, ("<nomenclatures><nomenclature argument='WS4000' language='1'>" + el(1, "Корен", 0, 1, "2020-01-01", null)
				+ "</nomenclature><nomenclature argument='WS4000' language='2'>" + el(1, "Root", 0, 1, "2020-01-01", null)
				+ el(2, "Child", 1, 2, "2021-02-03", "2030-06-30") + el(3, "Grandchild", 2, 3, "2020-01-01", null)
				+ "</nomenclature></nomenclatures>").getBytes("UTF-8"));
		// Binding port 0 lets the OS choose a free port, and the socket is closed before publish
		// so the endpoint can bind that port.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		endpoint = ClassificationsStub.publish(port, data.toFile());
		// The deletes come first so the inserts do not clash with rows left in the JVM-wide
		// in-memory database; description 4001 names an argument that the data file lacks.
		TestDb.exec("DELETE FROM SYSTEM_OPTIONS WHERE ID = 4000", "DELETE FROM SYSTEM_CLASSIF_OPIS WHERE ID IN (4000, 4001)",
				"INSERT INTO SYSTEM_OPTIONS (ID, OPTION_LABEL, OPTION_VALUE) VALUES (4000, 'ws.classif.url', 'http://localhost:" + port + "/Classifications')",
				"INSERT INTO SYSTEM_CLASSIF_OPIS (ID, DNAMIC, DYNAMIC_METHOD) VALUES (4000, 1, 'buildByWebService(ws.classif.url, WS4000, 2)'),"
						+ " (4001, 1, 'buildByWebService(ws.classif.url, NO_SUCH_4001)')");
	}

	@AfterAll
	static void stop() {
		// By this point the second test may already have stopped the endpoint.
		endpoint.stop();
	}

	/** Езикът и нивото от аргументите стигат до услугата; нива, родители и дати - както ги е пратила. */
	@Test
	@Order(1)
	void readsClassificationFromService() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		List<String> got = new ArrayList<>();
		// 2025-01-01 falls inside Child's range from 2021-02-03 to 2030-06-30, so Child is kept;
		// the last argument 2 picks the English names.
		for (SystemClassif c : new BaseSystemData().getSysClassification(4000, f.parse("2025-01-01"), 2)) {
			got.add(c.getCode() + " " + c.getTekst() + " L" + c.getLevelNumber() + " P" + c.getCodeParent() + " " + c.getCodeExt() + " "
					+ f.format(c.getDateOt()) + " " + (c.getDateDo() == null ? "-" : f.format(c.getDateDo())));
		}
		// Each string is code, text, level, parent, CodeExt, start date, then end date or "-" when
		// DateTo was left out.
		assertEquals(List.of("1 Root L1 P0 E1 2020-01-01 -", "2 Child L2 P1 E2 2021-02-03 2030-06-30"), got);
	}

	/** Непознат аргумент (fault на услугата) и спряна услуга: DbErrorException с WSClientException. */
	@Test
	@Order(2)
	void unknownArgumentAndStoppedService() {
		// An argument the service does not know must come out as a DbErrorException, not as a raw
		// SOAP fault.
		DbErrorException e = assertThrows(DbErrorException.class, () -> new BaseSystemData().getSysClassification(4001, null, 1));
		assertEquals("Грешка при изграждане на диманична класификация чрез уеб услуга!", e.getMessage());
		// The cause chain is checked two levels deep: DbErrorException wraps WSClientException,
		// which wraps the service fault.
		assertInstanceOf(ClassificationsFault_Exception.class, assertInstanceOf(WSClientException.class, e.getCause()).getCause());

		// Stopping here is why @Order is needed, since the first test needs the service up.
		endpoint.stop();
		e = assertThrows(DbErrorException.class, () -> new BaseSystemData().getSysClassification(4000, null, 1));
		// With nothing listening, the client fails with a WebServiceException rather than a fault,
		// yet it is still wrapped the same way.
		assertInstanceOf(WebServiceException.class, assertInstanceOf(WSClientException.class, e.getCause()).getCause());
	}
}
