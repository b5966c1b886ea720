/*
 * Runs a local Pig job that stores three rows through PartitionColValStorage and reads back the
 * files it leaves. There is one folder per distinct value of column 0, each holding one file named
 * after the value with a "-0" suffix, written plain or as gzip depending on the compression
 * argument.
 */
package com.inmobi.sibyl.partitioner.store;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import org.apache.hadoop.io.IOUtils;
import org.apache.pig.ExecType;
import org.apache.pig.PigServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PartitionColValStorageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Storer arguments are the output root, the partition column index as a string, and the
	 * compression name; comp also names the output folder so the two tests never share one.
	 */
	private File store(String comp) throws Exception {
		File in = tmp.newFile();
		Files.write(in.toPath(), "IN\t1\nUS\t2\nIN\t3\n".getBytes());
		File out = new File(tmp.getRoot(), "out-" + comp);
		PigServer pig = new PigServer(ExecType.LOCAL);
		pig.registerQuery("rows = LOAD '" + in + "' AS (cc:chararray, n:int);");
		pig.store("rows", out.toString(), PartitionColValStorage.class.getName() + "('" + out + "', '0', '" + comp + "')");
		pig.shutdown();
		return out;
	}

	private static String read(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// close is false here because the finally block closes the stream itself.
			IOUtils.copyBytes(in, bytes, 4096, false);
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	@Test
	public void rowsLandInOneFolderPerValue() throws Exception {
		File out = store("none");
		// Rows with the same value keep their input order: IN 1 before IN 3, with US 2 split off
		// into its own folder.
		assertEquals("IN\t1\nIN\t3\n", read(new FileInputStream(new File(out, "IN/IN-0"))));
		assertEquals("US\t2\n", read(new FileInputStream(new File(out, "US/US-0"))));
	}

	@Test
	public void gzWritesGzipPartitionFiles() throws Exception {
		File out = store("gz");
		// With "gz" the same rows appear, but in files ending .gz that GZIPInputStream must be
		// able to decode.
		assertEquals("IN\t1\nIN\t3\n", read(new GZIPInputStream(new FileInputStream(new File(out, "IN/IN-0.gz")))));
		assertEquals("US\t2\n", read(new GZIPInputStream(new FileInputStream(new File(out, "US/US-0.gz")))));
	}
}
