package org.cydanor.pig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Reads a child process's stream line by line until it ends and logs each line at one level, so
 * that the process never blocks on a full pipe.
 */
public class LoggingGobbler extends Thread {

	private final Reader reader;
	private final Level level;
	private final Logger logger;

	public LoggingGobbler(Reader reader, Level level, Logger logger) {
		this.reader = reader;
		this.level = level;
		this.logger = logger;
	}

	@Override
	public void run() {
		BufferedReader br = new BufferedReader(reader);
		try {
			String line;
			while ((line = br.readLine()) != null) {
				logger.log(level, line);
			}
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}
}
