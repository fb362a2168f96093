package com.dratatix.util.csvHandling.oWrapper.dateIdentification;

import com.dratatix.util.csvHandling.oWrapper.dataObjects.MultipleHashMap;

import java.util.ArrayList;

/**
 * This class helpes to store information about a Date while it is analysed by the DateIdentification.
 *
 */
class DateDataContainer {
	private String actualDate; // Date which should be investigated
	private String actualCharacter = ""; // the actual Character in the
										 // actualDate

	/**
	 * This String holds the string bit formatted.
	 */
	private String workingDateFormat = ""; // the String of a specific Date

	/**
	 * This String is an additional buffer to the workingDateFormat to have a String
	 * of a complete Date after the Identifying process.
	 */
	private String dateFormat = ""; // the filled output dateString

	/**
	 * Inside a character class '|' and '.' are literal, so this matches one of - . _ / : , a space
	 * or '|'.
	 */
	private String separator = "[-|.|_| |/|:|,]"; // a REgEx for common Dateseparators

	/** a REgEx for common seperator characters */
	private String separatorChar = "[t|T|h|H|m|M|s|S]";

	/**
	 * RegEx for keeping all letters in a String. pattern could be changed to match
	 * characters with accents. is needed for international purpose :-)
	 */
	private String regExLetters = "";
	/**
	 * In Java \d matches one ASCII digit 0-9 unless the pattern is compiled with
	 * UNICODE_CHARACTER_CLASS.
	 */
	private String regExNumbers = "\\d"; // RegEx for keeping Numbers in a String.

	/**
	 * Zero-based index into actualDate; it starts at 0 for every new container.
	 */
	private int count = 0; // the actual place in the actualDate

	/**
	 * Here will the possible languages will be stored, witch will be update while
	 * the Date-Identifying process is running.
	 */
	private ArrayList<String> possibleLanguages = new ArrayList<String>();

	/** theoreticaly is this the longest possilbe Stringbit of exist Date languages. */
	private int longestDateString = 0;

	/**
	 * A MultipleHashMap holds all data of the date language. Firstly will be all
	 * possible monthnames of all given languages load up and after thatit will be
	 * tried to figure out which date languages is the source.
	 */
	private MultipleHashMap mhmMonths;

	/**
	 * A MultipleHashMap holds all data of the date language. Firstly will be all
	 * possible daytime names of all given languages load up and after thatit will be
	 * tried to figure out which date languages is the source.
	 */
	private MultipleHashMap mhmTime;

	/**
	 * A MultipleHashMap holds all data of the date language. Firstly will be all
	 * possible weekday names of all given languages load up and after thatit will be
	 * tried to figure out which date languages is the source.
	 */
	private MultipleHashMap mhmWeekdays;

	/**
	 * Ones a specific language was identified this boolean could changed to true,
	 * this will be known, that we hav a language defined.
	 */
	private boolean langauageWellDefined = false;

	/** After identifying Date language could be hold in here */
	private ArrayList<String> dateLanguages = new ArrayList<String>();

	/**
	 * The constructor stores the Date which should be analysed for investigating the
	 * date string.
	 * 
	 * @param date the Date which should be investigated
	 */
	DateDataContainer(String date) {
		// The date is stored as given; null is not checked here.
		this.actualDate = date;
		// The letter pattern, the longest name length and the three name maps all come from
		// DateLanguageHelper when the container is built.
		this.regExLetters = DateLanguageHelper.getRegularExpression(); // get the initial same for all
																	// languages
		this.longestDateString = DateLanguageHelper.getSizeLongestDateString();
		
		this.mhmMonths = DateLanguageHelper.getMonthHashMap();
		this.mhmTime = DateLanguageHelper.getTimeHashMap();
		this.mhmWeekdays = DateLanguageHelper.getWeekdayHashMap();
	}
	
	void addNewEntryToDateLanguages(String s) {
		this.dateLanguages.add(s);
	}

	/**
	 * Adds the given languages to the possible languages; once a language is
	 * already contained, no further languages are added.
	 */
	void addNewLanguages(ArrayList<Object> languages) {
		// This flag is set once and never reset inside the loop, so after the first match every
		// later entry of languages is skipped, as the Javadoc says.
		boolean contained = false;
		for (int i = 0; i <languages.size(); i++) {
			for (int j = 0; j <this.possibleLanguages.size(); j++) {
				// The element's own equals is called with a String, so a match depends on how that
				// element type compares itself with a String.
				if (languages.get(i).equals(this.possibleLanguages.get(j))) {
					contained = true;
					break;
				}
			}
			// Entries are stored through toString(), so possibleLanguages holds only Strings
			// whatever type the input list carries.
			if (contained == false) 
				this.possibleLanguages.add(languages.get(i).toString());
		}
	}

	void clearDateLanguages() {
		this.dateLanguages.clear();
	}

	/**
	 * <p>
	 * This is for counting the count, so it will be updated automatically by each
	 * loop.
	 */
	void countUp() {
		// No bound check against actualDate's length is made here, so count can move past the last
		// character.
		this.count += 1;
	}

