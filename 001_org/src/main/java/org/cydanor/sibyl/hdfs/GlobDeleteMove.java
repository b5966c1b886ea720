package org.cydanor.sibyl.hdfs;

import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Properties;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.FileUtil;
import org.apache.hadoop.fs.Path;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.cydanor.pig.LoggingGobbler;

public class GlobDeleteMove {

	private static Configuration conf_ = null;

	public static StringBuffer msgBuff = new StringBuffer("");
	public static int found = 0;
	public static int errCount = 0;

	private static Logger m_logger = null;

	/**
	 * Configure log4j.
	 * 
	 * @param logOutputPath
	 * @param logConfigPath
	 * @throws Exception
	 */
	private static void configureLog4J(final String logOutputPath,
			final String logConfigPath, final String uniqueid) throws Exception {

		if (logOutputPath == null) {
			throw new Exception("LOG OUTPUT PATH not specified");
		}
                
                if (logConfigPath == null) {
                        throw new Exception("log4j.properties file PATH not specified");
                }

		Properties props = new Properties();
		FileReader fr = null;
		try {
			fr = new FileReader(logConfigPath
					+ System.getProperty("file.separator") + "log4j.properties");
			props.load(fr);
			fr.close();
		} catch (Exception e) {
			if (fr != null) {
				fr.close();
			}
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}

		props.setProperty("log4j.appender.R.File",
				logOutputPath	
						+ System.getProperty("file.separator")
						+ "transportreconcile"
						+ new Date().getTime() + "_"
						+ uniqueid + ".log");

		PropertyConfigurator.configure(props);
		m_logger = Logger.getLogger(GlobDeleteMove.class);
	}

	public static void processAll(Path p, FileSystem fs, String dpath)
			throws IOException {
		FileStatus[] fichiers = fs.globStatus(p);
		Path[] paths = FileUtil.stat2Paths(fichiers, p);

		for (Path fichier : paths)
			if (!fs.getFileStatus(fichier).isDir()
					&& fichier.getParent() != null) {
				Path pb;

				String fichiername = fichier.getName();
				String destname = dpath + "/" + fichiername;

				pb = new Path(destname);

				Path ppath = new Path(dpath);

				if (fs.exists(pb))
					if (!fs.delete(pb, false)) {
						msgBuff.append("ERROR: Could Not delete " + pb + "\u0001");
						errCount++;
					}

				fs.mkdirs(ppath);

				if (!fs.rename(fichier, ppath)) {
					msgBuff.append("ERROR: Could Not Rename " + fichier + " to " + pb + "\u0001");
					errCount++;
				} else {
					found++;
					msgBuff.append("RECONCILE: Renamed " + fichier + " to " + pb + "\u0001");
				}
			}
	}

	public static void move(String namenode, String path, String outPath)
			throws IOException {

		FileSystem fs = null;
		try {
			conf_ = new Configuration();
			conf_.set("fs.default.name", namenode);
			fs = FileSystem.get(conf_);

			Path input = new Path(path);

			processAll(input, fs, outPath);
		} catch (Exception e) {
			// Catch all exceptions
			m_logger.error(e.getMessage(), e);
			msgBuff.append(e.getMessage() + "\u0001");
			errCount++;
		} finally {
			// Close the file system
			if (fs != null) {
				fs.close();
			}
		}
	}

	/**
	 * Wraps a value in single quotes so that the shell takes it literally.
	 */
	private static String shellQuote(String value) {
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}

