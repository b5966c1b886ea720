/*
 * Runs TestMR through the MRInterface with two parameters while System.out is captured, and checks
 * that each pair is printed in the "key=... ##val=..." form.
 */
package com.inmobi.test;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import org.cydanor.common.MRInterface;
import org.junit.Test;

public class TestMRTest {

	@Test
	public void runMRPrintsEveryParameter() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("srcDir", "/in");
		params.put("finalDir", "/out");
		MRInterface job = new TestMR();
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, so a throwing runMR cannot
		// leave later tests printing into it.
		System.setOut(new PrintStream(printed, true));
		try {
			job.runMR(params);
		} finally {
			System.setOut(stdout);
		}
		assertTrue(printed.toString().contains("key=srcDir ##val=/in"));
		assertTrue(printed.toString().contains("key=finalDir ##val=/out"));
	}
}
