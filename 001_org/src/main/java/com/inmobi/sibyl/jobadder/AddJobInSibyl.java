/*
 * Submits hourly jobs to a queue server over Thrift. For each hour string in yyyy-MM-dd-HH form, a
 * job family builds a '#'-separated key=value params string from that hour's input paths and an
 * hod pattern, then calls start. start opens one fresh socket per job. addClickDemogClickCPMJOBS
 * runs four families in a fixed order over the same hour list. Within a family, the first hour
 * gets priority 0 and every later hour gets 1.
 */
package com.inmobi.sibyl.jobadder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.cydanor.bianalytics.db.thrift.BIAnalyticsDBServer;
import org.cydanor.bianalytics.db.thrift.JOBThriftInfo;

public class AddJobInSibyl {

	/**
	 * Opens a new binary-protocol socket on each call and closes it in finally, even when the RPC
	 * throws. Returns the server's int reply for a JOBThriftInfo built from the arguments.
	 */
	private int start(String provider, int port, String jobType, String jobName, int priority, String jobOwner, String jobWorkPath, long dependencyMinHODOfJob, String params) throws Exception {
		TTransport transport = null;
		try {
			transport = new TSocket(provider, port);
			TBinaryProtocol protocol = new TBinaryProtocol(transport);
			BIAnalyticsDBServer.Client client = new BIAnalyticsDBServer.Client(protocol);
			transport.open();
			return client.addJobToQueueViaThrift(new JOBThriftInfo(jobType, jobName, priority, jobOwner, jobWorkPath, dependencyMinHODOfJob, params));
		} finally {
			if (transport != null) {
				transport.close();
			}
		}
	}
	
	public static void addUserDatagenClickFDSJOB(String provider, int port, AddJobInSibyl obj,List<String> hourList) throws Exception {
		boolean isFirstSibylEntry = true;
		int priority = 0;
		for (String hr : hourList) {
			// df is made per hour because parse leaves df's calendar at the parsed hour, and later
			// steps read that calendar.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH");
			Date date = df.parse(hr);
			date.setSeconds(0);
			date.setMinutes(0);
			// Epoch milliseconds of the start of hr, taken in the JVM's default time zone.
			long dependencyMinHODOfJob =date.getTime();
			
			// Reformats the calendar that parse set, so fdsPath matches hr in normalised form;
			// with the default lenient parsing, an hour of 24 rolls into the next day's 00.
			String fdsPath = df.format(df.getCalendar().getTime());
			StringBuffer params = new StringBuffer("");
			params.append("fraudData=/data/fds/");
			params.append(fdsPath);
			params.append("/*fds*");
			params.append("#hod=");
			// The hod value assumes a zero-padded hr: characters 0 to 9 are the date and index 11
			// onward the hour, so hour 07 yields '<date> 07:00:00.*'.
			params.append(hr.substring(0, 10));
			params.append(" ");
			params.append(hr.substring(11));
			params.append(":00:00.*");
			// Echoes the params to stdout before the job is sent, so each submitted string shows
			// in the console.
			System.out.println(params.toString());
			obj.start(provider, port, "JOBUSERDATAGENCLICKFDS",
					"JOBUSERDATAGENCLICKFDS-" + hr, priority, "unknown",
					"/projects/userplatform/" + hr, dependencyMinHODOfJob, params.toString());
			// the first entry goes in at priority 0, all later ones at 1
			if (isFirstSibylEntry) {
				priority++;
				isFirstSibylEntry = false;
			}
		}
	}

