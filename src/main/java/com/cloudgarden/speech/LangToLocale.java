/*
 * Maps Microsoft language ids, written as hex strings, to java.util.Locale objects. When the class
 * loads, its static initializer walks the idToLocs triples once and fills the shared static
 * langMap, keyed by the upper-case hex id. getLocaleFromId then strips any ";" suffix from the id,
 * upper-cases what is left and looks it up in that map. Nothing in this class writes to the map
 * after class loading. The LANG_, SUBLANG_ and SORT_ constants name the parts that make up such
 * ids, but the lookup keys on the whole hex string.
 */
package com.cloudgarden.speech;

import java.util.Hashtable;
import java.util.Locale;

/*
 * This class is used to obtain Java locale objects from microsft
 * language ids
 * 
 */
class LangToLocale {
	/**
	 * Hashtable to provide the lookup to get a Java Locale object from an
	 * MS locale id
	 */
	private static Hashtable langMap = new Hashtable();

	/**
	 * String array for our group of hex digits.
	 */
	static String[] digits = { "0", "1", "2", "3", "4", "5", "6", "7", "8",
			"9", "A", "B", "C", "D", "E", "F" };

	/**
	 * Takes an int and turns it into a string with the hex
	 * representation.
	 * 
	 * @param val
	 *            Value to convert
	 * @return Hex representation
	 */
	private String toHex(int val) {
		// Zero needs its own case because the loop below would not run and would leave an empty
		// string; a negative value also skips the loop and returns "".
		if (val == 0)
			return "0";
		String ret = "";
		// Builds the result from the least significant nibble up, prepending each digit: 0x40C &
		// 0xF = 12 gives "C", then 0x40 gives "0C", then 4 gives "40C".
		while (val > 0) {
			int dig = val & 0xF;
			ret = digits[dig] + ret;
			// For a non-negative val, dividing by 16 drops the nibble just read, matching the &
			// 0xF mask above.
			val = val / 16;
		}
		return ret;
	}
	/*
	 * Translate MS langids to Java locales.
	 * Entries are triples: hex id (upper case, no prefix), language, country.
	 * */
	private static final String[] idToLocs = { "4C0A", "es", "NI", "400A", "es", "BO", "42F", "mk", "", "340A", "es",
			"CL", "3409", "en", "", "4001", "ar", "QA", "427", "lt", "LT", "425", "et", "", "424", "sl", "", "280A",
			"es", "PE", "422", "uk", "", "2809", "en", "", "3401", "ar", "KW", "41F", "tr", "", "41E", "th", "", "41D",
			"sv", "SE", "41C", "sq", "", "41B", "sk", "", "1C0A", "es", "DO", "41A", "sr", "", "1C09", "en", "ZA",
			"2801", "ar", "SY", "419", "ru", "", "418", "ro", "", "416", "pt", "BR", "415", "pl", "", "100C", "fr",
			"CH", "414", "no", "", "413", "nl", "", "100A", "es", "GT", "412", "ko", "", "1009", "en", "CA", "1C01",
			"ar", "TN", "411", "ja", "", "410", "it", "IT", "1007", "de", "LU", "40F", "is", "", "40E", "hu", "", "40D",
			"iw", "", "1004", "zh", "", "40C", "fr", "FR", "40B", "fi", "", "40A", "es", "ES", "409", "en", "US",
			"1001", "ar", "LY", "408", "el", "", "407", "de", "DE", "406", "da", "", "405", "cs", "", "404", "zh", "",
			"403", "ca", "", "402", "bg", "", "401", "ar", "SA", "500A", "es", "PR", "440A", "es", "SV", "380A", "es",
			"UY", "827", "lt", "", "2C0A", "es", "AR", "2C09", "en", "", "3801", "ar", "", "81D", "sv", "", "200A",
			"es", "VE", "81A", "sr", "", "2009", "en", "", "2C01", "ar", "JO", "816", "pt", "PT", "814", "no", "",
			"140C", "fr", "LU", "813", "nl", "", "140A", "es", "CR", "1409", "en", "NZ", "2001", "ar", "OM", "810",
			"it", "CH", "1407", "de", "", "80C", "fr", "BE", "1404", "zh", "", "80A", "es", "MX", "809", "en", "GB",
			"1401", "ar", "DZ", "807", "de", "CH", "804", "zh", "", "801", "ar", "IQ", "480A", "es", "HN", "3C0A", "es",
			"PY", "2F", "mk", "", "300A", "es", "EC", "3009", "en", "", "3C01", "ar", "BH", "27", "lt", "", "25", "et",
			"", "24", "sl", "", "240A", "es", "CO", "C1A", "sr", "", "22", "uk", "", "2409", "en", "", "3001", "ar",
			"LB", "1F", "tr", "", "1E", "th", "", "1D", "sv", "", "180C", "fr", "", "1C", "sq", "", "1B", "sk", "",
			"180A", "es", "PA", "1A", "sr", "", "1809", "en", "IE", "2401", "ar", "YE", "19", "ru", "", "18", "ro", "",
			"16", "pt", "", "15", "pl", "", "C0C", "fr", "CA", "14", "no", "", "13", "nl", "", "C0A", "es", "", "12",
			"ko", "", "C09", "en", "AU", "1801", "ar", "MA", "11", "ja", "", "10", "it", "", "C07", "de", "AT", "F",
			"is", "", "E", "hu", "", "D", "iw", "", "C04", "zh", "HK", "C", "fr", "", "B", "fi", "", "A", "es", "", "9",
			"en", "", "C01", "ar", "EG", "8", "el", "", "7", "de", "", "6", "da", "", "5", "cs", "", "4", "zh", "", "3",
			"ca", "", "2", "bg", "", "1", "ar", "" };
	static {
		// Steps three entries at a time, so the array length must stay a multiple of three, or
		// idToLocs[i + 2] throws ArrayIndexOutOfBoundsException while the class loads. For example
		// "409","en","US" becomes key "409" with Locale("en","US"), while "411","ja","" gives a
		// locale with only a language. This block must stay below the idToLocs declaration because
		// static initializers run in text order, and the array would still be null here otherwise.
		// If a key appears twice, the later triple replaces the earlier one in the map.
		for (int i = 0; i < idToLocs.length; i += 3) {
			langMap
			.put(idToLocs[i], new Locale(idToLocs[i + 1], idToLocs[i + 2]));
		}
	}
	
	

