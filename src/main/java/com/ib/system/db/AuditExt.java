/*
 * Implementers build a SystemJournal record from themselves, and may throw DbErrorException
 * instead.
 */
package com.ib.system.db;

import com.ib.system.db.dto.SystemJournal;
import com.ib.system.exceptions.DbErrorException;

public interface AuditExt {
    SystemJournal toSystemJournal() throws DbErrorException;
}
