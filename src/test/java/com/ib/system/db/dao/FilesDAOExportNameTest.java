/*
 * Checks that the export name for editing a file encodes its signature count, a given number, the
 * export GUID and the user ID.
 */
package com.ib.system.db.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.ib.system.ActiveUser;
import com.ib.system.db.dto.Files;
import com.ib.system.utils.SignTestData;

/** Името за редакция на файл включва броя на подписите му. */
class FilesDAOExportNameTest {

	@Test
	void generateExportNameForEditCountsSignatures() throws Exception {
		Files file = new Files();
		file.setFilename("dogovor.docx");
		file.setExportGuid("g7001");
		file.setContent(SignTestData.docx(SignTestData.GOOD, SignTestData.SIGNED));
		FilesDAO dao = new FilesDAO(ActiveUser.of(7001));
		// One signature gives "01", and 3L is padded to "03", followed by the GUID and user 7001.
		assertEquals("DocuWrk.01.03.g7001.7001.docx", dao.generateExportNameForEdit(file, 3L, 7001));

		// Content that is not a docx counts as zero signatures, giving "00", while 12L stays "12".
		file.setContent("не е docx".getBytes());
		assertEquals("DocuWrk.00.12.g7001.7001.docx", dao.generateExportNameForEdit(file, 12L, 7001));
	}
}