	/**
	 * 
	 * @return String: the actual Character
	 */
	String getActualCharacter() {
		return actualCharacter;
	}

	/**
	 * 
	 * @return the String which should be checked
	 */
	String getActualDate() {
		return this.actualDate;
	}

	/**
	 * Every any method could know where we are in the date String
	 * 
	 * @return int your position in chars
	 */
	int getCount() {
		return count;
	}

	/**
	 * 
	 * @return String: the dateFormat, this buffer stores all the information
	 *         which you have defined while running the date identification process
	 */
	String getDateFormat() {
		return dateFormat;
	}

	/**
	 * Returns the field itself, so changes made by the caller show up in this container.
	 */
	public ArrayList<String> getDateLanguages() {
		return dateLanguages;
	}

	public int getLongestDateString() {
		return longestDateString;
	}

	public MultipleHashMap getMhmMonths() {
		return mhmMonths;
	}

	public MultipleHashMap getMhmTime() {
		return mhmTime;
	}

	public MultipleHashMap getMhmWeekdays() {
		return mhmWeekdays;
	}

	/**
	 * Returns the field itself; addNewLanguages works on the same list the caller holds.
	 */
	public ArrayList<String> getPossibleLanguages() {
		return possibleLanguages;
	}

	/**
	 * Every any method could now which characters are considered as Strings.
	 * 
	 * @return RegEx which letters could be in a normal String
	 */
	String getRegExLetters() {
		return regExLetters;
	}

	/**
	 * Every any method could now which characters are considered as numbers.
	 * 
	 * @return RegEx which characters are numbers
	 */
	String getRegExNumbers() {
		return regExNumbers;
	}

	/**
	 * Every any method could now which characters are considered as Date
	 * seperators.
	 * 
	 * @return RegEx which characters could be possible separator in date
	 */
	String getSeparator() {
		return separator;
	}

	/**
	 * Every any method could now which characters are considered as Date seperator
	 * characters.
	 * 
	 * @return RegEx which characters could be possible separator in date
	 */
	String getSeparatorChar() {
		return separatorChar;
	}

	/**
	 * 
	 * @return the String workingDateFormat, this is a temporaly String buffer for
	 *         work with different kind of date parts (String= letters, integer =
	 *         only numbers)
	 */
	String getWorkingDateFormat() {
		return workingDateFormat;
	}

	public boolean isLangauageWellDefined() {
		return langauageWellDefined;
	}

	/**
	 * This method could be called from all methods when the method have detect one
	 * Character from the date String.
	 * 
	 * @param actualCharacter the String from the Date, this could be all kind of
	 *                        characters
	 */
	void setActualCharacter(String actualCharacter) {
		this.actualCharacter = actualCharacter;
	}

	/**
	 * Every any method could set the actual place so that the for-loop goes ahead.
	 * 
	 * @param count at which position of the date String are you?
	 */
	void setCount(int count) {
		// Any int is accepted, which lets callers jump forward or back in the date string.
		this.count = count;
	}

	/**
	 * 
	 * @param dateFormat: the String of the date or the part of it, which will be
	 *                    added to a buffer.
	 */
	void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	/**
	 * Stores the given list reference rather than copying its entries.
	 */
	public void setDateLanguages(ArrayList<String> dateLanguages) {
		this.dateLanguages = dateLanguages;
	}

	public void setLangauageWellDefined(boolean langauageWellDefined) {
		this.langauageWellDefined = langauageWellDefined;
	}

	public void setMhmMonths(MultipleHashMap mhmMonths) {
		this.mhmMonths = mhmMonths;
	}

	public void setMhmTime(MultipleHashMap mhmTime) {
		this.mhmTime = mhmTime;
	}

	public void setMhmWeekdays(MultipleHashMap mhmWeekdays) {
		this.mhmWeekdays = mhmWeekdays;
	}

	/**
	 * Replaces the list reference, so later addNewLanguages calls add to the caller's list.
	 */
	public void setPossibleLanguages(ArrayList<String> possibleLanguages) {
		this.possibleLanguages = possibleLanguages;
	}

	/**
	 * Every any method could now which regEx is specified for Strings in a date.
	 * 
	 * @param regExLetters RegEx which letters could be in a normal String
	 */
	void setRegExLetters(String regExLetters) {
		this.regExLetters = regExLetters;
	}

	/**
	 * Every any method could now which regEx is specified for numbers in a date.
	 * 
	 * @param regExNumbers RegEx which characters are numbers
	 */
	void setRegExNumbers(String regExNumbers) {
		this.regExNumbers = regExNumbers;
	}

	/**
	 * <p>
	 * a temporely buffer for working with the date String, when bite of the actual
	 * date string was already idenified this buffer could be filled.
	 * </p>
	 * 
	 * @param actualCharacter subString from the Date, this could be all kind of
	 *                        characters
	 */
	void setWorkingDateFormat(String actualCharacter) {
		this.workingDateFormat = actualCharacter;
	}
}
