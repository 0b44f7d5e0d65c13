// Заместител (stand-in) на Aspose.Words (не е в Maven Central) - виж README, "Заместители в stubs/".
package com.aspose.words;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Заместител на колекцията от подписи на com.aspose.words.Document (Aspose.Words).
 */
public class DigitalSignatureCollection implements Iterable<DigitalSignature> {

	private final List<DigitalSignature> signatures = new ArrayList<>();

	void add(DigitalSignature signature) {
		signatures.add(signature);
	}

	public int getCount() {
		return signatures.size();
	}

	@Override
	public Iterator<DigitalSignature> iterator() {
		return signatures.iterator();
	}
}
