/*
 * Runs GlobDeleteMove.main on the local file system and checks three effects. Files matching the
 * glob move into the output folder, replacing same-named files; a transporter command runs once
 * per job id with its output logged to a transportreconcile log; and a summary mail is written to
 * the MAIL file. A wrong argument count must raise an exception.
 */
package org.cydanor.sibyl.hdfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Surefire puts stubs/ first on PATH and points MAIL at a file under target/. */
public class GlobDeleteMoveTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String read(Path p) throws Exception {
		return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
	}

	@Test
	public void movesMatchesRunsTheTransporterAndMailsASummary() throws Exception {
		Path mail = Paths.get(System.getenv("MAIL"));
		// The mail file is removed first so the later read sees only this run's message.
		Files.deleteIfExists(mail);
		File in = tmp.newFolder("in");
		File out = tmp.newFolder("out");
		File logs = tmp.newFolder("logs");
		Files.write(new File(in, "a.log").toPath(), "new a".getBytes());
		Files.write(new File(in, "b.log").toPath(), "new b".getBytes());
		Files.write(new File(in, "c.txt").toPath(), "stays".getBytes());
		// An older a.log already in out checks that a move replaces an existing target.
		Files.write(new File(out, "a.log").toPath(), "old a".getBytes());

		// Among the arguments, t1 ends up in the log file name and each id in the comma-separated
		// list 11,12 gets its own transporter run.
		GlobDeleteMove.main(new String[] {"file:///", in + "/*.log", out.toString(), "ops@example.com",
				logs.toString(), "conf", "t1", "11,12", "../stubs/bianalytics"});

		assertEquals("new a", read(new File(out, "a.log").toPath()));
		assertEquals("new b", read(new File(out, "b.log").toPath()));
		assertFalse(new File(in, "a.log").exists());
		assertFalse(new File(in, "b.log").exists());
		// Only *.log matches the glob, so c.txt stays.
		assertTrue(new File(in, "c.txt").exists());

		File[] logFiles = logs.listFiles((dir, name) -> name.startsWith("transportreconcile") && name.endsWith("_t1.log"));
		// One log file is expected, whose name starts with transportreconcile and ends with
		// _t1.log.
		assertEquals(1, logFiles.length);
		String log = read(logFiles[0].toPath());
		for (String job : new String[] {"11", "12"}) {
			// (?s) lets .* span lines, so each pattern can match anywhere in the multi-line log.
			assertTrue(log, log.matches("(?s).*INFO .*job " + job + " mode 1.*"));
			assertTrue(log, log.matches("(?s).*ERROR .*for job " + job + "\n.*"));
		}

		String sent = read(mail);
		assertTrue(sent, sent.contains("[BI-TRANSPORTER LATE FILE RECONCILE]"));
		// The mail lists each rename with full source and target paths.
		assertTrue(sent, sent.contains("RECONCILE: Renamed file:" + in + "/a.log to " + out + "/a.log"));
		assertTrue(sent, sent.contains("RECONCILE: Renamed file:" + in + "/b.log to " + out + "/b.log"));
	}

	@Test
	public void wrongArgumentCountIsRefused() {
		try {
			GlobDeleteMove.main(new String[] {"file:///"});
			fail();
		} catch (Exception e) {
			// With one argument main throws, and the message must say so.
			assertTrue(e.getMessage().contains("Invalid Number of Arguments"));
		}
	}
}
