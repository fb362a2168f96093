package com.dratatix.util.csvHandling.oWrapper.dateIdentification;

import com.dratatix.util.logging.PluginLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.zip.DataFormatException;

/**
 * This class is able to recognize a possible DateString and build the
 * format for converting a String to a Date
 * <p>
 * <b>IMPORTANT:</b> It is not capable to separate americanTimeDate from
 * germanDate!
 * 
 *
 */
public class DateIdentification {

	/** ClassIdentifier */
	private static final String classId = "CSVH-DI: ";

	/**
	 * Analyses the given date String and builds a possible date format which
	 * would fit to it.
	 * 
	 * @param date the Date-String you want to identify, don't interpret your Date
	 *             and please separate the Date String and the Calendar String
	 * 
	 * @throws DataFormatException if the String could not be identified as a date
	 */
	
	public String identify(String date) throws DataFormatException {
		PluginLog.debug(classId + "Start identifying Date String \""+ date +"\".");
		/*
		 * The dateDataContainer is a propre IO for the sub-dataIdentification classes.
		 */
		DateDataContainer dateDataContainer = new DateDataContainer(date);
		
		// Strings shorter than 4 or longer than 45 characters are refused before any scanning, so
		// every later step works on a date of at least 4 characters.
		if (dateDataContainer.getActualDate().length() > 45 || dateDataContainer.getActualDate().length() < 4) {
			String message = classId + "The given String \"" + date + "\" is over 45 char or not longer than 3 char. It can't be a Date.";
			PluginLog.error(message);
			throw new DataFormatException(message);
		}

		// The count is the index of the character being examined. The part checks leave it on the
		// last character of the run they consumed, and countUp at the loop end steps past that
		// run.
		dateDataContainer.setCount(0);
		while (dateDataContainer.getCount() < dateDataContainer.getActualDate().length()) {
			dateDataContainer.setActualCharacter(dateDataContainer.getActualDate().substring(dateDataContainer.getCount(), dateDataContainer.getCount() + 1));

			/*
			 * first we check if the actual character is part of the REgular Expression for
			 * seperator, level of acception is big so we want to be sure that we are not
			 * missing something!
			 */
			{
				// Separators are checked first. A matched separator clears the actual character,
				// so neither the number nor the letter check below fires for it.
				checkForSeparators(dateDataContainer);
			}

			// check if the actual character is part of a numberstring

			{
				if (dateDataContainer.getActualCharacter().matches(dateDataContainer.getRegExNumbers())) {
					checkForInteger(dateDataContainer);
				} else if (dateDataContainer.getActualCharacter().matches(dateDataContainer.getRegExLetters())) {
					checkForString(dateDataContainer);
				}

			}
			dateDataContainer.countUp();
		}
		// an undecided NN left beside a known day is the month, beside a known month the day
		String dateFormat = dateDataContainer.getDateFormat();
		// With '.' taken as a separator, "24.10.2012" ends as "dd.NN.yyyy" and is returned as
		// "dd.MM.yyyy".
		return dateFormat.replace("NN", dateFormat.contains("dd") ? "MM" : "dd");
	}

	/**
	 * Adds a new "identic" languages to the context class, should only hold one
	 * language...
	 * 
	 * @param context  the buffer for the date data, includes all interesting data
	 *                 for the date identification process
	 * @param language the "identic" language that was detected in String.
	 * @throws DataFormatException if the dataContainer Languages-Array.Size() > 1
	 */
	private void addNewIdenticLanguage(DateDataContainer context, String language) throws DataFormatException {
		/*
		 * When finding the first concrete language, the previously collected
		 * date languages are cleared.
		 */
		if (context.isLangauageWellDefined() != true) {
			// Languages guessed from an hour value are only candidates. They are dropped the first
			// time a word names a concrete language, so the word wins over the hour.
			context.clearDateLanguages();
		}

		// the language should be well defined while this class is active
		context.setLangauageWellDefined(true);
		
		// Add the identic languages to the context
		
		if (context.getDateLanguages().size()==1) {
			// A repeated word of the same language adds nothing. A different language makes the
			// list two long, which is refused below.
			if (!context.getDateLanguages().get(0).equals(language))
				context.addNewEntryToDateLanguages(language);
		} else {
			context.addNewEntryToDateLanguages(language);
		}

		// should only one language exsist after calling this class
		if (context.getDateLanguages().size() > 1) {
			String languages = "".concat(context.getDateLanguages().get(0));
			for (int i = 1; i < context.getDateLanguages().size(); i++) {
				languages = languages.concat(", " + context.getDateLanguages().get(i));

			}
			throw new DataFormatException(classId + "More than one \"identic\" date languages are found (" + languages + ")");
		}

	}