	public LangToLocale() {
		super();
	}

	/**
	 * Primary language codes; in an id they fill the low ten bits, so 0x409 carries 0x09
	 * (LANG_ENGLISH) and 0x40C carries 0x0C (LANG_FRENCH). LANG_CROATIAN and LANG_SERBIAN share
	 * 0x1a, so the primary code alone cannot tell them apart, and the table maps each of its ids
	 * ending in 1A to "sr".
	 */
	private static final int LANG_NEUTRAL = 0x00;

	private static final int LANG_AFRIKAANS = 0x36;

	private static final int LANG_ALBANIAN = 0x1c;

	private static final int LANG_ARABIC = 0x01;

	private static final int LANG_ARMENIAN = 0x2b;

	private static final int LANG_ASSAMESE = 0x4d;

	private static final int LANG_AZERI = 0x2c;

	private static final int LANG_BASQUE = 0x2d;

	private static final int LANG_BELARUSIAN = 0x23;

	private static final int LANG_BENGALI = 0x45;

	private static final int LANG_BULGARIAN = 0x02;

	private static final int LANG_CATALAN = 0x03;

	private static final int LANG_CHINESE = 0x04;

	private static final int LANG_CROATIAN = 0x1a;

	private static final int LANG_CZECH = 0x05;

	private static final int LANG_DANISH = 0x06;

	private static final int LANG_DUTCH = 0x13;

	private static final int LANG_ENGLISH = 0x09;

	private static final int LANG_ESTONIAN = 0x25;

	private static final int LANG_FAEROESE = 0x38;

	private static final int LANG_FARSI = 0x29;

	private static final int LANG_FINNISH = 0x0b;

	private static final int LANG_FRENCH = 0x0c;

	private static final int LANG_GEORGIAN = 0x37;

	private static final int LANG_GERMAN = 0x07;

	private static final int LANG_GREEK = 0x08;

	private static final int LANG_GUJARATI = 0x47;

	private static final int LANG_HEBREW = 0x0d;

	private static final int LANG_HINDI = 0x39;

	private static final int LANG_HUNGARIAN = 0x0e;

	private static final int LANG_ICELANDIC = 0x0f;

	private static final int LANG_INDONESIAN = 0x21;

	private static final int LANG_ITALIAN = 0x10;

