package com.dratatix.util.csvHandling.oWrapper.dateIdentification;

import com.dratatix.util.csvHandling.oWrapper.dataObjects.MultipleHashMap;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Holds the words of the supported date languages (German and English): months, weekdays and am/pm,
 * each in lower case with the languages that use it, taken from the locales' {@link DateFormatSymbols}.
 */
class DateLanguageHelper {

	private static final String GERMAN = "German";
	private static final String ENGLISH = "English";
	private static final DateFormatSymbols GERMAN_SYMBOLS = DateFormatSymbols.getInstance(Locale.GERMAN);
	private static final DateFormatSymbols ENGLISH_SYMBOLS = DateFormatSymbols.getInstance(Locale.ENGLISH);

	/** a RegEx for one letter of a date word */
	static String getRegularExpression() {
		// \p{L} matches any Unicode letter, so words with umlauts such as "märz" are read as one
		// run.
		return "\\p{L}";
	}

	/** the length of the longest date word of all languages */
	static int getSizeLongestDateString() {
		// All three tables are built anew on each call.
		int longest = 0;
		for (MultipleHashMap<String, String> map : Arrays.asList(getMonthHashMap(), getWeekdayHashMap(), getTimeHashMap())) {
			for (String word : map.getKeySet()) {
				longest = Math.max(longest, word.length());
			}
		}
		return longest;
	}

	static MultipleHashMap<String, String> getMonthHashMap() {
		MultipleHashMap<String, String> map = new MultipleHashMap<String, String>();
		addWords(map, Locale.GERMAN, GERMAN_SYMBOLS.getMonths(), GERMAN_SYMBOLS.getShortMonths());
		addWords(map, Locale.ENGLISH, ENGLISH_SYMBOLS.getMonths(), ENGLISH_SYMBOLS.getShortMonths());
		return map;
	}

	static MultipleHashMap<String, String> getWeekdayHashMap() {
		MultipleHashMap<String, String> map = new MultipleHashMap<String, String>();
		addWords(map, Locale.GERMAN, GERMAN_SYMBOLS.getWeekdays(), GERMAN_SYMBOLS.getShortWeekdays());
		addWords(map, Locale.ENGLISH, ENGLISH_SYMBOLS.getWeekdays(), ENGLISH_SYMBOLS.getShortWeekdays());
		return map;
	}

	static MultipleHashMap<String, String> getTimeHashMap() {
		MultipleHashMap<String, String> map = new MultipleHashMap<String, String>();
		addWords(map, Locale.GERMAN, GERMAN_SYMBOLS.getAmPmStrings());
		addWords(map, Locale.ENGLISH, ENGLISH_SYMBOLS.getAmPmStrings());
		return map;
	}

	/** languages whose clock counts the hours over 12 */
	static ArrayList<Object> getLanguagesOver12Hours() {
		// A new list is returned on each call, so callers may change it.
		return new ArrayList<Object>(Arrays.asList(GERMAN));
	}

	/** languages whose clock counts the hours up to 12 */
	static ArrayList<Object> getLanguagesLess12Hours() {
		return new ArrayList<Object>(Arrays.asList(ENGLISH));
	}

	/** adds the given kinds of words of a language, in lower case without dots, with the language using them */
	private static void addWords(MultipleHashMap<String, String> map, Locale locale, String[]... kinds) {
		for (String[] kind : kinds) {
			for (String word : kind) {
				// Dots are dropped so a short form written with a dot is keyed like the bare word.
				// Lower-casing uses the word's own locale.
				String key = word.replace(".", "").toLowerCase(locale);
				// DateFormatSymbols arrays hold empty entries, such as index 0 of the weekdays and
				// the 13th month, and these must not become keys.
				if (key.length() > 0) {
					// Any locale other than Locale.GERMAN is recorded as English. A word shared by
					// both languages gets both entries, which is how a lookup tells a shared word
					// from one that fixes the language.
					map.add(key, locale == Locale.GERMAN ? GERMAN : ENGLISH);
				}
			}
		}
	}
}