	/**
	 * Quotes each whitespace separated word of a value for the shell.
	 */
	private static String shellQuoteWords(String value) {
		StringBuilder sb = new StringBuilder();
		for (String word : String.valueOf(value).trim().split("\\s+")) {
			if (word.length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(shellQuote(word));
		}
		return sb.toString();
	}

	public static int mailx(String mailbody, String subject, String cc_email,
			int verbose) {

		try {
			String mailx_cmd = "echo " + shellQuote(mailbody) + " | mailx " + " -s "
					+ shellQuote(subject) + " " + shellQuoteWords(cc_email);

			if (verbose > 0) {
				System.out.println(mailx_cmd);
			}

			try {
				Process p = Runtime.getRuntime().exec("/bin/bash");

				// Get the output stream of the process (which is the input
				// stream of the bash process) and use it to write the shell code
				BufferedWriter wr = new BufferedWriter(
						new OutputStreamWriter(p.getOutputStream()));

				// OK...well the writes go into a queue somewhere but it is
				// better to not
				// cloud the Java abstractions with this sytem level plumbing
				String str_cmd = mailx_cmd;

				wr.write(str_cmd, 0, str_cmd.length());
				wr.newLine();

				str_cmd = "exit";
				wr.write(str_cmd, 0, str_cmd.length());
				wr.newLine();

				wr.flush();

				// The process may not have completed but the commands were
				// flushed so an "exit"
				// statement should have been reached eventually
				p.waitFor();
				wr.close();

				int exitCode = p.exitValue();

				return (exitCode);

			} catch (IOException ie) {
				m_logger.error(ie.getMessage(), ie);
				return (-1);
			}

		} catch (Exception ie) {
			m_logger.error(ie.getMessage(), ie);
			return (-1);
		}
	}

	/** 
	 * @param cc_email
	 * @param jobid
	 */
	public static void mail_exec(String cc_email, String jobid,
			String bianalytics_home) {

		if (found > 0 && !jobid.equals("")) {
			// Create list of ids
			String jobs[] = jobid.split(",");

			for (String job : jobs) {

				// Run the transport perl script in a separate system process
				Process proc = null;
				try {
					proc = Runtime.getRuntime().exec(
							new String[] { "perl", "-I", "/usr/local/lib/perl5/",
									"-I", bianalytics_home + "/perlclient",
									bianalytics_home
									+ "/transporter/transport.pl", job, "1" });
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				// Consume the "standard" output in separate thread
				Thread out = new LoggingGobbler(new InputStreamReader(
						proc.getInputStream()), Level.INFO, m_logger);
				// Consume the "error" output in separate thread
				Thread err = new LoggingGobbler(new InputStreamReader(
						proc.getErrorStream()), Level.ERROR, m_logger);

				out.start();
				err.start();

				// Block and wait for the sub process to exit
				try {
					proc.waitFor();
				} catch (InterruptedException e) {
					// For a caught interrupt, we reset the interrups flag, so
					// everyone else up the chain is aware
					Thread.currentThread().interrupt();
				}

				try {
					// Block for at most 1 seconds for thread to complete
					out.join(1000);

					// Block for at most 1 seconds for thread to complete
					err.join(1000);
				} catch (InterruptedException e) {
					// For a caught interrupt, we reset the interrups flag, so
					// everyone else up the chain is aware
					Thread.currentThread().interrupt();
				}

				try {
					// Block for at most 1 seconds for thread to complete
					out.join(1000);

					// Block for at most 1 seconds for thread to complete
					err.join(1000);
				} catch (InterruptedException e) {
					// For a caught interrupt, we reset the interrups flag, so
					// everyone else up the chain is aware
					Thread.currentThread().interrupt();
				}
			}
		}

		if (errCount > 0 || found > 0) {
			try {
				int exitCode = mailx(msgBuff.toString(), "[BI-TRANSPORTER LATE FILE RECONCILE]", cc_email,1);
				if (exitCode != 0) {
					throw new Exception("mailx failed with exit code " + exitCode);
				}
			} catch (Exception e) {
				m_logger.error(e.getMessage(), e);
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Main method
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {

		if (args.length != 9) {
			throw new Exception(" Invalid Number of Arguments " + "nameNode "
					+ "source_pattern " + "destination "
					+ "toAddress " + "logOutputPath " + "logConfig "
					+ "uniqueid " + "affectedjob " + "bianalytics_home");
		}

		// configure log4j
		GlobDeleteMove.configureLog4J(args[4], args[5],args[6]);

		// Perform all move
		GlobDeleteMove.move(args[0], args[1], args[2]);

		mail_exec(args[3], args[7], args[8]);
	}
}