	private static final int LANG_JAPANESE = 0x11;

	private static final int LANG_KANNADA = 0x4b;

	private static final int LANG_KASHMIRI = 0x60;

	private static final int LANG_KAZAK = 0x3f;

	private static final int LANG_KONKANI = 0x57;

	private static final int LANG_KOREAN = 0x12;

	private static final int LANG_LATVIAN = 0x26;

	private static final int LANG_LITHUANIAN = 0x27;

	private static final int LANG_MACEDONIAN = 0x2f;

	private static final int LANG_MALAY = 0x3e;

	private static final int LANG_MALAYALAM = 0x4c;

	private static final int LANG_MANIPURI = 0x58;

	private static final int LANG_MARATHI = 0x4e;

	private static final int LANG_NEPALI = 0x61;

	private static final int LANG_NORWEGIAN = 0x14;

	private static final int LANG_ORIYA = 0x48;

	private static final int LANG_POLISH = 0x15;

	private static final int LANG_PORTUGUESE = 0x16;

	private static final int LANG_PUNJABI = 0x46;

	private static final int LANG_ROMANIAN = 0x18;

	private static final int LANG_RUSSIAN = 0x19;

	private static final int LANG_SANSKRIT = 0x4f;

	private static final int LANG_SERBIAN = 0x1a;

	private static final int LANG_SINDHI = 0x59;

	private static final int LANG_SLOVAK = 0x1b;

	private static final int LANG_SLOVENIAN = 0x24;

	private static final int LANG_SPANISH = 0x0a;

	private static final int LANG_SWAHILI = 0x41;

	private static final int LANG_SWEDISH = 0x1d;

	private static final int LANG_TAMIL = 0x49;

	private static final int LANG_TATAR = 0x44;

	private static final int LANG_TELUGU = 0x4a;

	private static final int LANG_THAI = 0x1e;

	private static final int LANG_TURKISH = 0x1f;

	private static final int LANG_UKRAINIAN = 0x22;

	private static final int LANG_URDU = 0x20;

	private static final int LANG_UZBEK = 0x43;

	private static final int LANG_VIETNAMESE = 0x2a;

	/**
	 * Sublanguage codes sit above the primary code, shifted left by ten bits:
	 * SUBLANG_ENGLISH_UNITED_KINGDOM (0x02) gives 0x02 << 10 | 0x09 = 0x809, which the table maps
	 * to en GB. The same values repeat across languages, so each one means something only together
	 * with its LANG_ code.
	 */
	private static final int SUBLANG_NEUTRAL = 0x00;

	/**
	 * SUBLANG_NEUTRAL, SUBLANG_DEFAULT and SUBLANG_SYS_DEFAULT are generic values, not tied to any
	 * one language; SUBLANG_DEFAULT is also 0x01, like each language's first country-specific
	 * code.
	 */
	private static final int SUBLANG_DEFAULT = 0x01;

	private static final int SUBLANG_SYS_DEFAULT = 0x02;

	private static final int SUBLANG_ARABIC_SAUDI_ARABIA = 0x01;

	private static final int SUBLANG_ARABIC_IRAQ = 0x02;

	private static final int SUBLANG_ARABIC_EGYPT = 0x03;

	private static final int SUBLANG_ARABIC_LIBYA = 0x04;

	private static final int SUBLANG_ARABIC_ALGERIA = 0x05;

	private static final int SUBLANG_ARABIC_MOROCCO = 0x06;

	private static final int SUBLANG_ARABIC_TUNISIA = 0x07;

	private static final int SUBLANG_ARABIC_OMAN = 0x08;

	private static final int SUBLANG_ARABIC_YEMEN = 0x09;

	private static final int SUBLANG_ARABIC_SYRIA = 0x0a;

	private static final int SUBLANG_ARABIC_JORDAN = 0x0b;

	private static final int SUBLANG_ARABIC_LEBANON = 0x0c;

	private static final int SUBLANG_ARABIC_KUWAIT = 0x0d;

	private static final int SUBLANG_ARABIC_UAE = 0x0e;

	private static final int SUBLANG_ARABIC_BAHRAIN = 0x0f;

	private static final int SUBLANG_ARABIC_QATAR = 0x10;

	private static final int SUBLANG_AZERI_LATIN = 0x01;

	private static final int SUBLANG_AZERI_CYRILLIC = 0x02;

