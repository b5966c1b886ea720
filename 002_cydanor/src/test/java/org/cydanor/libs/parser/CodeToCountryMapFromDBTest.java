/*
 * Rebuilds the country_map table from the country_map.sql resource, inserts four rows, then looks
 * codes up through CodeToCountryMapFromDB with the same connection settings. The expected names
 * show that lookups ignore case and that results are not the table's upper-case text: names come
 * out in mixed case, some as short forms such as USA or UAE, including codes not inserted here.
 * Unknown and null codes give "-".
 */
package org.cydanor.libs.parser;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Scanner;

import org.junit.Test;

/**
 * Runs against the PostgreSQL named by the PG* variables, by default the local one that .ci/run
 * sets up.
 */
public class CodeToCountryMapFromDBTest {

	/**
	 * The environment value wins; the default applies only when the variable is unset.
	 */
	private static String setting(String name, String dflt) {
		String value = System.getenv(name);
		return value == null ? dflt : value;
	}

	@Test
	public void namesCountriesFromTheTable() throws Exception {
		String host = setting("PGHOST", "localhost"), port = setting("PGPORT", "5432");
		String db = setting("PGDATABASE", "cydanor"), user = setting("PGUSER", "cydanor"), pass = setting("PGPASSWORD", "cydanor");
		try (Connection con = DriverManager.getConnection("jdbc:postgresql://" + host + ":" + port + "/" + db, user, pass);
				Statement st = con.createStatement();
				InputStream schema = getClass().getResourceAsStream("/country_map.sql");
				PreparedStatement insert = con.prepareStatement("INSERT INTO country_map (country_code, country_name) VALUES (?, ?)")) {
			// Dropping first makes the test repeatable against a database left from an earlier
			// run.
			st.execute("DROP TABLE IF EXISTS country_map");
			// The \A delimiter makes Scanner return the whole resource as one string, so the
			// schema script runs as a single statement.
			st.execute(new Scanner(schema, "UTF-8").useDelimiter("\\A").next());
			String[][] rows = {{"IN", "INDIA"}, {"CI", "COTE D'IVOIRE"}, {"GB", "UNITED KINGDOM"}, {"US", "UNITED STATES"}};
			for (String[] row : rows) {
				insert.setString(1, row[0]);
				insert.setString(2, row[1]);
				insert.executeUpdate();
			}
		}
		CodeToCountryMapFromDB map = CodeToCountryMapFromDB.getCodeToCountryMapFromDB();

		assertEquals("India", map.getCodeToCountry("IN", host, port, db, user, pass));
		assertEquals("United Kingdom", map.getCodeToCountry("GB", host, port, db, user, pass));
		// Lowercase and mixed-case codes resolve the same way as uppercase ones.
		assertEquals("USA", map.getCodeToCountry("us", host, port, db, user, pass));
		assertEquals("UAE", map.getCodeToCountry("Ae", host, port, db, user, pass));
		assertEquals("Vietnam", map.getCodeToCountry("VN", host, port, db, user, pass));
		assertEquals("Netherland", map.getCodeToCountry("nl", host, port, db, user, pass));
		// An unknown code and null both map to "-".
		assertEquals("-", map.getCodeToCountry("ZZ", host, port, db, user, pass));
		assertEquals("-", map.getCodeToCountry(null, host, port, db, user, pass));
	}
}
