/*
 * Turns two-letter country codes into display names by looking them up in a fixed upper-case table
 * and reformatting the stored name into capitalised words. The table is a static map that only
 * getCountryCodeToCountryName fills, on its first call, and that call also creates the single
 * shared instance; getCountryName returns "-" for every code until that has happened. Three codes
 * return preset names before the table is consulted. Any other name passes through initCap, which
 * title-cases each word and then re-capitalises certain letters after an apostrophe, hyphen,
 * parenthesis or period.
 */
package org.cydanor.libs.parser;

import java.util.HashMap;
import java.util.StringTokenizer;

public class CountryToCodeMap {
	/**
	 * Sole instance handed out by getCountryCodeToCountryName; stays null until that method first
	 * runs.
	 */
	private static CountryToCodeMap m_instance = null;
	/**
	 * Code-to-name table keyed by upper-case codes (plus "-") with upper-case names; null until
	 * getCountryCodeToCountryName fills it.
	 */
	private static HashMap<String, String> m_ccmap = null;

	/**
	 * Private so the only way to obtain an instance is the static accessor.
	 */
	private CountryToCodeMap() {
	}

	/**
	 * Creates the instance and fills the table on the first call; synchronized on the class so
	 * concurrent first calls build each only once. Later calls skip both blocks and return the
	 * same instance.
	 */
	public static synchronized CountryToCodeMap getCountryCodeToCountryName() {
		if (m_instance == null) {
			m_instance = new CountryToCodeMap();
		}
		// The table is filled here and nowhere else, so a new code needs a put below; keys must be
		// upper case because getCountryName looks the code up exactly as given.
		if (m_ccmap == null) {
			m_ccmap = new HashMap<String, String>();
			// A "-" code maps to itself, and initCap leaves the single token "-" unchanged, so a
			// placeholder code comes back as "-".
			m_ccmap.put("-", "-");
			m_ccmap.put("AD", "ANDORRA");
			m_ccmap.put("AF", "AFGHANISTAN");
			m_ccmap.put("AG", "ANTIGUA AND BARBUDA");
			m_ccmap.put("AI", "ANGUILLA");
			m_ccmap.put("AL", "ALBANIA");
			m_ccmap.put("AM", "ARMENIA");
			m_ccmap.put("AN", "NETHERLANDS ANTILLES");
			m_ccmap.put("AO", "ANGOLA");
			m_ccmap.put("AQ", "ANTARCTICA");
			m_ccmap.put("AR", "ARGENTINA");
			m_ccmap.put("AS", "AMERICAN SAMOA");
			m_ccmap.put("AT", "AUSTRIA");
			m_ccmap.put("AU", "AUSTRALIA");
			m_ccmap.put("AW", "ARUBA");
			m_ccmap.put("AX", "ALAND ISLANDS");
			m_ccmap.put("AZ", "AZERBAIJAN");
			m_ccmap.put("BA", "BOSNIA AND HERZEGOVINA");
			m_ccmap.put("BB", "BARBADOS");
			m_ccmap.put("BD", "BANGLADESH");
			m_ccmap.put("BE", "BELGIUM");
			m_ccmap.put("BF", "BURKINA FASO");
			m_ccmap.put("BG", "BULGARIA");
			m_ccmap.put("BH", "BAHRAIN");
			m_ccmap.put("BI", "BURUNDI");
			m_ccmap.put("BJ", "BENIN");
			m_ccmap.put("BM", "BERMUDA");
			m_ccmap.put("BN", "BRUNEI DARUSSALAM");
			m_ccmap.put("BO", "BOLIVIA");
			m_ccmap.put("BR", "BRAZIL");
			m_ccmap.put("BS", "BAHAMAS");
			m_ccmap.put("BT", "BHUTAN");
			m_ccmap.put("BV", "BOUVET ISLAND");
			m_ccmap.put("BW", "BOTSWANA");
			m_ccmap.put("BY", "BELARUS");
			m_ccmap.put("BZ", "BELIZE");
			m_ccmap.put("CA", "CANADA");
			m_ccmap.put("CD", "CONGO, THE DEMOCRATIC REPUBLIC OF THE");
			m_ccmap.put("CF", "CENTRAL AFRICAN REPUBLIC");
			m_ccmap.put("CG", "CONGO");
			m_ccmap.put("CH", "SWITZERLAND");
			m_ccmap.put("CI", "COTE D'IVOIRE");
			m_ccmap.put("CK", "COOK ISLANDS");
			m_ccmap.put("CL", "CHILE");
			m_ccmap.put("CM", "CAMEROON");
			m_ccmap.put("CN", "CHINA");
			m_ccmap.put("CO", "COLOMBIA");
			m_ccmap.put("CR", "COSTA RICA");
			m_ccmap.put("CS", "SERBIA AND MONTENEGRO");
			m_ccmap.put("CU", "CUBA");
			m_ccmap.put("CV", "CAPE VERDE");
			m_ccmap.put("CY", "CYPRUS");
			m_ccmap.put("CZ", "CZECH REPUBLIC");
			m_ccmap.put("DE", "GERMANY");
			m_ccmap.put("DJ", "DJIBOUTI");
			m_ccmap.put("DK", "DENMARK");
			m_ccmap.put("DM", "DOMINICA");
			m_ccmap.put("DO", "DOMINICAN REPUBLIC");
			m_ccmap.put("DZ", "ALGERIA");
			m_ccmap.put("EC", "ECUADOR");
			m_ccmap.put("EE", "ESTONIA");
			m_ccmap.put("EG", "EGYPT");
			m_ccmap.put("ER", "ERITREA");
			m_ccmap.put("ES", "SPAIN");
			m_ccmap.put("ET", "ETHIOPIA");
			m_ccmap.put("FI", "FINLAND");
			m_ccmap.put("FJ", "FIJI");
			m_ccmap.put("FK", "FALKLAND ISLANDS (MALVINAS)");
			m_ccmap.put("FO", "FAROE ISLANDS");
			m_ccmap.put("FR", "FRANCE");
			m_ccmap.put("GA", "GABON");
			m_ccmap.put("GD", "GRENADA");
			m_ccmap.put("GE", "GEORGIA");
			m_ccmap.put("GF", "FRENCH GUIANA");
			m_ccmap.put("GG", "GUERNSEY");
			m_ccmap.put("GH", "GHANA");
			m_ccmap.put("GI", "GIBRALTAR");
			m_ccmap.put("GL", "GREENLAND");
			m_ccmap.put("GM", "GAMBIA");
			m_ccmap.put("GN", "GUINEA");
			m_ccmap.put("GP", "GUADELOUPE");
			m_ccmap.put("GQ", "EQUATORIAL GUINEA");
			m_ccmap.put("GR", "GREECE");
			m_ccmap.put("GS", "SOUTH GEORGIA AND THE SOUTH SANDWICH ISLANDS");
			m_ccmap.put("GT", "GUATEMALA");
			m_ccmap.put("GU", "GUAM");
			m_ccmap.put("GW", "GUINEA-BISSAU");
			m_ccmap.put("GY", "GUYANA");
			m_ccmap.put("HK", "HONG KONG");
			m_ccmap.put("HM", "HEARD ISLAND AND MCDONALD ISLANDS");
			m_ccmap.put("HN", "HONDURAS");
			m_ccmap.put("HR", "CROATIA");
			m_ccmap.put("HT", "HAITI");
			m_ccmap.put("HU", "HUNGARY");
			m_ccmap.put("ID", "INDONESIA");
			m_ccmap.put("IE", "IRELAND");
			m_ccmap.put("IL", "ISRAEL");
			m_ccmap.put("IM", "ISLE OF MAN");
			m_ccmap.put("IN", "INDIA");
			m_ccmap.put("IO", "BRITISH INDIAN OCEAN TERRITORY");
			m_ccmap.put("IQ", "IRAQ");
			m_ccmap.put("IR", "IRAN, ISLAMIC REPUBLIC OF");
			m_ccmap.put("IS", "ICELAND");
			m_ccmap.put("IT", "ITALY");
			m_ccmap.put("JE", "JERSEY");
			m_ccmap.put("JM", "JAMAICA");
			m_ccmap.put("JO", "JORDAN");
			m_ccmap.put("JP", "JAPAN");
			m_ccmap.put("KE", "KENYA");
			m_ccmap.put("KG", "KYRGYZSTAN");
			m_ccmap.put("KH", "CAMBODIA");
			m_ccmap.put("KI", "KIRIBATI");
			m_ccmap.put("KM", "COMOROS");
			m_ccmap.put("KN", "SAINT KITTS AND NEVIS");
			m_ccmap.put("KP", "KOREA, DEMOCRATIC PEOPLE'S REPUBLIC OF");
			m_ccmap.put("KR", "SOUTH KOREA");
			m_ccmap.put("KW", "KUWAIT");
			m_ccmap.put("KY", "CAYMAN ISLANDS");
			m_ccmap.put("KZ", "KAZAKHSTAN");
			m_ccmap.put("LA", "LAO PEOPLE'S DEMOCRATIC REPUBLIC");
			m_ccmap.put("LB", "LEBANON");
			m_ccmap.put("LC", "SAINT LUCIA");
			m_ccmap.put("LI", "LIECHTENSTEIN");
			m_ccmap.put("LK", "SRI LANKA");
			m_ccmap.put("LR", "LIBERIA");
			m_ccmap.put("LS", "LESOTHO");
			m_ccmap.put("LT", "LITHUANIA");
			m_ccmap.put("LU", "LUXEMBOURG");
			m_ccmap.put("LV", "LATVIA");
			m_ccmap.put("MA", "MOROCCO");
			m_ccmap.put("MC", "MONACO");
			m_ccmap.put("ME", "MONTENEGRO");
			m_ccmap.put("MG", "MADAGASCAR");
			m_ccmap.put("MH", "MARSHALL ISLANDS");
			m_ccmap.put("ML", "MALI");
			m_ccmap.put("MN", "MONGOLIA");
			m_ccmap.put("MP", "NORTHERN MARIANA ISLANDS");
			m_ccmap.put("MQ", "MARTINIQUE");
			m_ccmap.put("MR", "MAURITANIA");
			m_ccmap.put("MS", "MONTSERRAT");
			m_ccmap.put("MT", "MALTA");
			m_ccmap.put("MU", "MAURITIUS");
			m_ccmap.put("MV", "MALDIVES");
			m_ccmap.put("MW", "MALAWI");
			m_ccmap.put("MX", "MEXICO");
			m_ccmap.put("MY", "MALAYSIA");
			m_ccmap.put("MZ", "MOZAMBIQUE");
			m_ccmap.put("NA", "NAMIBIA");
			m_ccmap.put("NC", "NEW CALEDONIA");
			m_ccmap.put("NE", "NIGER");
			m_ccmap.put("NF", "NORFOLK ISLAND");
			m_ccmap.put("NG", "NIGERIA");
			m_ccmap.put("NI", "NICARAGUA");
			m_ccmap.put("NL", "NETHERLANDS");
			m_ccmap.put("NO", "NORWAY");
			m_ccmap.put("NP", "NEPAL");
			m_ccmap.put("NR", "NAURU");
			m_ccmap.put("NU", "NIUE");
			m_ccmap.put("NZ", "NEW ZEALAND");
			m_ccmap.put("OM", "OMAN");
			m_ccmap.put("PA", "PANAMA");
			m_ccmap.put("PE", "PERU");
			m_ccmap.put("PF", "FRENCH POLYNESIA");
			m_ccmap.put("PG", "PAPUA NEW GUINEA");
			m_ccmap.put("PH", "PHILIPPINES");
			m_ccmap.put("PK", "PAKISTAN");
			m_ccmap.put("PL", "POLAND");
			m_ccmap.put("PN", "PITCAIRN");
			m_ccmap.put("MD", "REPUBLIC OF MOLDOVA");
			m_ccmap.put("FM", "MICRONESIA");
			m_ccmap.put("MK", "MACEDONIA");
			m_ccmap.put("MO", "MACAU");
			m_ccmap.put("LY", "LIBYA");
			m_ccmap.put("MM", "BURMA (MYANMAR)");

			m_ccmap.put("PR", "PUERTO RICO");
			m_ccmap.put("PT", "PORTUGAL");
			m_ccmap.put("PW", "PALAU");
			m_ccmap.put("PY", "PARAGUAY");
			m_ccmap.put("QA", "QATAR");
			m_ccmap.put("RE", "REUNION");
			m_ccmap.put("RO", "ROMANIA");
			m_ccmap.put("RS", "SERBIA");
			m_ccmap.put("RU", "RUSSIAN FEDERATION");
			m_ccmap.put("RW", "RWANDA");
			m_ccmap.put("SA", "SAUDI ARABIA");
			m_ccmap.put("SB", "SOLOMON ISLANDS");
			m_ccmap.put("SC", "SEYCHELLES");
			m_ccmap.put("SD", "SUDAN");
			m_ccmap.put("SE", "SWEDEN");
			m_ccmap.put("SG", "SINGAPORE");
			m_ccmap.put("SI", "SLOVENIA");
			m_ccmap.put("SK", "SLOVAKIA");
			m_ccmap.put("SL", "SIERRA LEONE");
			m_ccmap.put("SM", "SAN MARINO");
			m_ccmap.put("SN", "SENEGAL");
			m_ccmap.put("SO", "SOMALIA");
			m_ccmap.put("SR", "SURINAME");
			m_ccmap.put("ST", "SAO TOME AND PRINCIPE");
			m_ccmap.put("SV", "EL SALVADOR");
			m_ccmap.put("SY", "SYRIAN ARAB REPUBLIC");
			m_ccmap.put("SZ", "SWAZILAND");
			m_ccmap.put("TC", "TURKS AND CAICOS ISLANDS");
			m_ccmap.put("TD", "CHAD");
			m_ccmap.put("TF", "FRENCH SOUTHERN TERRITORIES");
			m_ccmap.put("TG", "TOGO");
			m_ccmap.put("TH", "THAILAND");
			m_ccmap.put("TJ", "TAJIKISTAN");
			m_ccmap.put("TK", "TOKELAU");
			m_ccmap.put("TM", "TURKMENISTAN");
			m_ccmap.put("TN", "TUNISIA");
			m_ccmap.put("TO", "TONGA");

			m_ccmap.put("TR", "TURKEY");
			m_ccmap.put("TT", "TRINIDAD AND TOBAGO");
			m_ccmap.put("TV", "TUVALU");
			m_ccmap.put("TW", "TAIWAN");
			m_ccmap.put("TZ", "TANZANIA, UNITED REPUBLIC OF");
			m_ccmap.put("UA", "UKRAINE");
			m_ccmap.put("UG", "UGANDA");
			// Both UK and GB resolve to "United Kingdom".
			m_ccmap.put("UK", "UNITED KINGDOM");
			m_ccmap.put("GB", "UNITED KINGDOM");
			m_ccmap.put("UM", "UNITED STATES MINOR OUTLYING ISLANDS");
			m_ccmap.put("US", "UNITED STATES");
			m_ccmap.put("UY", "URUGUAY");
			m_ccmap.put("UZ", "UZBEKISTAN");
			m_ccmap.put("VC", "SAINT VINCENT AND THE GRENADINES");
			m_ccmap.put("VE", "VENEZUELA");
			m_ccmap.put("VG", "VIRGIN ISLANDS, BRITISH");
			m_ccmap.put("VI", "VIRGIN ISLANDS, U.S.");
			m_ccmap.put("VN", "VIET NAM");
			m_ccmap.put("VU", "VANUATU");
			m_ccmap.put("WF", "WALLIS AND FUTUNA");
			m_ccmap.put("WS", "SAMOA");
			m_ccmap.put("YE", "YEMEN");
			m_ccmap.put("YT", "MAYOTTE");
			m_ccmap.put("ZA", "SOUTH AFRICA");
			m_ccmap.put("ZM", "ZAMBIA");
			m_ccmap.put("ZW", "ZIMBABWE");

			m_ccmap.put("AE", "UAE");

			m_ccmap.put("MF", "SAINT MARTIN");
			m_ccmap.put("PM", "SAINT PIERRE AND MIQUELON");
			m_ccmap.put("VA", "VATICAN CITY STATE");
			m_ccmap.put("TL", "EAST TIMOR");
		}
		return m_instance;
	}

