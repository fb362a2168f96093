package com.dratatix.util.csvHandling.oWrapper.dateIdentification;

import com.dratatix.util.csvHandling.oWrapper.dataObjects.MultipleHashMap;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.Function;

/**
 * Holds the words of the supported date languages (German and English): months, weekdays and am/pm,
 * each in lower case with the languages that use it, taken from the locales' {@link DateFormatSymbols}.
 */
class DateLanguageHelper {

	private static final String GERMAN = "German";
	private static final String ENGLISH = "English";

	/** a RegEx for one letter of a date word */
	static String getRegularExpression() {
		return "\\p{L}";
	}

	/** the length of the longest date word of all languages */
	static int getSizeLongestDateString() {
		int longest = 0;
		for (MultipleHashMap<String, String> map : Arrays.asList(getMonthHashMap(), getWeekdayHashMap(), getTimeHashMap())) {
			for (String word : map.getKeySet()) {
				longest = Math.max(longest, word.length());
			}
		}
		return longest;
	}

	static MultipleHashMap<String, String> getMonthHashMap() {
		return words(DateFormatSymbols::getMonths, DateFormatSymbols::getShortMonths);
	}

	static MultipleHashMap<String, String> getWeekdayHashMap() {
		return words(DateFormatSymbols::getWeekdays, DateFormatSymbols::getShortWeekdays);
	}

	static MultipleHashMap<String, String> getTimeHashMap() {
		return words(DateFormatSymbols::getAmPmStrings);
	}

	/** languages whose clock counts the hours over 12 */
	static ArrayList<Object> getLanguagesOver12Hours() {
		return new ArrayList<Object>(Arrays.asList(GERMAN));
	}

	/** languages whose clock counts the hours up to 12 */
	static ArrayList<Object> getLanguagesLess12Hours() {
		return new ArrayList<Object>(Arrays.asList(ENGLISH));
	}

	/** the given kinds of words of each language, in lower case without dots, with the languages using them */
	@SafeVarargs
	private static MultipleHashMap<String, String> words(Function<DateFormatSymbols, String[]>... kinds) {
		MultipleHashMap<String, String> map = new MultipleHashMap<String, String>();
		for (Locale locale : new Locale[] { Locale.GERMAN, Locale.ENGLISH }) {
			DateFormatSymbols symbols = DateFormatSymbols.getInstance(locale);
			for (Function<DateFormatSymbols, String[]> kind : kinds) {
				for (String word : kind.apply(symbols)) {
					String key = word.replace(".", "").toLowerCase(locale);
					if (key.length() > 0) {
						map.add(key, locale == Locale.GERMAN ? GERMAN : ENGLISH);
					}
				}
			}
		}
		return map;
	}
}