	/**
	 * Extends a list of languages which could be part of the actual identified
	 * date.
	 * 
	 * @param context      the buffer for the date data, includes all interesting
	 *                     data for the date identification process
	 * @param languageList the list with the languages which are possible to find
	 */
	private void addNewLanguages(DateDataContainer context, ArrayList<Object> languageList) {
		for (int i = 0; i < languageList.size(); i++) {
			for (int j = 0; j < context.getDateLanguages().size(); j++) {
				if (languageList.get(i).equals(context.getDateLanguages().get(j))) {
					break;
				}
			}
			context.addNewEntryToDateLanguages(languageList.get(i).toString());
		}
	}

	/**
	 * am on a numberInteger part, return the length of the actual integer and check
	 * which date part of the date you have been found.
	 * 
	 * @throws DataFormatException if the integer is longer than 4 digits
	 */
	private void checkForInteger(DateDataContainer context) throws DataFormatException {
		String extractedString = "";
		String nextCharacter = "";
		// This is the run of digits starting at the count. It holds at least the actual character,
		// which matched the same number regex.
		extractedString = extractPart(context.getActualDate(), context.getCount(), context.getRegExNumbers());

		/*
		 * The first part of the method has idenified one part of an english or german
		 * Date.
		 * 
		 * Now we need to check one by one the single parts of the date.
		 * 
		 * All parts of a german Date:
		 * 
		 * 1) date 2) months (text and short text) 3) years (4 or 2 digits)
		 * hour:minute:second (text with letter)
		 * 
		 * All parts of an english, or american Date:
		 * 
		 * 1) date 2) months (text and short text) 3) years (4 or 2 digits)
		 * "daytime":"hour":"minute":"ss" (ss=(PM,AM,p,a,Pm...))
		 */

		/*
		 * While this are only a few numbers in a row, we havefound an possible date
		 * numbers. Actual date numbers will havea maxlength of 4!
		 */

		if (extractedString.length() > 4) {
			throw new DataFormatException(classId + "In a Date are not more than 4 Integers behind. The actual Integer is" + extractedString);
		}

		/*
		 * For smaller date parts like hour/minute/second the following character has to
		 * be looked at too.
		 */
		if ((context.getCount() + extractedString.length()) < context.getActualDate().length()) {
			// This is the single character after the digit run, or "" when the run ends the
			// string. A ":" there marks the number as a time part.
			int look1, look2;
			look1 = context.getCount() + extractedString.length();
			look2 = context.getCount() + extractedString.length() + 1;
			nextCharacter = context.getActualDate().substring(look1, look2);
		}
		identifyIntegerInDateFormate(context, extractedString.length(), nextCharacter);

		// clean up and reset the context.
		context.setActualCharacter("");
		// This leaves the count on the last digit, and countUp then moves past the run. For
		// example, "2012" found at index 6 sets the count to 9, and the loop goes on at 10.
		context.setCount(context.getCount() + extractedString.length() - 1);
	}