	public static void addClickCpmJOB(String provider, int port, AddJobInSibyl obj,List<String> hourList) throws Exception {
		boolean isFirstSibylEntry = true;
		int priority = 0;
		for (String hr : hourList) {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH");
			Date date = df.parse(hr);
			date.setSeconds(0);
			date.setMinutes(0);
			long dependencyMinHODOfJob =date.getTime();
			
			// cal is df's own calendar, still at the parsed hour. Each add(HOUR, -1) steps it back
			// cumulatively, so hourBack1 to hourBack4 are hr minus one to four hours. Day
			// boundaries are crossed correctly: hour 01 gives 00, then 23, 22 and 21 of the
			// previous day.
			Calendar cal = df.getCalendar();
			cal.add(Calendar.HOUR, -1);
			String hourBack1 = df.format(cal.getTime());
			cal.add(Calendar.HOUR, -1);
			String hourBack2 = df.format(cal.getTime());
			cal.add(Calendar.HOUR, -1);
			String hourBack3 = df.format(cal.getTime());
			cal.add(Calendar.HOUR, -1);
			String hourBack4 = df.format(cal.getTime());

			// Builds a brace glob over five billing directories, hr and the four hours before it,
			// while click input comes from hourBack1 only.
			StringBuffer sb = new StringBuffer("");
			sb.append("inbilling=/data/{billing/");
			sb.append(hr);
			sb.append("/billingall/*billing.log."+hr+",");
			sb.append("billing/");
			sb.append(hourBack1);
			sb.append("/billingall/*billing.log.");
			sb.append(hourBack1);
			sb.append(",billing/");
			sb.append(hourBack2);
			sb.append("/billingall/*billing.log.");
			sb.append(hourBack2);
			sb.append(",");
			sb.append("billing/");
			sb.append(hourBack3);
			sb.append("/billingall/*billing.log.");
			sb.append(hourBack3);
			sb.append(",billing/");
			sb.append(hourBack4);
			sb.append("/billingall/*billing.log.");
			sb.append(hourBack4);
			sb.append("}#inclick=/data/click/");
			sb.append(hourBack1);
			sb.append("/clickall/*click.log.*");
			sb.append("#hod=");
			sb.append(hr.substring(0, 10));
			sb.append(" ");
			sb.append(hr.substring(11));
			sb.append(":00:00.*");
			sb.append("#fraudData=/data/fds/");
			sb.append(hr);
			sb.append("/proc*");

			obj.start(provider, port, "JOBCLICKSCPMHRLY",
					"JOBCLICKSCPMHRLY-" + hr, priority, "unknown",
					"/projects/bi/rmc/click/" + hr, dependencyMinHODOfJob, sb.toString());
			// Same priority rule as the other families: 0 for the first hour, 1 for every later
			// one.
			if (isFirstSibylEntry) {
				priority++;
				isFirstSibylEntry = false;
			}
		}

	}

	/**
	 * Every input here comes from hr itself. The work path is the same /projects/bi/rmc/click/
	 * hour directory that addClickCpmJOB uses.
	 */
	public static void addClickDemogJOB(String provider, int port, AddJobInSibyl obj,List<String> hourList) throws Exception {
		boolean isFirstSibylEntry = true;
		int priority = 0;
		for (String hr : hourList) {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH");
			Date date = df.parse(hr);
			date.setSeconds(0);
			date.setMinutes(0);
			long dependencyMinHODOfJob =date.getTime();
		
			StringBuffer sb = new StringBuffer("");
			sb.append("inbilling=/data/billing/");
			sb.append(hr);
			sb.append("/billingall/*billing.log.");
			sb.append(hr);
			sb.append("#inclick=/data/click/");
			sb.append(hr);
			sb.append("/clickall/*click.log.");
			sb.append(hr);
			sb.append("#hod=");
			sb.append(hr.substring(0, 10));
			sb.append(" ");
			sb.append(hr.substring(11));
			sb.append(":00:00.*");
			sb.append("#fraudData=/data/fds/");
			sb.append(hr);
			sb.append("/proc*");

			obj.start(provider, port, "JOBCLICKSDEMOGHRLY",
					"JOBCLICKSDEMOGHRLY-" + hr, priority, "unknown",
					"/projects/bi/rmc/click/" + hr, dependencyMinHODOfJob, sb.toString());
			if (isFirstSibylEntry) {
				priority++;
				isFirstSibylEntry = false;
			}
		}

	}
	