	private static final int SUBLANG_CHINESE_TRADITIONAL = 0x01;

	private static final int SUBLANG_CHINESE_SIMPLIFIED = 0x02;

	private static final int SUBLANG_CHINESE_HONG_KONG = 0x03;

	private static final int SUBLANG_CHINESE_SINGAPORE = 0x04;

	private static final int SUBLANG_CHINESE_MACAU = 0x05;

	private static final int SUBLANG_DUTCH_HOLLAND = 0x01;

	private static final int SUBLANG_DUTCH_BELGIAN = 0x02;

	private static final int SUBLANG_ENGLISH_UNITED_STATES = 0x01;

	private static final int SUBLANG_ENGLISH_UNITED_KINGDOM = 0x02;

	private static final int SUBLANG_ENGLISH_AUSTRALIA = 0x03;

	private static final int SUBLANG_ENGLISH_CANADA = 0x04;

	private static final int SUBLANG_ENGLISH_NEW_ZEALAND = 0x05;

	private static final int SUBLANG_ENGLISH_IRELAND = 0x06;

	private static final int SUBLANG_ENGLISH_SOUTH_AFRICA = 0x07;

	private static final int SUBLANG_ENGLISH_JAMAICA = 0x08;

	private static final int SUBLANG_ENGLISH_CARIBBEAN = 0x09;

	private static final int SUBLANG_ENGLISH_BELIZE = 0x0a;

	private static final int SUBLANG_ENGLISH_TRINIDAD = 0x0b;

	private static final int SUBLANG_ENGLISH_ZIMBABWE = 0x0c;

	private static final int SUBLANG_ENGLISH_PHILIPPINES = 0x0d;

	private static final int SUBLANG_FRENCH_FRANCE = 0x01;

	private static final int SUBLANG_FRENCH_BELGIUM = 0x02;

	private static final int SUBLANG_FRENCH_CANADA = 0x03;

	private static final int SUBLANG_FRENCH_SWITZERLAND = 0x04;

	private static final int SUBLANG_FRENCH_LUXEMBOURG = 0x05;

	private static final int SUBLANG_FRENCH_MONACO = 0x06;

	private static final int SUBLANG_GERMAN_GERMANY = 0x01;

	private static final int SUBLANG_GERMAN_SWITZERLAND = 0x02;

	private static final int SUBLANG_GERMAN_AUSTRIA = 0x03;

	private static final int SUBLANG_GERMAN_LUXEMBOURG = 0x04;

	private static final int SUBLANG_GERMAN_LIECHTENSTEIN = 0x05;

	private static final int SUBLANG_ITALIAN_ITALY = 0x01;

	private static final int SUBLANG_ITALIAN_SWITZERLAND = 0x02;

	private static final int SUBLANG_KASHMIRI_INDIA = 0x02;

	private static final int SUBLANG_KOREAN_KOREA = 0x01;

	private static final int SUBLANG_LITHUANIAN_LITHUANIA = 0x01;

	private static final int SUBLANG_LITHUANIAN_CLASSIC = 0x02;

	private static final int SUBLANG_MALAY_MALAYSIA = 0x01;

	private static final int SUBLANG_MALAY_BRUNEI_DARUSSALAM = 0x02;

	private static final int SUBLANG_NEPALI_INDIA = 0x02;

	private static final int SUBLANG_NORWEGIAN_BOKMAL = 0x01;

	private static final int SUBLANG_NORWEGIAN_NYNORSK = 0x02;

	private static final int SUBLANG_PORTUGUESE_PORTUGAL = 0x02;

	private static final int SUBLANG_PORTUGUESE_BRAZIL = 0x01;

	private static final int SUBLANG_SERBIAN_LATIN = 0x02;

	private static final int SUBLANG_SERBIAN_CYRILLIC = 0x03;

	private static final int SUBLANG_SPANISH_SPAIN = 0x01;

	private static final int SUBLANG_SPANISH_MEXICO = 0x02;

	private static final int SUBLANG_SPANISH_MODERN = 0x03;

	private static final int SUBLANG_SPANISH_GUATEMALA = 0x04;

	private static final int SUBLANG_SPANISH_COSTA_RICA = 0x05;

	private static final int SUBLANG_SPANISH_PANAMA = 0x06;

	private static final int SUBLANG_SPANISH_DOMINICAN_REPUBLIC = 0x07;

	private static final int SUBLANG_SPANISH_VENEZUELA = 0x08;