	/**
	 * Appends the actual character to the date format if it is a separator or a
	 * separator character.
	 */
	private void checkForSeparators(DateDataContainer context) {
		String extractedString = "";
		if (context.getActualCharacter().matches(context.getSeparator())) {
			context.setDateFormat(context.getDateFormat().concat(context.getActualCharacter()));

			// clean upp and reset the context.
			context.setActualCharacter("");
		} else if (context.getActualCharacter().matches(context.getSeparatorChar())) {
			// A separator letter is only taken as such when its whole letter run matches the
			// separator-char rule. Otherwise the actual character stays set, and checkForString
			// reads the run as a date word.
			extractedString = extractPart(context.getActualDate(), context.getCount(),
					context.getRegExLetters());
			if (extractedString.matches(context.getSeparatorChar())) {
				// The letter is quoted so it is read as a literal and not as a pattern letter.
				context.setDateFormat(context.getDateFormat().concat("'" + context.getActualCharacter() + "'"));

				// clean up and reset the context.
				context.setActualCharacter("");
			}
		}
	}

	/**
	 * Identifies a letter part of the date and appends its format to the date format.
	 * 
	 * @param context
	 * @throws DataFormatException if there is a character in the date bigger than the longestKnownDateString
	 */
	private void checkForString(DateDataContainer context) throws DataFormatException {
		String extractedString = "";
		extractedString = extractPart(context.getActualDate(), context.getCount(), context.getRegExLetters());
		/*
		 * The first part of the method has idenified one part of an english or german
		 * Date.
		 * 
		 * Now we need to check one by one the single parts of the date.
		 * 
		 * All parts of a german Date:
		 * 
		 * 1) date 2) months (text and short text) 3) years (4 or 2 digits)
		 * hour:minute:second (text with letter)
		 * 
		 * All parts of an english, or american Date:
		 * 
		 * 1) date 2) months (text and short text) 3) years (4 or 2 digits)
		 * "daytime":"hour":"minute":"ss" (ss=(PM,AM,p,a,Pm...))
		 */

		// check if the extracted String is in the SupportedData hashmaps.

		if (extractedString.length() > context.getLongestDateString()) {
			throw new DataFormatException(classId + "The actual subString has a length of " + extractedString.length() + ". The longest possible SubString can be " + context.getLongestDateString() + "char long.");
		}

		// An empty result means the word is in none of the weekday, month or am/pm tables, and
		// that ends the identification.
		String partOfDate = findOutWhatPartDateIs(context, extractedString);
		if (partOfDate.length() == 0) {
			throw new DataFormatException(classId + "The subString \"" + extractedString + "\" could not be recognized as part of a Date");

		}
		context.setDateFormat(context.getDateFormat().concat(partOfDate));

		context.setActualCharacter("");
		// As for digits, the count ends on the last letter of the word.
		context.setCount(context.getCount() + extractedString.length() - 1);
	}

	/*
	 * This method is extracting the neighbour string with same FormatCharacters,
	 * like " 2468 35 ".The character could be partial separators, or they could be
	 * part of the Date. With the specific method you have to decide which character
	 * are allowed to find.
	 */
	private String extractPart(String s, int count, String characterToSearch) {
		// This returns "" when the character at count doesn't match. The run stops at the first
		// character that doesn't match, or at the end of s.
		String subset = "";
		for (int i = count; i < s.length(); i++) {
			String lookFor = s.substring(i, i + 1);
			if (lookFor.matches(characterToSearch) == true) {

				subset = subset.concat(lookFor);
			} else {
				break;
			}

		}
		return (subset);
	}

	/**
	 * <p>
	 * This method calls the MultipleHashMaps for comparing the actual detected
	 * string against the hashmaps languagefiles.
	 * </p>
	 * 
	 * <p>
	 * When the detected string exists in only one language, this language is
	 * registered as the identic language of the date.
	 * </p>
	 * 
	 * 
	 */
	private String findOutWhatPartDateIs(DateDataContainer context, String suspectString) throws DataFormatException {

		LinkedList dataList;
		String dateString = "";
		boolean found = false; // indicates that in none of the language files
								// nothing is found
		dataList = context.getMhmWeekdays().get(suspectString.toLowerCase());
		if (dataList.size() > 0) {
			found = true;
			dateString = "EEEE";

		}

		// only go ahead if we haven't found anything yet
		if (found == false) {
			dataList = context.getMhmMonths().get(suspectString.toLowerCase());
			if (dataList.size() > 0) {
				found = true;
				dateString = "MMMM";
			}
		}

		// only go ahead if we haven't found anything yet
		if (found == false) {
			dataList = context.getMhmTime().get(suspectString.toLowerCase());
			if (dataList.size() > 0) {
				found = true;
				dateString = "aa";
			}
		}

		if (found) {
			// Only a word used by exactly one language fixes the language. A word shared by both,
			// like "april", leaves the language open.
			if (dataList.size() == 1) {
				this.addNewIdenticLanguage(context, dataList.get(0).toString());
			}
		}
		return (dateString);
	}

