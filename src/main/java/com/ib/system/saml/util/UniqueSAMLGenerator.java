package com.ib.system.saml.util;

import java.util.UUID;

public class UniqueSAMLGenerator {	
	/**
	 * Generates an unique message ID on the UUID base 
	 */
	public static String generateNextUniqueMessageId() {
		return "ID_" + UUID.randomUUID().toString();
	}
}
