/*
 * Runs the command-line compressors on small text files and reads the results back with matching
 * decoders. InMobiGzip compresses one file to a named output and refuses to overwrite an existing
 * one. InMobiDirGzip walks a folder and its subfolders, replacing each file not ending .gz with a
 * gzip copy. InMobiLZOStreamCompressor must write data the lzop codec can read back.
 */
package org.cydanor.compressor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.IOUtils;
import org.apache.hadoop.io.compress.CompressionCodec;
import org.apache.hadoop.util.ReflectionUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompressorsTest {

	private static final byte[] TEXT = "2026-01-07 10:05:00\tIN\t42\n".getBytes();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File text(File file) throws Exception {
		// Parent folders are created so nested names like sub/b.log can be written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), TEXT);
		return file;
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// close is true, so closing the decoder also closes the underlying file stream.
		IOUtils.copyBytes(in, bytes, 4096, true);
		return bytes.toByteArray();
	}

	@Test
	public void gzipWritesANewFileOnly() throws Exception {
		File in = text(new File(tmp.getRoot(), "in.log"));
		File out = new File(tmp.getRoot(), "out.gz");
		InMobiGzip.main(new String[] {in.toString(), out.toString()});
		assertArrayEquals(TEXT, read(new GZIPInputStream(new FileInputStream(out))));

		// Marker content in the existing output: the second run must leave it as is and only print
		// an error.
		Files.write(out.toPath(), "keep".getBytes());
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			InMobiGzip.main(new String[] {in.toString(), out.toString()});
		} finally {
			System.setOut(stdout);
		}
		assertTrue(printed.toString().contains("Error: Output File Already present"));
		assertEquals("keep", new String(Files.readAllBytes(out.toPath())));
	}

	@Test
	public void dirGzipCompressesEveryFileBelowTheFolder() throws Exception {
		File dir = tmp.newFolder("logs");
		text(new File(dir, "a.log"));
		text(new File(dir, "sub/b.log"));
		File done = new File(dir, "c.gz");
		// A file already ending .gz, even one that is not valid gzip, must be left alone rather
		// than compressed again.
		Files.write(done.toPath(), "not really gzip".getBytes());

		InMobiDirGzip.main(new String[] {dir.toString()});

		for (String name : new String[] {"a.log", "sub/b.log"}) {
			// Each original is removed once its .gz copy is written.
			assertFalse(new File(dir, name).exists());
			assertArrayEquals(TEXT, read(new GZIPInputStream(new FileInputStream(new File(dir, name + ".gz")))));
		}
		assertEquals("not really gzip", new String(Files.readAllBytes(done.toPath())));
		assertFalse(new File(dir, "c.gz.gz").exists());
	}

	@Test
	public void lzoWritesLzopData() throws Exception {
		File in = text(new File(tmp.getRoot(), "in.log"));
		File out = new File(tmp.getRoot(), "out.lzo");
		InMobiLZOStreamCompressor.main(new String[] {in.toString(), out.toString()});

		// The codec is loaded by class name, so hadoop-lzo is needed only at runtime;
		// ReflectionUtils also hands it the Configuration.
		CompressionCodec lzop = (CompressionCodec) ReflectionUtils.newInstance(
				Class.forName("com.hadoop.compression.lzo.LzopCodec"), new Configuration());
		assertArrayEquals(TEXT, read(lzop.createInputStream(new FileInputStream(out))));
	}
}