	/**
	 * This method will identify the date days or monthnumber if it occur.
	 */
	private void identifyDatePartOfDateFormat(DateDataContainer context, int number) {

		// Day and month are both placed, so this number is a two-digit year, like the 12 in
		// "24.10.12".
		if (context.getDateFormat().contains("dd") == true && (context.getDateFormat().contains("NN") == true || context.getDateFormat().contains("MMMM") == true)) {
			// we have alrady the month and the day so the
			// next number has to be the year
			context.setDateFormat(context.getDateFormat().concat("yy"));
		} else if (context.getDateFormat().contains("MMMM") == true) {
			// After a month word, the number is the day.
			context.setDateFormat(context.getDateFormat().concat("dd"));
		}

		else if (context.getDateFormat().contains("dd")) {
			if (number > 12) {
				// This number can only be the day, so the earlier dd becomes the month.
				context.setDateFormat(context.getDateFormat().replace("dd", "MM"));
				context.setDateFormat(context.getDateFormat().concat("dd"));
			}
			/*
			 * if you take the count bewteen "7...12" you have to consider that you have to
			 * determine the date on the following separator, if there exist one!
			 */
			else {
				// A number up to 12 could be a month or a day, so it is kept as NN. With a day
				// before it, as in "24.10", identify later turns it into MM.
				context.setDateFormat(context.getDateFormat().concat("NN"));
			}
		} else if (context.getDateFormat().contains("NN") == true) {

			if (number > 12) {
				// This number over 12 must be the day, so the earlier undecided number was the
				// month: "10.24" gives "MM.dd".
				context.setDateFormat(context.getDateFormat().replace("NN", "MM"));
				context.setDateFormat(context.getDateFormat().concat("dd"));
			}
			/*
			 * if you take the count bewteen "7...12" you have to consider that you have to
			 * determine the date on the following separator, if there exist one!
			 */
			else {
				// Both numbers are 12 or less. The earlier NN is left for identify, which turns it
				// into MM because dd is now present, so "05.06" ends as "MM.dd".
				context.setDateFormat(context.getDateFormat().concat("dd"));
			}

		} else {
			/*
			 * BUT! This only workes for all days < 31 and months < 12... this are the only
			 * Dates with recognizeable numbers. Elements like MIL, sec, or microseconds
			 * could not be recognized yet!
			 */

			if (number > 12) {
				// Over 12, the first number is taken as the day.
				context.setDateFormat(context.getDateFormat().concat("dd"));
			}
			/*
			 * if you take the count bewteen "7...12" you have to consider that you have to
			 * determine the date on the following separator, if there exist one!
			 */
			else {
				context.setDateFormat(context.getDateFormat().concat("NN"));
			}
		}
	}

