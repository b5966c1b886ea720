/*
 * Maps country codes to display names, backed by a country_map table read once from PostgreSQL
 * into a static map. Callers get the single instance from the synchronized getter and call
 * getCodeToCountry with the code and connection settings. The first successful call loads the
 * table; later calls reuse it and ignore the settings. Names from the table pass through initCap
 * before being returned.
 */
package org.cydanor.libs.parser;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CodeToCountryMapFromDB {

	private static final Log m_logger = LogFactory.getLog(CodeToCountryMapFromDB.class);
	private static CodeToCountryMapFromDB m_instance = null;
	/**
	 * Shared by every caller and stays null until a load succeeds.
	 */
	private static HashMap<String, String> m_ccmap = null;
	
	private CodeToCountryMapFromDB(){
		
	}
	
	public static synchronized CodeToCountryMapFromDB getCodeToCountryMapFromDB(){
		if (m_instance == null){
			m_instance = new CodeToCountryMapFromDB();
		}
		return(m_instance);
	}
	
	/**
	 * Splits on spaces, upper-cases each word's first letter and lower-cases the rest, so "UNITED
	 * KINGDOM" gives "United Kingdom". Runs of spaces collapse to one because StringTokenizer
	 * skips empty tokens.
	 */
	public String initCap(String input) {
        if (input == null)
            return "-";
        StringBuffer strBuff = new StringBuffer("");
        String temp;
        StringTokenizer strToken = new StringTokenizer(input, " ");
        // True until a word has been written, so no space is placed before the first word.
        boolean f_startWithSpace = true;
        while (strToken.hasMoreTokens()) {
            if (!f_startWithSpace) {
                strBuff.append(" ");
            }
            temp = strToken.nextToken();
            if (temp.length() > 0) {
                f_startWithSpace = false;
                strBuff.append(temp.substring(0, 1).toUpperCase());
            }
            if (temp.length() > 1) {
                f_startWithSpace = false;
                strBuff.append(temp.substring(1).toLowerCase());
            }
        }
        return strBuff.toString();
    }
	
    public String getCodeToCountry(String cc, String epqhost, String epqport, String epqdb, String epquser, String epqpass) throws Exception{
        // The map is assigned before the query runs. If loading fails, the map is dropped and the
        // exception rethrown, so the next call loads the table again.
        if (m_ccmap == null){
                m_ccmap = new HashMap<String, String>();
                Connection dbcon = null;
                try {
                        Class.forName("org.postgresql.Driver");
                        String m_connectionurl = "jdbc:postgresql://" + epqhost + ":" + epqport + "/" + epqdb;
                        dbcon = DriverManager.getConnection(m_connectionurl, epquser, epqpass);
                        Statement stmt = dbcon.createStatement();
                        String sql = "select * from country_map";
                        ResultSet rs = stmt.executeQuery(sql);
                        while(rs.next()){
                                // If the table holds duplicate codes, the last row read wins.
                                m_ccmap.put(rs.getString("country_code"), rs.getString("country_name"));
                        }
                } catch (Exception e) {
                        m_logger.error(e.getMessage(), e);
                        m_ccmap = null;
                        throw(e);
                } finally {
                        if (dbcon != null){
                                try {
                                        dbcon.close();
                                } catch (SQLException se) {
                                        m_logger.error(se.getMessage(), se);
                                }
                        }
                }

        }

        if (cc == null || m_ccmap == null) {
            return "-";
        } else {
            // These four codes bypass the table and are matched case-insensitively. The table
            // lookup below is exact, so "us" gives USA, but a lower-case code for any other
            // country only matches a lower-case table key.
            if (cc.equalsIgnoreCase("US")) {
                return "USA";
            } else if (cc.equalsIgnoreCase("AE")) {
                return "UAE";
            } else if (cc.equalsIgnoreCase("VN")) {
                return "Vietnam";
            } else if (cc.equalsIgnoreCase("NL")) {
                return "Netherland";
            }
            // A code missing from the table yields null from get, which initCap turns into "-".
            return initCap(m_ccmap.get(cc));
        }
    }
}
