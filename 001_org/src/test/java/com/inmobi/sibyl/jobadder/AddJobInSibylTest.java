/*
 * Starts a Thrift BIAnalyticsDBServer whose handler records every JOBThriftInfo it is sent, drives
 * AddJobInSibyl against it, then checks what arrived. The main test expects four job types for
 * each hour of a two-hour range, with priority and dependency time following the hour. Other tests
 * cover the single download-log job and the too-few-arguments path, which must send nothing. The
 * default time zone is forced to UTC so the expected hour strings and millisecond values do not
 * depend on the machine.
 */
package com.inmobi.sibyl.jobadder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TSimpleServer;
import org.apache.thrift.transport.TServerSocket;
import org.cydanor.bianalytics.db.thrift.BIAnalyticsDBServer;
import org.cydanor.bianalytics.db.thrift.JOBThriftInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AddJobInSibylTest {

	private final List<JOBThriftInfo> received = new ArrayList<JOBThriftInfo>();
	private TServer server;
	private String port;

	/** A server on a free loopback port that records every job it is sent. */
	@Before
	public void startRecordingServer() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// Port 0 lets the OS pick a free port; the chosen one is read back and handed to the code
		// under test as a string.
		TServerSocket socket = new TServerSocket(new InetSocketAddress("localhost", 0));
		port = String.valueOf(socket.getServerSocket().getLocalPort());
		// The handler runs on the server thread while assertions read the list from the test
		// thread, so adds happen under the list's lock; it returns the running count.
		BIAnalyticsDBServer.Iface handler = job -> {
			synchronized (received) {
				received.add(job);
				return received.size();
			}
		};
		server = new TSimpleServer(new TServer.Args(socket).processor(new BIAnalyticsDBServer.Processor<>(handler)));
		// serve() blocks until stopped, so it runs on its own thread; stopServer in @After ends it
		// so the next test can bind a fresh server.
		new Thread(server::serve).start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void mainQueuesEveryJobTypeForEachHour() throws Exception {
		AddJobInSibyl.main(new String[] {"localhost", port, "2026-01-01-00", "2026-01-01-01"});

		// Two hours times four job types gives 8 jobs; index i/2 picks the type and i%2 the hour,
		// so jobs arrive grouped by type with the earlier hour first.
		assertEquals(8, received.size());
		String[] types = {"JOBCLICKSCPMHRLY", "JOBCLICKSDEMOGHRLY", "JOBcasDWHClick", "JOBUSERDATAGENCLICKFDS"};
		for (int i = 0; i < 8; i++) {
			JOBThriftInfo job = received.get(i);
			assertEquals(types[i / 2], job.getJobType());
			assertEquals(i % 2, job.getPriority());
			// The second hour's job has priority 1 and a dependency time exactly 3600000 ms, one
			// hour, after the first hour's job.
			assertEquals(1767225600000L + (i % 2) * 3600000L, job.getDependencyMinHODOfJob());
		}
		String cpm = received.get(0).getParams();
		// The first job's params must name billing inputs for its own hour and the four hours
		// before it, reaching back across the day boundary.
		for (String hour : new String[] {"2026-01-01-00", "2025-12-31-23", "2025-12-31-22", "2025-12-31-21", "2025-12-31-20"}) {
			assertTrue(cpm, cpm.contains("billing/" + hour + "/billingall/*billing.log." + hour));
		}
		// The click input is taken from the hour before the job's hour.
		assertTrue(cpm, cpm.contains("#inclick=/data/click/2025-12-31-23/clickall/"));
		assertTrue(cpm, cpm.contains("#hod=2026-01-01 00:00:00.*"));
	}

	@Test
	public void downloadLogJobCarriesTheLatestHour() throws Exception {
		AddJobInSibyl.addJOBYODADWNLDLOGNOB("localhost", Integer.parseInt(port), "2026-01-01-07");

		assertEquals(1, received.size());
		assertEquals(0, received.get(0).getPriority());
		assertTrue(received.get(0).getParams().contains("#latestDLHour=2026-01-01-07#"));
	}

	@Test
	public void mainWithTooFewArgumentsSendsNothing() throws Exception {
		// Only host and port: main must send no job rather than throw.
		AddJobInSibyl.main(new String[] {"localhost", port});

		assertEquals(0, received.size());
	}
}
