package com.ib.system.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Четене и запис на файлове.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/** Записва байтовете във файла (създава го или го презаписва). */
	public static void writeBytesToFile(String fileName, byte[] data) throws IOException {
		Files.write(Paths.get(fileName), data);
	}

	/** @return съдържанието на файла */
	public static byte[] getBytesFromFile(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}
}