	private static final int SUBLANG_SPANISH_COLOMBIA = 0x09;

	private static final int SUBLANG_SPANISH_PERU = 0x0a;

	private static final int SUBLANG_SPANISH_ARGENTINA = 0x0b;

	private static final int SUBLANG_SPANISH_ECUADOR = 0x0c;

	private static final int SUBLANG_SPANISH_CHILE = 0x0d;

	private static final int SUBLANG_SPANISH_URUGUAY = 0x0e;

	private static final int SUBLANG_SPANISH_PARAGUAY = 0x0f;

	private static final int SUBLANG_SPANISH_BOLIVIA = 0x10;

	private static final int SUBLANG_SPANISH_EL_SALVADOR = 0x11;

	private static final int SUBLANG_SPANISH_HONDURAS = 0x12;

	private static final int SUBLANG_SPANISH_NICARAGUA = 0x13;

	private static final int SUBLANG_SPANISH_PUERTO_RICO = 0x14;

	private static final int SUBLANG_SWEDISH_SWEDEN = 0x01;

	private static final int SUBLANG_SWEDISH_FINLAND = 0x02;

	private static final int SUBLANG_URDU_PAKISTAN = 0x01;

	private static final int SUBLANG_URDU_INDIA = 0x02;

	private static final int SUBLANG_UZBEK_LATIN = 0x01;

	private static final int SUBLANG_UZBEK_CYRILLIC = 0x02;

	/**
	 * Sort identifiers; several share 0x0 or 0x1, so like the sublanguage codes they are distinct
	 * only within their own language.
	 */
	private static final int SORT_DEFAULT = 0x0; // sorting default

	private static final int SORT_JAPANESE_XJIS = 0x0; 

	private static final int SORT_JAPANESE_UNICODE = 0x1; 

	private static final int SORT_CHINESE_BIG5 = 0x0;
	

	private static final int SORT_CHINESE_PRCP = 0x0; // Phonetic 
	

	private static final int SORT_CHINESE_UNICODE = 0x1; 
	

	private static final int SORT_CHINESE_PRC = 0x2; 
	

	private static final int SORT_CHINESE_BOPOMOFO = 0x3; // Phonetic (Zhuyin)
	

	private static final int SORT_KOREAN_KSC = 0x0; 

	private static final int SORT_KOREAN_UNICODE = 0x1; 

	private static final int SORT_GERMAN_PHONE_BOOK = 0x1; 

	private static final int SORT_HUNGARIAN_DEFAULT = 0x0; 

	private static final int SORT_HUNGARIAN_TECHNICAL = 0x1; 

	private static final int SORT_GEORGIAN_TRADITIONAL = 0x0; 

	private static final int SORT_GEORGIAN_MODERN = 0x1; 

	/**
	 * A null id returns the JVM default locale, but an id missing from the table returns null from
	 * Hashtable.get, so callers get a non-null result only for null or known ids.
	 */
	public static Locale getLocaleFromId(String id) {
		if (id == null)
			return Locale.getDefault();
		// Ids may carry a ";..." suffix which is ignored for the lookup
		int sep = id.indexOf(';');
		// Only the part before the first ";" is used: "409;9" becomes "409", and an id that starts
		// with ";" becomes an empty string, which has no entry.
		if (sep >= 0)
			id = id.substring(0, sep);
		// Upper-casing lets "40c" match the table's "40C" key, which gives Locale("fr","FR").
		id = id.toUpperCase();
		// The cast is needed because langMap is a raw Hashtable whose get returns Object.
		return (Locale)langMap.get(id);
	}
	/**
	 * Prints a few sample lookups; string concatenation prints a null result as "null".
	 */
	public static void main(String[] args) {

		
		// "409;9" is cut to "409" and prints as en_US through Locale.toString.
		System.out.println("Locale for 409 is "+getLocaleFromId("409;9"));
		System.out.println("Locale for 809 is "+getLocaleFromId("809;9"));
		// The "411" entry has an empty country, so this prints only "ja".
		System.out.println("Locale for 411 is "+getLocaleFromId("411"));
		System.out.println("Locale for 804 is "+getLocaleFromId("804"));
		// Lower-case input with a suffix: "40c;c" becomes "40C" and prints fr_FR.
		System.out.println("Locale for 40c is "+getLocaleFromId("40c;c"));
		
	}

}
