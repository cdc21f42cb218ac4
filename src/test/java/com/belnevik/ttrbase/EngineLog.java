/*
 * Reads and empties the file named by TTR_ENGINE_LOG. The path is fixed when the class loads, so
 * the variable must be set before first use.
 */
package com.belnevik.ttrbase;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * What reached the engine stand-in: the lines it wrote to the file in TTR_ENGINE_LOG.
 */
public class EngineLog {
	static final Path FILE = Paths.get(System.getenv("TTR_ENGINE_LOG"));

	public static void clear() throws IOException {
		Files.write(FILE, new byte[0]);
	}

	public static List<String> lines() throws IOException {
		return Files.readAllLines(FILE);
	}
}