	/**
	 * This method is trying to identify the interger part of the analysed date
	 */
	private void identifyIntegerInDateFormate(DateDataContainer context, int length, String suspiciousCharacter) {
		String datePart = "";
		int number = 0;

		/*
		 * This takes for example "Oktober, 24 2012".
		 */
		if (context.getDateFormat().contains("NN") == true && context.getDateFormat().contains("MMMM") == true) {
			// A number left undecided before a month word is the day. "10 Oktober" gives "NN
			// MMMM", and here the NN becomes dd before the next number is placed.
			context.setDateFormat(context.getDateFormat().replace("NN", "dd"));
		}

		// The length is 1 to 4 here: the run holds at least one digit, and longer runs were
		// refused in checkForInteger.
		if (length <= 2) {
			// the digits start at the actual position of the context
			datePart = context.getActualDate().substring(context.getCount(), context.getCount() + length);
			// At most two digits, so the value is 0 to 99.
			number = Integer.parseInt(datePart);

			// A number followed by ":", or one coming after a complete day, month and year, is a
			// time part.
			if ((suspiciousCharacter.equals(":")) || (context.getDateFormat().contains("dd")
					&& (context.getDateFormat().contains("NN") || context.getDateFormat().contains("MM"))
					&& context.getDateFormat().contains("yy"))) {
				// YES! This is defently an hour/minute/second number.

				identifyTimeOfDateFormat(context, number);

			}

			else {
				identifyDatePartOfDateFormat(context, number);
			}

		} else if (length <= 3) {
			// Three digits after hours, minutes and seconds are milliseconds; otherwise they are
			// taken as a year.
			if (context.getDateFormat().toLowerCase().contains("hh") && context.getDateFormat().contains("mm")
					&& context.getDateFormat().contains("ss")) {

				context.setDateFormat(context.getDateFormat().concat("SSS"));
			} else
				context.setDateFormat(context.getDateFormat().concat("yyyy"));
		} else {
			context.setDateFormat(context.getDateFormat().concat("yyyy"));
		}
	}

	/**
	 * This method helps with identifying the time format
	 */
	private void identifyTimeOfDateFormat(DateDataContainer context, int number) {
		// The hour test ignores case so it accepts both HH and hh. The minute test must stay
		// case-sensitive so that the month MM isn't taken for minutes.
		if (context.getDateFormat().toLowerCase().contains("hh") && context.getDateFormat().contains("mm")
				&& context.getDateFormat().contains("ss")) {
			// if we have alrady hours, second, and the minutse, so the
			// following could only the milliseconds
			context.setDateFormat(context.getDateFormat().concat("SSS"));
		} else if (context.getDateFormat().toLowerCase().contains("hh") && context.getDateFormat().contains("mm")) {
			// Time parts are filled in the order hour, minute, second, millisecond, and each
			// number takes the next missing one.
			context.setDateFormat(context.getDateFormat().concat("ss"));
		} else if (context.getDateFormat().toLowerCase().contains("hh")) {
			context.setDateFormat(context.getDateFormat().concat("mm"));
		} else {
			ArrayList<Object> languageList = null;
			// An hour over 12 points to a language with a 24-hour clock, and one up to 12 to a
			// language with a 12-hour clock.
			if (number > 12) {
				languageList = DateLanguageHelper.getLanguagesOver12Hours();
				context.addNewLanguages(languageList);
			} else {
				languageList = DateLanguageHelper.getLanguagesLess12Hours();
				context.addNewLanguages(languageList);
			}

			// HH is used as soon as a 24-hour language is among the possible ones, else hh, so
			// "13:45" gives "HH:mm".
			if (isActualLanguagePartOf(context, DateLanguageHelper.getLanguagesOver12Hours())) {
				context.setDateFormat(context.getDateFormat().concat("HH"));
			} else {
				context.setDateFormat(context.getDateFormat().concat("hh"));
			}
		}
	}

	/**
	 * 
	 * Check if the actual language in newTimes are part of the suspect language
	 * 
	 * @param context
	 * @param newLanguages
	 * @return	true when the time languages whihc should be compared, is part of the actual language list. 
	 */
	private boolean isActualLanguagePartOf(DateDataContainer context, ArrayList<Object> newLanguages) {
		// This is true as soon as one of the given languages is among the possible ones, and false
		// when either list is empty.
		for (int i = 0; i < newLanguages.size(); i++) {
			for (int j = 0; j < context.getPossibleLanguages().size(); j++) {
				if (newLanguages.get(i).equals(context.getPossibleLanguages().get(j))) {
					return (true);
				}
			}

		}
		return (false);
	}
}
