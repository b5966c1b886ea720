// The library calls that have no main, as a job or a scheduler would make them. Run from the
// project root after the build (see README):
//   jshell --class-path "$(echo 001_org/target/classes 001_org/target/lib/*.jar | tr ' ' :)" examples/library-calls.jsh
import java.util.HashMap;
import org.cydanor.sibyl.hdfs.PoorClient;
import org.cydanor.generic.InMobiStrUtil;
import org.cydanor.libs.parser.CodeToCountryMapFromDB;
import com.inmobi.constant.SIBYLConstants;
import com.inmobi.test.TestMR;

String base = System.getProperty("java.io.tmpdir") + "/library-calls-" + ProcessHandle.current().pid();
java.nio.file.Files.createDirectories(java.nio.file.Paths.get(base, "src"));
java.nio.file.Files.write(java.nio.file.Paths.get(base, "src", "a.txt"), "one\n".getBytes());
java.nio.file.Files.write(java.nio.file.Paths.get(base, "src", "b.txt"), "two\n".getBytes());

System.out.println("mkdir: " + PoorClient.dfsOperation(new String[] {"-mkdir", base + "/made"}));
System.out.println("ls: " + PoorClient.dfsOperation(new String[] {"-ls", base}));
System.out.println("distcp: " + PoorClient.dodistcp(new String[] {"file://" + base + "/src", "file://" + base + "/copy"}));

HashMap<String, String> params = new HashMap<String, String>();
params.put(SIBYLConstants.SIBYLDISTCP_SRC_DIR, base + "/src");
params.put(SIBYLConstants.SIBYLDISTCP_FINAL_DEST_DIR, base + "/copy");
new TestMR().runMR(params);

System.out.println(InMobiStrUtil.getVal("2026-01-07 10:05:00", "(\\d+)-(\\d+)-(\\d+).*", "$3/$2/$1"));

// Reads the country_map table of the PostgreSQL set up as the README says (PG* variables).
String env(String name, String dflt) { String v = System.getenv(name); return v == null ? dflt : v; }
System.out.println(CodeToCountryMapFromDB.getCodeToCountryMapFromDB().getCodeToCountry("IN",
        env("PGHOST", "localhost"), env("PGPORT", "5432"), env("PGDATABASE", "cydanor"),
        env("PGUSER", "cydanor"), env("PGPASSWORD", "cydanor")));
/exit
