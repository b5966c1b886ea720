// Stand-in for the job server, which runs queued jobs on other machines and can't be had here.
// It serves BIAnalyticsDBServer over Thrift's binary protocol on the port given as its argument,
// keeps each job it is sent in an in-memory queue, prints it, and answers with its 1-based place.
// Start it with the single-file source launcher on 001_org's classpath:
//   java -cp "001_org/target/classes:001_org/target/lib/*" stubs/SibylJobServer.java 9090
import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TSimpleServer;
import org.apache.thrift.transport.TServerSocket;
import org.cydanor.bianalytics.db.thrift.BIAnalyticsDBServer;
import org.cydanor.bianalytics.db.thrift.JOBThriftInfo;

public class SibylJobServer {

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.out.println("Usage: SibylJobServer <port>");
			return;
		}
		List<JOBThriftInfo> queue = new ArrayList<JOBThriftInfo>();
		BIAnalyticsDBServer.Iface handler = job -> {
			queue.add(job);
			System.out.println(job);
			return queue.size();
		};
		TServerSocket socket = new TServerSocket(Integer.parseInt(args[0]));
		System.out.println("SibylJobServer stand-in listening on port " + args[0]);
		new TSimpleServer(new TServer.Args(socket).processor(new BIAnalyticsDBServer.Processor<>(handler))).serve();
	}
}