	/**
	 * Reads only click_cas input and carries no fraudData key, unlike the two click families
	 * above.
	 */
	public static void addcasDWHClick(String provider, int port, AddJobInSibyl obj,List<String> hourList) throws Exception {
		boolean isFirstSibylEntry = true;
		int priority = 0;
		for (String hr : hourList) {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH");
			Date date = df.parse(hr);
			date.setSeconds(0);
			date.setMinutes(0);
			long dependencyMinHODOfJob =date.getTime();
		
			StringBuffer sb = new StringBuffer("");
			sb.append("inclick=/data/click_cas/");
			sb.append(hr);
			sb.append("/clickall/*click.log.*");
			sb.append("#hod=");
			sb.append(hr.substring(0, 10));
			sb.append(" ");
			sb.append(hr.substring(11));
			sb.append(":00:00.*");

			obj.start(provider, port, "JOBcasDWHClick",
					"JOBcasDWHClick-" + hr, priority, "unknown",
					"/projects/cas/hourly/" + hr + "/raw/click", dependencyMinHODOfJob, sb.toString());
			if (isFirstSibylEntry) {
				priority++;
				isFirstSibylEntry = false;
			}
		}
	}

	/**
	 * One instance serves all four families. With n hours this submits 4n jobs, family by family.
	 * An exception stops all later submissions, but jobs already added stay queued.
	 */
	public static void addClickDemogClickCPMJOBS(String provider, int port,List<String> hourList) throws Exception {
		AddJobInSibyl obj= new AddJobInSibyl();
		
		addClickCpmJOB(provider, port, obj, hourList);
		addClickDemogJOB(provider, port, obj, hourList);
		addcasDWHClick(provider, port, obj, hourList);
		addUserDatagenClickFDSJOB(provider, port, obj, hourList);

		
	}
	
	/**
	 * Submits one job for a single hour with priority 0 and fixed parameters, hr appearing only in
	 * latestDLHour; main never calls it.
	 */
	public static void addJOBYODADWNLDLOGNOB(String provider, int port,
			String hr) throws Exception {
		AddJobInSibyl obj = new AddJobInSibyl();
		int priority = 0;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH");
		Date date = df.parse(hr);
		date.setSeconds(0);
		date.setMinutes(0);
		long dependencyMinHODOfJob = date.getTime();

		StringBuffer sb = new StringBuffer("");
		sb.append("downloadLogPathPrefix=/projects/bi/rmc/ADROIT-JOBS/AdroitStore");
		sb.append("#latestDLHour=");
		sb.append(hr);
		sb.append("#deleteExistingPaths=true");
		sb.append("#numDownloadHours=8");
		sb.append("#numModifiableHours=264");
		sb.append("#processingHours=07,15,23");
		sb.append("#outputDirPath=/user/yoda/warehouse/dlcube/downloadsnob");
		sb.append("#numReducers=5");
		sb.append("#shouldRunSummary=true");
		sb.append("#cubeDefnFileName=/opt/mkhoj/dw/yoda/log-extractor/cube_defn.properties");
		sb.append("#deleteExistingDownloadSummary=true");
		sb.append("#numHourlyReucerDLSummary=2");
		sb.append("#numDailyReucerDLSummary=5");
		sb.append("#numMonthlyReucerDLSummary=10");
		sb.append("#jobQueue=yoda");

		obj.start(provider, port, "JOBYODADWNLDLOGNOB", "JOBYODADWNLDLOGNOB-"
				+ hr, priority, "unknown", "/user/yoda/warehouse/dlcube/downloadsnob",
				dependencyMinHODOfJob, sb.toString());
	}

	/**
	 * Arguments are provider, port, then one or more hours. Fewer than three prints usage and
	 * exits, and a non-numeric port throws NumberFormatException.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.out.println("Incorrect Usage: Correct Format: com.inmobi.sibyl.jobadder.AddJobInSibyl <provider> <port> <yyyy-MM-dd-HH>...");
			return;
		}
		// subList(2, ...) passes every remaining argument as an hour, so each one becomes a job in
		// all four families.
		addClickDemogClickCPMJOBS(args[0], Integer.parseInt(args[1]), Arrays.asList(args).subList(2, args.length));
	}

}
