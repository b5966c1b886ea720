/*
 * Calls PoorClient's static helpers on local paths: dfsOperation with -mkdir creates nested
 * folders, and dodistcp copies a folder's files to a new destination; both return 0 on success.
 */
package org.cydanor.sibyl.hdfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PoorClientTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mkdirMakesTheFolder() throws Exception {
		File dir = new File(tmp.getRoot(), "made/deeper");
		// The parent "made" does not exist beforehand, so the whole path must be created.
		assertEquals(0, PoorClient.dfsOperation(new String[] {"-mkdir", dir.toString()}));
		assertTrue(dir.isDirectory());
	}

	@Test
	public void distcpCopiesAFolder() throws Exception {
		File src = tmp.newFolder("src");
		Files.write(new File(src, "a").toPath(), "one".getBytes());
		Files.write(new File(src, "b").toPath(), "two".getBytes());
		File dst = new File(tmp.getRoot(), "dst");

		// Paths go in as file: URIs; dst does not exist yet and must end up holding copies of a
		// and b.
		assertEquals(0, PoorClient.dodistcp(new String[] {src.toURI().toString(), dst.toURI().toString()}));
		assertEquals("one", new String(Files.readAllBytes(new File(dst, "a").toPath())));
		assertEquals("two", new String(Files.readAllBytes(new File(dst, "b").toPath())));
	}
}