	/**
	 * Title-cases a name: each space-separated word gets an upper-case first character and a
	 * lower-case rest, words are rejoined with single spaces, then the fix-ups below run. For
	 * example "CONGO, THE DEMOCRATIC REPUBLIC OF THE" becomes "Congo, The Democratic Republic Of
	 * The".
	 */
	public String initCap(String input) {
		if(input==null)
		{
			// A code missing from the table reaches here as null through getCountryName, so
			// unknown codes also yield "-".
			return "-";
		}
		StringBuffer newStr = new StringBuffer("");
		// True while no separator is owed; it turns false after a word is written, so the next
		// word is preceded by exactly one space and no space leads or trails.
		boolean spaceBefore = true;
		// The tokenizer skips runs of spaces, so "A  B" with two spaces comes out "A B"; an empty
		// or all-space input yields an empty string.
		StringTokenizer st = new StringTokenizer(input, " ");
		while (st.hasMoreTokens()) {
			if (!spaceBefore) {
				newStr.append(" ");
			}
			spaceBefore = true;
			String str = st.nextToken();
			// Tokens from StringTokenizer are never empty, so this branch runs for every word.
			if (str.length() > 0) {
				newStr.append(str.substring(0, 1).toUpperCase());
				spaceBefore = false;
			}
			// Only words of two or more characters have a tail to lower-case; a one-letter word
			// such as "A" is just upper-cased.
			if (str.length() > 1) {
				newStr.append(str.substring(1).toLowerCase());
				spaceBefore = false;
			}
		}
		String ret = newStr.toString();
		// These patterns are regular expressions, so "(" and "." are escaped; an unescaped "."
		// would match any character. They re-capitalize a letter that follows a mark inside a
		// word: "D'ivoire" becomes "D'Ivoire", "Guinea-bissau" becomes "Guinea-Bissau",
		// "(malvinas)" becomes "(Malvinas)" and "U.s." becomes "U.S.". A possessive 's that ends a
		// word, as in "People's", stays lower-case. They apply anywhere in the string, so a new
		// name containing these sequences changes the same way.
		ret = ret.replaceAll("'i", "'I");
		ret = ret.replaceAll("'s(?=\\w)", "'S");
		ret = ret.replaceAll("\\-b", "-B");
		ret = ret.replaceAll("\\(m", "(M");
		ret = ret.replaceAll("\\.s", ".S");
		return ret;
	}

	/**
	 * Resolves a code to a display name; call getCountryCodeToCountryName first, since the table
	 * is null until then. The preset cases match in any letter case but the table lookup is exact,
	 * so "us" gives "USA" while "de" gives "-" and "DE" gives "Germany".
	 */
	public String getCountryName(String countryCode) {
		if (countryCode == null || m_ccmap == null) {
			return "-";
		} else if (countryCode.equalsIgnoreCase("US")) {
			return "USA";
		} else if (countryCode.equalsIgnoreCase("AE")) {
			return "UAE";
		} else if (countryCode.equalsIgnoreCase("VN")) {
			return "Vietnam";
		} else {
			// Any other code is looked up as given and its stored name title-cased; for "CI" the
			// stored "COTE D'IVOIRE" comes back as "Cote D'Ivoire".
			return this.initCap(m_ccmap.get(countryCode));
		}
	}
}
