package com.dratatix.util.csvHandling.oWrapper;

import com.olf.openjvs.OCalendar;
import com.olf.openjvs.ODateTime;
import com.olf.openjvs.OException;
import com.dratatix.util.csvHandling.CsvFileData;
import com.dratatix.util.csvHandling.exception.ColumnParseException;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumn;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnBoolean;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnDate;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnDouble;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnInteger;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnODate;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnODateTime;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnString;
import com.dratatix.util.logging.PluginLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * <h2>Column Transform</h2> This class containing functions which help to read
 * columns of the csv file into the desired type. For example it contains
 * functions which can read a column in by using the saved
 * SimpleDateFormats(dd..M..yyyy...) and which try to adapt a
 * SimpleDateFormat to the values of a column.
 * 
 * @see CsvColumn
 * @see CsvColumnBoolean
 * @see CsvColumnDate
 * @see CsvColumnDouble
 * @see CsvColumnInteger
 * @see CsvColumnODate
 * @see CsvColumnODateTime
 * @see CsvColumnString
 */
public class ColumnTransform {

	/**
	 * Prefix for the log and exception messages of this class.
	 */
	private static final String className = ColumnTransform.class.getSimpleName();
	private static final String classId = "CSVH-" + ColumnTransform.className + ": ";

	/**
	 * This function reads the column by the given columnNumer from the
	 * CsvFileData into a CsvColumnBoolean.
	 * 
	 * @param csvFileData
	 * @param jColumn
	 *            the number of the jColumn which contains the Booleans
	 * @return
	 * @throws Exception
	 *             if the column could not be parsed into the type Boolean
	 */
	public static CsvColumnBoolean getBooleanColumn(CsvFileData csvFileData, Integer jColumn) throws IndexOutOfBoundsException, Exception {
		return ColumnTransform.getBooleanColumn(csvFileData, jColumn, new OCsvConfig());
	}

	/**
	 * This function reads the column by the given columnNumer from the
	 * CsvFileData into a CsvColumnBoolean.
	 * 
	 * @param csvFileData
	 * @param jColumn
	 *            the number of the jColumn which contains the Booleans
	 * @param jRowColumnTitle
	 *            is the number of the row which contains the name of this
	 *            column, if this value is > -1 the CsvColumn will contain the
	 *            name of the jColumn. if this value is -1 the CsvColumn will
	 *            not contain the name of the jColumn. example: If the column is
	 *            in the Field = 13(F13) and its name is in the Field = 12 (F12)
	 *            then jRowColumnTitle = 12
	 * @param numHeaderRows
	 * @return
	 * @throws Exception
	 *             if the column could not be parsed into the type Boolean
	 */
	public static CsvColumnBoolean getBooleanColumn(CsvFileData csvFileData, Integer jColumn, int jRowColumnTitle, int numHeaderRows)
			throws IndexOutOfBoundsException, Exception {
		OCsvConfig ocsv = new OCsvConfig();
		ocsv.setNumHeaderRows(numHeaderRows );
		ocsv.setRowColumnName(jRowColumnTitle);
		CsvColumnBoolean ccb = new CsvColumnBoolean();
		ColumnTransform.fillBooleanCsvColumn(ccb, csvFileData, jColumn, ocsv);
		return ccb;
	}

	public static CsvColumnBoolean getBooleanColumn(CsvFileData csvFileData, Integer jColumn, OCsvConfig ocsv) throws IndexOutOfBoundsException, Exception {
		CsvColumnBoolean ccb = new CsvColumnBoolean();
		ColumnTransform.fillBooleanCsvColumn(ccb, csvFileData, jColumn, ocsv);
		return ccb;
	}

	public static void fillBooleanCsvColumn(CsvColumnBoolean ccb, CsvFileData csvFileData, Integer jColumn, int jRowColumnTitle, int numHeaderRows) throws IndexOutOfBoundsException, Exception {
		OCsvConfig ocsv = new OCsvConfig();
		ocsv.setNumHeaderRows(numHeaderRows);
		ocsv.setRowColumnName(jRowColumnTitle);
		ColumnTransform.fillBooleanCsvColumn(ccb, csvFileData, jColumn, ocsv);
	}

	/**
	 * Reads the rows from getNumHeaderRowsComplete() up to the last row of csvFileData. Only
	 * "true" and "false" in any letter case are accepted; any other value, an empty field
	 * included, throws.
	 */
	public static void fillBooleanCsvColumn(CsvColumnBoolean ccb, CsvFileData csvFileData, Integer jColumn, OCsvConfig ocsv) throws IndexOutOfBoundsException, Exception {
		PluginLog.debug(ColumnTransform.classId + "Filling the data of the jColumn " + jColumn + " from the CsvFileData into a CsvColumnBoolean");
		String fieldAsString = "";
		String errorMessage;

		int jRowColumnTitle = ocsv.getRowColumnName();
		int indexCsvColumnBoolean = 0;
		int numHeaderRowsComplete = ocsv.getNumHeaderRowsComplete();

		addColumnNameAndTitle(ccb, csvFileData, jColumn, ocsv);

		// When the header rows cover every row this is 0 or negative. The loop then does not run,
		// and the column holds no values, only its name.
		int numCsvColumnRows = csvFileData.getNumRows() - numHeaderRowsComplete;
		PluginLog.debug(ColumnTransform.classId + "The Column in the CsvFileData Object has " + numCsvColumnRows + "rows, " + numHeaderRowsComplete + " header rows and the row of the column title is " + jRowColumnTitle + ".");

		int jRowCsv = numHeaderRowsComplete;

		for (int i = 0; i < numCsvColumnRows; i++) {

			fieldAsString = csvFileData.getField(jColumn, jRowCsv);
			jRowCsv++;

			if (fieldAsString.toLowerCase().equals("true")) {
				ccb.addField(true, indexCsvColumnBoolean);
				indexCsvColumnBoolean++;
			} else if (fieldAsString.toLowerCase().equals("false")) {
				ccb.addField(false, indexCsvColumnBoolean);
				indexCsvColumnBoolean++;
			} else {
				// i counts data rows from 0 after the header rows, not rows of the file.
				errorMessage = ColumnTransform.classId + "The value " + fieldAsString + " in the jColumn " + jColumn + " and the jRow " + i
						+ " could not be parsed to a boolean.";
				PluginLog.error(errorMessage);
				throw new ColumnParseException(errorMessage);
			}
		}
		PluginLog.debug(ColumnTransform.classId + "Finish filling Column");

	}

	private static LinkedList<SimpleDateFormat> getNeededDateFormats(OCsvConfig ocsv, int jColumn) throws ColumnParseException {
		// Formats are looked up with jColumn + 1, so column 0 of the CsvFileData uses the formats
		// saved under 1.
		LinkedList<SimpleDateFormat> allSavedDateFormat = ocsv.getDateFormats(jColumn + 1);
		LinkedList<SimpleDateFormat> neededDateFormat = new LinkedList<SimpleDateFormat>();

		// Copied because fillDateCsvColumn reorders and replaces entries. Only this copy changes.
		for (int i = 0; i < allSavedDateFormat.size(); i++)
			neededDateFormat.add(allSavedDateFormat.get(i));

		// A column without saved formats fails here, before any field is read.
		if (neededDateFormat.size() == 0) {
			String errorMessage = ColumnTransform.classId + "Can not parse the Date Column. No Saved Date Formats have been found.";
			PluginLog.error(errorMessage);
			throw new ColumnParseException(errorMessage);
		}
		return neededDateFormat;
	}

	/**
	 * Reads the column with the given row of the column name and number of
	 * header rows; the previous values of the OCsvConfig are restored
	 * afterwards.
	 * 
	 * @param csvFileData
	 * @param jColumn
	 * @param ocsv
	 * @param jRowColumnName
	 * @param numHeaderRows
	 * @return
	 * @throws Exception
	 */
	public static CsvColumnDate getDateColumn(CsvFileData csvFileData, Integer jColumn, OCsvConfig ocsv, int jRowColumnName, int numHeaderRows)
			throws IndexOutOfBoundsException, Exception {
		CsvColumnDate ccd = new CsvColumnDate();
		int ocsvOldNumHeaderRows = ocsv.getNumHeaderRows();
		int ocsvOldRowColumnName = ocsv.getRowColumnName();

		ocsv.setRowColumnName(jRowColumnName);
		ocsv.setNumHeaderRows(numHeaderRows);
		// finally restores the row of the column name and the header row count even when parsing
		// throws, so the caller's OCsvConfig is unchanged afterwards.
		try {
			ccd = getDateColumn(csvFileData, jColumn, ocsv);
		} finally {
			ocsv.setRowColumnName(ocsvOldRowColumnName);
			ocsv.setNumHeaderRows(ocsvOldNumHeaderRows);
		}
		return ccd;
	}

	/**
	 * This function reads the column by the given columnNumer from the
	 * CsvFileData into a CsvColumnDate. The values are parsed with the Date
	 * Formats saved in the OCsvConfig for this column. Otherwise you will get
	 * Exceptions. Be careful always ensure if the column have one Format and if
	 * this format is saved.
	 * 
	 * @param csvFileData
	 * @param jColumn
	 *            the number of the jColumn which contains the Dates
	 * @param ocsv
	 * @return
	 * @throws Exception
	 *             if the column could not be parsed into the type Date
	 */
	public static CsvColumnDate getDateColumn(CsvFileData csvFileData, Integer jColumn, OCsvConfig ocsv) throws IndexOutOfBoundsException, Exception {
		CsvColumnDate ccdf = new CsvColumnDate();
		fillDateCsvColumn(ccdf, csvFileData, jColumn, ocsv);
		return ccdf;
	}

	public static void fillDateCsvColumn(CsvColumnDate ccd, CsvFileData csvFileData, Integer jColumn, OCsvConfig ocsv, int jRowColumnTitle, int numHeaderRows)
			throws IndexOutOfBoundsException, Exception {
		int oldJRow = ocsv.getRowColumnName();
		int oldNumHeaderRow = ocsv.getNumHeaderRows();
		ocsv.setRowColumnName(jRowColumnTitle);
		ocsv.setNumHeaderRows(numHeaderRows);
		// Restored in finally, as in getDateColumn.
		try {
			fillDateCsvColumn(ccd, csvFileData, jColumn, ocsv);
		} finally {
			ocsv.setRowColumnName(oldJRow);
			ocsv.setNumHeaderRows(oldNumHeaderRow);
		}
	}

	public static void fillDateCsvColumn(CsvColumnDate ccd, CsvFileData csvFileData, Integer jColumn, OCsvConfig ocsv) throws IndexOutOfBoundsException,
			Exception {
		PluginLog.debug(ColumnTransform.classId + "Filling the data of the jColumn " + jColumn + " from the CsvFileData into a CsvColumnDate");
		int jRowColumnName = ocsv.getRowColumnName();

		String fieldAsString = "";
		String oldDateFormatString = "";
		SimpleDateFormat sDF = null;
		int indexCsvColumnDate = 0;

		// Formats are fetched before the name is set, so a column without formats fails before ccd
		// is touched.
		LinkedList<SimpleDateFormat> neededDateFormat = getNeededDateFormats(ocsv, jColumn);
		int numHeaderRows = ocsv.getNumHeaderRowsComplete();

		addColumnNameAndTitle(ccd, csvFileData, jColumn, ocsv);

		int numCsvColumnRows = csvFileData.getNumRows() - numHeaderRows;
		PluginLog.debug(ColumnTransform.classId + "The Column in the CsvFileData Object has " + numCsvColumnRows + "rows, " + numHeaderRows
				+ " header rows and the row of the column title is " + jRowColumnName + ".");
		int jRowCsv = numHeaderRows;

		for (int i = 0; i < numCsvColumnRows; i++) {
			boolean convertToDate = false;

			fieldAsString = csvFileData.getField(jColumn, jRowCsv);
			jRowCsv++;

			// Check whether one of the saved DateFormats found the Date.
			for (int indexOfDateTimeFormat = 0; indexOfDateTimeFormat < neededDateFormat.size(); indexOfDateTimeFormat++) {

				// After a match the remaining iterations do nothing. This also makes the index
				// shift caused by moving a format to the front harmless for this row.
				if (!convertToDate) {

					// The empty check sits inside the format loop, so it decides on the first
					// format already. With isImportEmptyStringAsNullDate a null Date is stored;
					// otherwise the import fails.
					if (fieldAsString.length() == 0) {
						if (ocsv.isImportEmptyStringAsNullDate()) {
							ccd.addField(null, indexCsvColumnDate);
							indexCsvColumnDate++;
							convertToDate = true;
							break;

						}
						String errorMessage = ColumnTransform.classId + "The actual field(jColumn: " + jColumn + "; jRow: " + i
								+ ")  has a empty String as Entry. "
								+ "If you would like to import empty Strings as Dates please set oCsvConfig.setImportEmptyStringAs...Date(true).";

						PluginLog.error(errorMessage);
						throw new ColumnParseException(errorMessage);
					}

					try {
						sDF = neededDateFormat.get(indexOfDateTimeFormat);
						oldDateFormatString = sDF.toPattern();
						// SimpleDateFormat.parse(String) need not consume the whole field, so a
						// pattern can succeed on a longer value and ignore the rest. For example,
						// "dd.MM.yyyy" also accepts "01.02.2020 10:00" and drops the time.
						ccd.addField(sDF.parse(fieldAsString), indexCsvColumnDate);
						indexCsvColumnDate++;
						convertToDate = true;
						// a matching format is moved to the front so that it is tried first for the next rows
						if (indexOfDateTimeFormat > 0) {
							neededDateFormat.remove(indexOfDateTimeFormat);
							neededDateFormat.add(0, sDF);
						}
					} catch (ParseException pE) {
						// On failure the pattern is shortened until it fits. A fitting shorter
						// pattern replaces this one in the list and is used for the later rows; if
						// none fits, the next format is tried. An exception from findLocale ends
						// the import.
						sDF = modifieDateFormat(fieldAsString, sDF);

						if (sDF != null) {
							neededDateFormat.set(indexOfDateTimeFormat, sDF);
							Date tempDate = sDF.parse(fieldAsString);
							convertToDate = true;
							ccd.addField(tempDate, indexCsvColumnDate);
							indexCsvColumnDate++;

							if (indexOfDateTimeFormat > 0) {
								neededDateFormat.remove(indexOfDateTimeFormat);
								neededDateFormat.add(0, sDF);
							}
						}
					}
				}
			}
			// No format fitted. The message shows the last pattern tried.
			if (!convertToDate) {
				String errorMessage = ColumnTransform.classId + "The actual column(" + jColumn + "(" + (jColumn + 1) + ")) could not be parsed into the type Date."
						+ "The value \"" + fieldAsString + "\" in the row " + indexCsvColumnDate + " could not be parsed into a Date (" + oldDateFormatString
						+ ").";
				PluginLog.error(errorMessage);
				throw new ColumnParseException(errorMessage);
			}
		}
		PluginLog.debug(ColumnTransform.classId + "Finish filling Column");
	}

	/**
	 * Sets the name of the column from the row of the column name and from the
	 * row of the column title, if these rows are > -1.
	 * 
	 * @param csvColumn
	 * @param csvFileData
	 * @param jColumn
	 * @param ocsv
	 * @throws IndexOutOfBoundsException
	 * @throws Exception
	 */
	private static void addColumnNameAndTitle(CsvColumn csvColumn, CsvFileData csvFileData, int jColumn, OCsvConfig ocsv) throws IndexOutOfBoundsException,
			Exception {
		// Both rows write the name, so when both are set the title row overwrites the name row. A
		// value of -1 skips that row.
		if (ocsv.getRowColumnName() > -1)
			csvColumn.setName(csvFileData.getField(jColumn, ocsv.getRowColumnName()));
		if (ocsv.getRowColumnTitle() > -1)
			csvColumn.setName(csvFileData.getField(jColumn, ocsv.getRowColumnTitle()));
	}

	/**
	 * Shortens the pattern of the given format until it parses the field and
	 * formats it back to the same String.
	 * 
	 * @param fieldAsString
	 * @param sDF
	 * @return the modified format or null if none fits
	 * @throws Exception
	 */
	static SimpleDateFormat modifieDateFormat(String fieldAsString, SimpleDateFormat sDF) throws Exception {
		// The locale is recovered first so that shortened patterns keep the month and day names of
		// sDF. findLocale throws when no locale matches.
		PluginLog.debug(ColumnTransform.classId + "Modifie DateFormat " + sDF.toPattern() + " to fitt the Date " + fieldAsString);
		Locale locale = findLocale(sDF);
		StringBuilder sb = new StringBuilder(sDF.toPattern());
		SimpleDateFormat sDFCorrect = null;
		int lengthOfFormat = sb.length();

		// Patterns are tried from full length down, one character shorter each time. Example:
		// "dd.MM.yyyy HH:mm" against "01.02.2020" fails until "dd.MM.yyyy", which parses and
		// formats back to "01.02.2020".
		while (lengthOfFormat > 0) {
			// Cutting can leave an invalid pattern, such as an unclosed quote, which
			// SimpleDateFormat rejects with IllegalArgumentException. Such lengths are skipped
			// like those that do not parse.
			try {
				// Post-decrement, so the first try uses the whole pattern.
				String formatToTest = sb.substring(0, lengthOfFormat--);
				sDFCorrect = new SimpleDateFormat(formatToTest, locale);
				String dateTime = sDFCorrect.format(sDFCorrect.parse(fieldAsString));
				// The first shortened pattern that parses decides. If it does not reproduce the
				// field exactly, null is returned without trying shorter patterns.
				if (!fieldAsString.equals(dateTime))
					return null;

				PluginLog.debug(ColumnTransform.classId + "DateFormat " + sDF.toPattern() + " changed to " + sDFCorrect.toPattern() + " to fitt the date " + fieldAsString
						+ ".");
				return sDFCorrect;
			} catch (ParseException pE) {
			} catch (IllegalArgumentException iAE) {
			}
		}

		PluginLog.warn("Could not modifie the dateFormat " + sDF.toPattern() + " to fitt the date " + fieldAsString + ".");
		return null;
	}

	/**
	 * Finds the Locale for which a SimpleDateFormat with the same pattern
	 * equals the given one.
	 * 
	 * @param sDF
	 * @return
	 * @throws Exception
	 *             if no Locale could be found
	 */
	static Locale findLocale(SimpleDateFormat sDF) throws Exception {
		Locale locale = null;
		boolean foundCorrectLocale = false;
		// SimpleDateFormat.equals compares the pattern and the date format symbols among other
		// settings. The first locale in the order of getAvailableLocales that yields an equal
		// format is returned.
		Locale[] languages = DateFormat.getAvailableLocales();
		int languagesCount = languages.length;
		String dateFormatString = sDF.toPattern();

		String errorMessage = "";
		for (int i = 0; i < languagesCount; i++) {
			SimpleDateFormat currentDF = new SimpleDateFormat(dateFormatString, languages[i]);
			if (currentDF.equals(sDF)) {
				locale = languages[i];
				foundCorrectLocale = true;
				break;
			}
		}
		// A format whose symbols no available locale produces ends in an exception.
		if (foundCorrectLocale)
			return locale;

		errorMessage = ColumnTransform.classId + "For the given Date Format \"" + sDF.toPattern() + "\" no Locale (for example: de or en) could be found.";
		PluginLog.error(errorMessage);
		throw new Exception(errorMessage);

	}

	/**
	 * This function reads a column of the CsvFileData into a CsvColumnDouble.
	 * The DoubleDecimalDelimiter in the OCsvConfig Object will be set to the
	 * given value.
	 * 
	 * @param csvFileData
	 * @param jColumnReferencedByOne
	 *            is the column in the jColumn of the csv file and the jColumn
	 *            which should be converted into a CsvColumnDouble
	 * @param decimalDelimiter
	 * @return
	 * @throws Exception
	 */
	public static CsvColumnDouble getDoubleColumn(CsvFileData csvFileData, Integer jColumnReferencedByOne, String decimalDelimiter) throws Exception {
		OCsvConfig ocsv = new OCsvConfig();
		ocsv.setDoubleDecimalDelimiter(decimalDelimiter);
		return ColumnTransform.getDoubleColumn(csvFileData, jColumnReferencedByOne, ocsv);
	}

	/**
	 * This function reads a column of the CsvFileData into a CsvColumnDouble.
	 * The DoubleDecimalDelimiter and the DoubleThousandsDelimiter in the
	 * OCsvConfig Object will be set to the given values.
	 * 
	 * @param csvFileData
	 * @param jColumnReferencedByOne
	 *            is the column in the jColumn of the csv file and the jColumn
	 *            which should be converted into a CsvColumnDouble
	 * @param decimalDelimiter
	 * @param thousandsDelimiter
	 * @return
	 * @throws Exception
	 */
	public static CsvColumnDouble getDoubleColumn(CsvFileData csvFileData, Integer jColumnReferencedByOne, String decimalDelimiter, String thousandsDelimiter)
			throws Exception {
		OCsvConfig ocsv = new OCsvConfig();
		ocsv.setDoubleDecimalDelimiter(decimalDelimiter);
		ocsv.setDoubleThousandsDelimiter(thousandsDelimiter);
		return getDoubleColumn(csvFileData, jColumnReferencedByOne, ocsv);

	}

	/**
	 * This function reads the column by the given columnNumer from the
	 * CsvFileData into a CsvColumnDouble. The data will be imported as double.
	 * The row of the column name, the number of header rows, the
	 * DoubleDecimalDelimiter and the DoubleThousandsDelimiter in the OCsvConfig
	 * Object will be set to the given values.
	 * 
	 * @param csvFileData
	 * @param jColumnReferencedByOne
	 *            is the column in the jColumn of the csv file and the jColumn
	 *            which should be converted into a CsvColumnDouble
	 * @param jRowColumnTitle
	 *            is the row which contains the name of the column
	 * @param numHeaderRows
	 * @param decimalDelimiter
	 * @param thousandsDelimiter
	 * @return
	 * @throws Exception
	 */
	public static CsvColumnDouble getDoubleColumn(CsvFileData csvFileData, Integer jColumnReferencedByOne, int jRowColumnTitle, int numHeaderRows,
			String decimalDelimiter, String thousandsDelimiter) throws Exception {
		OCsvConfig ocsv = new OCsvConfig();
		ocsv.setNumHeaderRows(numHeaderRows);
		ocsv.setRowColumnName(jRowColumnTitle);
		ocsv.setDoubleDecimalDelimiter(decimalDelimiter);
		ocsv.setDoubleThousandsDelimiter(thousandsDelimiter);
		return getDoubleColumn(csvFileData, jColumnReferencedByOne, ocsv);
	}

	/**
	 * This function reads the column by the columnNumer from the CsvFileData
	 * into a CsvColumnDouble, using the delimiters of the OCsvConfig.
	 * 
	 * @param csvFileData
	 * @param jColumnReferencedByOne
	 * @param ocsv
	 * @return
	 * @throws Exception
	 */
	public static CsvColumnDouble getDoubleColumn(CsvFileData csvFileData, Integer jColumnReferencedByOne, OCsvConfig ocsv) throws Exception {
		CsvColumnDouble ccd = new CsvColumnDouble();
		fillDoubleCsvColumn(ccd, csvFileData, jColumnReferencedByOne, ocsv);
		return ccd;
	}

	/**
	 * This function reads the column by the columnNumer from the CsvFileData
	 * into the given CsvColumnDouble. The row of the column name, the number of
	 * header rows and the delimiters are set into a new OCsvConfig.
	 * 
	 * @param csvColumn
	 * @param csvFileData
	 * @param jColumnReferencedByOne
	 * @param jRowColumnTitle
	 *            is the row which contains the name of the column
	 * @param numHeaderRows
	 * @param decimalDelimiter
	 * @param thousandsDelimiter
	 * @throws Exception
	 */
	public static void fillDoubleCsvColumn(CsvColumnDouble csvColumn, CsvFileData csvFileData, Integer jColumnReferencedByOne, int jRowColumnTitle,
			int numHeaderRows, String decimalDelimiter, String thousandsDelimiter) throws IndexOutOfBoundsException, Exception {
		OCsvConfig ocsv = new OCsvConfig();
		ocsv.setRowColumnName(jRowColumnTitle);
		ocsv.setNumHeaderRows(numHeaderRows);
		ocsv.setDoubleDecimalDelimiter(decimalDelimiter);
		ocsv.setDoubleThousandsDelimiter(thousandsDelimiter);

		ColumnTransform.fillDoubleCsvColumn(csvColumn, csvFileData, jColumnReferencedByOne, ocsv);
	}

	/**
	 * This function reads the column by the columnNumer from the CsvFileData
	 * into the given CsvColumnDouble. Spaces and thousands delimiters are
	 * removed and the decimal delimiter is replaced by the one of the
	 * computer before parsing.
	 * 
	 * @param csvColumn
	 * @param csvFileData
	 * @param jColumnReferencedByOne
	 * @param ocsv
	 * @throws Exception
	 */
	public static void fillDoubleCsvColumn(CsvColumnDouble csvColumn, CsvFileData csvFileData, Integer jColumnReferencedByOne, OCsvConfig ocsv)
			throws IndexOutOfBoundsException, Exception {
		int jRowColumnName = ocsv.getRowColumnName();
		String decimalDelimiter = ocsv.getDoubleDecimalDelimiter();
		String thousandsDelimiter = ocsv.getDoubleThousandsDelimiter();
		PluginLog.debug(ColumnTransform.classId + "Filling the data of the jColumn " + jColumnReferencedByOne + " from the CsvFileData into a CsvColumnDouble. "
				+ "The double3 deimal delimter in the csv file is \"" + decimalDelimiter + "\" and the thousand delimiter is \"" + thousandsDelimiter + "\".");

		String errorMessage = "";
		int numHeaderRows = ocsv.getNumHeaderRowsComplete();
		double number = 0.0;
		addColumnNameAndTitle(csvColumn, csvFileData, jColumnReferencedByOne, ocsv);

		int numCsvColumnRows = csvFileData.getNumRows() - numHeaderRows;
		String fieldAsString = "";
		char decimalDelimiterComputer = ',';

		// Probes whether Double.parseDouble accepts '.', and uses the accepted character as
		// decimal delimiter in the rewritten fields.
		try {
			Double.parseDouble("1.0");
			decimalDelimiterComputer = '.';
		} catch (Exception e) {
			decimalDelimiterComputer = ',';
		}

		PluginLog.debug(ColumnTransform.classId + "The Column in the CsvFileData Object has " + numCsvColumnRows + "rows, " + numHeaderRows
				+ " header rows and the row of the column title is " + jRowColumnName + ".");
		int jRowCsv = numHeaderRows;

		for (int i = 0; i < numCsvColumnRows; i++) {

			fieldAsString = csvFileData.getField(jColumnReferencedByOne, jRowCsv);
			jRowCsv++;

			// Spaces are removed first, e.g. "1 234,5" becomes "1234,5".
			if (fieldAsString.contains(" "))
				fieldAsString = fieldAsString.replaceAll(" ", "");

			// Thousands delimiters go before the decimal delimiter is replaced. With thousands "."
			// and decimal ",": "1.234,5" becomes "1234,5", then "1234.5", then 1234.5. In the
			// other order the new decimal point would be removed with the thousands delimiters.
			fieldAsString = fieldAsString.replace(thousandsDelimiter, "");
			fieldAsString = fieldAsString.replace(decimalDelimiter, "" + decimalDelimiterComputer);

			// An empty or otherwise unparsable field throws, and the message names the expected
			// delimiters.
			try {
				number = Double.parseDouble(fieldAsString);
			} catch (NumberFormatException e) {
				errorMessage = ColumnTransform.classId + "The value \"" + fieldAsString + "\" in the jColumn " + jColumnReferencedByOne + " and the jRow " + i
						+ " could not be parsed into a Double. The expected decimal delimiter is \"" + ocsv.getDoubleDecimalDelimiter()
						+ "\" and the expected thousand delimiter is \"" + ocsv.getDoubleThousandsDelimiter() + "\".";
				PluginLog.error(errorMessage);
				throw new NumberFormatException(errorMessage);
			}

			// Values are stored by data row index i, counted from 0 after the header rows.
			csvColumn.addField(number, i);
		}
		PluginLog.debug(ColumnTransform.classId + "Finish filling Column");

	}

	public static CsvColumnInteger getIntegerColumn(CsvFileData csvFileData, Integer jColumnReferencedByOne) throws Exception {
		return getIntegerColumn(csvFileData, jColumnReferencedByOne, new OCsvConfig());
	}

	public static CsvColumnInteger getIntegerColumn(CsvFileData csvFileData, Integer jColumnReferencedByOne, int jRowColumnName, int numHeaderRows)
			throws IndexOutOfBoundsException, Exception {
		OCsvConfig ocsv = new OCsvConfig();
		ocsv.setNumHeaderRows(numHeaderRows);
		ocsv.setRowColumnName(jRowColumnName);
		return getIntegerColumn(csvFileData, jColumnReferencedByOne, ocsv);
	}

	public static CsvColumnInteger getIntegerColumn(CsvFileData csvFileData, Integer jColumnReferencedByOne, OCsvConfig ocsv) throws IndexOutOfBoundsException,
			Exception {
		CsvColumnInteger cci = new CsvColumnInteger();
		fillIntegerCsvColumn(cci, csvFileData, jColumnReferencedByOne, ocsv);
		return cci;
	}

	public static void fillIntegerCsvColumn(CsvColumnInteger cci, CsvFileData csvFileData, Integer jColumnReferencedByOne, int jRowColumnName, int numHeaderRows)
			throws IndexOutOfBoundsException, Exception {
		OCsvConfig ocsv = new OCsvConfig();
		ocsv.setNumHeaderRows(numHeaderRows);
		ocsv.setRowColumnName(jRowColumnName);
		fillIntegerCsvColumn(cci, csvFileData, jColumnReferencedByOne, ocsv);
	}

	public static void fillIntegerCsvColumn(CsvColumnInteger cci, CsvFileData csvFileData, Integer jColumnReferencedByOne, OCsvConfig ocsv)
			throws IndexOutOfBoundsException, Exception {
		PluginLog.debug(ColumnTransform.classId + "Filling the data of the jColumn " + jColumnReferencedByOne + " from the CsvFileData into a CsvColumnInteger");
		int jRowColumnName = ocsv.getRowColumnName();
		String errorMessage = "";
		int numHeaderRows = ocsv.getNumHeaderRowsComplete();
		int number;
		addColumnNameAndTitle(cci, csvFileData, jColumnReferencedByOne, ocsv);

		int numCsvColumnRows = csvFileData.getNumRows() - numHeaderRows;
		String fieldAsString = "";

		PluginLog.debug(ColumnTransform.classId + "The Column in the CsvFileData Object has " + numCsvColumnRows + "rows, " + numHeaderRows
				+ " header rows and the row of the column title is " + jRowColumnName + ".");

		int jRowCsv = numHeaderRows;

		for (int i = 0; i < numCsvColumnRows; i++) {

			fieldAsString = csvFileData.getField(jColumnReferencedByOne, jRowCsv);
			jRowCsv++;

			// Spaces are removed, e.g. "1 234" becomes "1234".
			if (fieldAsString.contains(" "))
				fieldAsString = fieldAsString.replaceAll(" ", "");
			// A value holding both '.' and ',' is rejected. Either one alone is removed as
			// grouping, so "1.234" and "1,234" both give 1234.
			if (fieldAsString.contains(".") && fieldAsString.contains(",")) {
				errorMessage = ColumnTransform.classId + "The value " + fieldAsString + " in the oColumn " + (jColumnReferencedByOne + 1) + " and the oRow " + (i + 1)
						+ " contains a \".\" and \",\". It can't be a Integer.";
				PluginLog.error(errorMessage);
				throw new ColumnParseException(errorMessage);
			}
			if (fieldAsString.contains("."))
				fieldAsString = fieldAsString.replaceAll("\\.", "");
			else if (fieldAsString.contains(","))
				fieldAsString = fieldAsString.replaceAll(",", "");

			// An empty field, also one that held only spaces or grouping characters, is stored as
			// 0.
			if (fieldAsString.length() == 0)
				fieldAsString = "0";

			// Values outside the int range also raise NumberFormatException, which is rethrown
			// with the class prefix.
			try {
				number = Integer.parseInt(fieldAsString);
			} catch (NumberFormatException e) {
				errorMessage = ColumnTransform.classId + e.getMessage();
				PluginLog.error(errorMessage);
				throw new NumberFormatException(errorMessage);
			}

			cci.addField(number, i);
		}
		PluginLog.debug(ColumnTransform.classId + "Finish filling Column");

	}

	public static CsvColumnODate getODateColumn(CsvFileData csvFileData, Integer jColumn, OCsvConfig ocsv) throws Exception {
		CsvColumnODate ccod = new CsvColumnODate();
		fillODateCsvColumn(ccod, csvFileData, jColumn, ocsv);
		return ccod;
	}

	public static CsvColumnODate getODateColumn(CsvFileData csvFileData, Integer jColumn, OCsvConfig ocsv, int jRowColumnName, int numHeaderRows)
			throws IndexOutOfBoundsException, Exception {
		int oldOcsVJRowColumnName = ocsv.getRowColumnName();
		int oldOcsVNumHeaderRows = ocsv.getNumHeaderRows();
		ocsv.setRowColumnName(jRowColumnName);
		ocsv.setNumHeaderRows(numHeaderRows);
		CsvColumnODate ccod;
		// Restored in finally, as in getDateColumn.
		try {
			ccod = getODateColumn(csvFileData, jColumn, ocsv);
		} finally {
			ocsv.setRowColumnName(oldOcsVJRowColumnName);
			ocsv.setNumHeaderRows(oldOcsVNumHeaderRows);
		}
		return ccod;
	}

	public static void fillODateCsvColumn(CsvColumnODate ccod, CsvFileData csvFileData, Integer jColumn, OCsvConfig ocsv, int jRowColumnName, int numHeaderRows)
			throws IndexOutOfBoundsException, Exception {
		int oldOcsVJRowColumnName = ocsv.getRowColumnName();
		int oldOcsVNumHeaderRows = ocsv.getNumHeaderRows();
		ocsv.setRowColumnName(jRowColumnName);
		ocsv.setNumHeaderRows(numHeaderRows);
		// Restored in finally, as in getDateColumn.
		try {
			fillODateCsvColumn(ccod, csvFileData, jColumn, ocsv);
		} finally {
			ocsv.setRowColumnName(oldOcsVJRowColumnName);
			ocsv.setNumHeaderRows(oldOcsVNumHeaderRows);
		}
	}

	/**
	 * Reads the column as Dates and converts them into Endur Julian Dates. If
	 * ocsv.isImportEmptyStringAsEmptyODate() is set to true a null Date is
	 * added as 0, otherwise a null Date leads to a OException.
	 * 
	 * @param ccod
	 * @param csvFileData
	 * @param jColumn
	 * @param ocsv
	 * @throws Exception
	 */
	public static void fillODateCsvColumn(CsvColumnODate ccod, CsvFileData csvFileData, Integer jColumn, OCsvConfig ocsv)
			throws IndexOutOfBoundsException, Exception {
		PluginLog.debug(ColumnTransform.classId + "Filling the data of the jColumn " + jColumn + " from the CsvFileData into a CsvColumnODate");
		int jRowColumnName = ocsv.getRowColumnName();
		int numHeaderRows = ocsv.getNumHeaderRows();
		// Dates are parsed first under all rules of fillDateCsvColumn. An empty field therefore
		// only arrives here as null if isImportEmptyStringAsNullDate is set.
		CsvColumnDate ccd = getDateColumn(csvFileData, jColumn, ocsv);
		int size = ccd.getNumberOfRows();

		addColumnNameAndTitle(ccod, csvFileData, jColumn, ocsv);

		PluginLog.debug(ColumnTransform.classId + "The Column in the CsvFileData Object has " + size + "rows, " + numHeaderRows
				+ " header rows and the row of the column title is " + jRowColumnName + ".");

		// With isImportEmptyStringAsEmptyODate a null Date becomes 0; otherwise it raises an
		// OException.
		if (ocsv.isImportEmptyStringAsEmptyODate()) {
			for (int i = 0; i < size; i++) {
				Date dCurrentDate = ccd.getField(i);
				int jDate;
				if (dCurrentDate == null)
					jDate = 0;
				else
					jDate = getODate(dCurrentDate);
				ccod.addField(jDate, i);
			}
		} else {
			for (int i = 0; i < size; i++) {
				Date dCurrentDate = ccd.getField(i);
				if (dCurrentDate == null) {
					String errorMessage = ColumnTransform.classId + "The actual Date(jRow: " + i + ") "
							+ "to convert into o ODate is null. "
							+ "If you would like to import empty Strings or null Dates as ODate(0) please set oCsvConfig.setImportEmptyStringAsEmptyODate(true).";
					PluginLog.error(errorMessage);
					throw new OException(errorMessage);
				}
				ccod.addField(getODate(dCurrentDate), i);
			}
		}
		PluginLog.debug(ColumnTransform.classId + "Finish filling Column");
	}

	/**
	 * Reads the column as Dates and converts them into ODateTimes.
	 * 
	 * @param oCsvFileData
	 * @param jColumnFullDate
	 *            represent the column in the jColumn
	 * @param ocsv
	 * @return
	 * @throws Exception
	 */
	public static CsvColumnODateTime getODateTimeColumn(CsvFileData oCsvFileData, Integer jColumnFullDate, OCsvConfig ocsv) throws Exception {
		CsvColumnODateTime ccodt = new CsvColumnODateTime();
		fillODateTimeCsvColumn(ccodt, oCsvFileData, jColumnFullDate, ocsv);
		return ccodt;
	}

	public static CsvColumnODateTime getODateTimeColumn(CsvFileData oCsvFileData, Integer jColumnFullDate, OCsvConfig ocsv, int jRowColumnName, int numHeaderRows)
			throws IndexOutOfBoundsException, Exception {
		int oldOcsVNumHeaderRows = ocsv.getNumHeaderRows();
		int oldOcsVJRowColumnName = ocsv.getRowColumnName();
		ocsv.setRowColumnName(jRowColumnName);
		ocsv.setNumHeaderRows(numHeaderRows);
		CsvColumnODateTime ccodt;
		// Restored in finally, as in getDateColumn.
		try {
			ccodt = getODateTimeColumn(oCsvFileData, jColumnFullDate, ocsv);
		} finally {
			ocsv.setRowColumnName(oldOcsVJRowColumnName);
			ocsv.setNumHeaderRows(oldOcsVNumHeaderRows);
		}
		return ccodt;
	}

	public static void fillODateTimeCsvColumn(CsvColumnODateTime ccodt, CsvFileData oCsvFileData, Integer jColumnFullDate, OCsvConfig ocsv, int jRowColumnName, int numHeaderRows)
			throws IndexOutOfBoundsException, Exception {
		int oldOcsVNumHeaderRows = ocsv.getNumHeaderRows();
		int oldOcsVJRowColumnName = ocsv.getRowColumnName();
		ocsv.setRowColumnName(jRowColumnName);
		ocsv.setNumHeaderRows(numHeaderRows);
		// Restored in finally, as in getDateColumn.
		try {
			fillODateTimeCsvColumn(ccodt, oCsvFileData, jColumnFullDate, ocsv);
		} finally {
			ocsv.setRowColumnName(oldOcsVJRowColumnName);
			ocsv.setNumHeaderRows(oldOcsVNumHeaderRows);
		}
	}

	/**
	 * Reads the column as Dates and converts them into ODateTimes in the given
	 * CsvColumnODateTime.
	 * 
	 * @param ccodt
	 * @param csvFileData
	 * @param jColumnFullDate
	 *            represent the column in the jColumn
	 * @param ocsv
	 * @throws Exception
	 */
	public static void fillODateTimeCsvColumn(CsvColumnODateTime ccodt, CsvFileData csvFileData, Integer jColumnFullDate, OCsvConfig ocsv)
			throws IndexOutOfBoundsException, Exception {
		PluginLog.debug(ColumnTransform.classId + "Filling the data of the jColumn " + jColumnFullDate + " from the CsvFileData into a CsvColumnODateTime");
		CsvColumnDate ccd = null;
		// Parsed under the date rules first. Null Dates are then handled by
		// convertDateColumnIntoODateColumn according to isImportEmptyStringAsEmptyODate.
		ccd = getDateColumn(csvFileData, jColumnFullDate, ocsv);

		addColumnNameAndTitle(ccodt, csvFileData, jColumnFullDate, ocsv);

		convertDateColumnIntoODateColumn(ccd, ccodt, ocsv);

		PluginLog.debug(ColumnTransform.classId + "Finish filling Column");
	}

	/**
	 * This Method tries to convert all Dates of the CsvColumnDate into
	 * ODateTimes. If the convertion failed it will throw a OException.
	 * 
	 * @param ccd
	 * @param ccodt
	 * @throws OException
	 *             if a Date was not convertable into a ODateTime
	 */
	public static void convertDateColumnIntoODateColumn(CsvColumnDate ccd, CsvColumnODateTime ccodt) throws OException {
		Date dCurrentDate;
		ODateTime tradingDateTime;
		int size = ccd.getNumberOfRows();
		for (int i = 0; i < size; i++) {
			dCurrentDate = ccd.getField(i);
			if (dCurrentDate == null) {
				String errorMessage = ColumnTransform.classId + "The actual Date(jRow: " + i + ") "
						+ "to convert into o ODateTime is null. "
						+ "If you would like to import empty Strings or null Dates as ODateTimes please set oCsvConfig.setImportEmptyStringAsEmptyODate(true).";
				PluginLog.error(errorMessage);
				throw new OException(errorMessage);
			}

			tradingDateTime = getODateTime(dCurrentDate);
			ccodt.addField(tradingDateTime, i);

		}
	}

	/**
	 * This Method tries to convert all Date in the CsvColumnDate ccd into a
	 * ODateTime in the CsvColumnODateTime. If
	 * ocsv.isImportEmptyStringAsEmptyODate() is set to false, null Dates lead
	 * to a OException. Otherwise a null Date will be added as null.
	 * 
	 * @param ccd
	 * @param ccodt
	 * @param ocsv
	 * @throws OException
	 *             if a Date was not convertable into a ODateTime
	 */
	public static void convertDateColumnIntoODateColumn(CsvColumnDate ccd, CsvColumnODateTime ccodt, OCsvConfig ocsv) throws OException {
		if (!ocsv.isImportEmptyStringAsEmptyODate()) {
			convertDateColumnIntoODateColumn(ccd, ccodt);
		}
		Date dCurrentDate;
		ODateTime tradingDateTime;
		int size = ccd.getNumberOfRows();
		for (int i = 0; i < size; i++) {
			dCurrentDate = ccd.getField(i);
			// Null Dates, from empty fields imported as null, are stored as null.
			if (dCurrentDate == null) {
				ccodt.addField(null, i);
				continue;
			}

			tradingDateTime = getODateTime(dCurrentDate);
			ccodt.addField(tradingDateTime, i);

		}
	}

	public static void convertDateColumnIntoODateColumn(CsvColumnDate ccd, CsvColumnODate ccod) throws OException {
		int size = ccd.getNumberOfRows();
		for (int i = 0; i < size; i++)
			ccod.addField(getODate(ccd.getField(i)), i);
	}

	/**
	 * Creates a ODateTime - Object with the date and the seconds of the day of
	 * the given Date.
	 * 
	 * @param d
	 * @return
	 * @throws OException
	 */
	static ODateTime getODateTime(Date d) throws OException {
		ODateTime dateTime = ODateTime.dtNew();
		Calendar cal = Calendar.getInstance();
		int jDate = getODate(d);
		int secondsMin = 60;
		int secondsHour = secondsMin * 60;
		cal.setTime(d);

		// Seconds since midnight in the default time zone; milliseconds are dropped. Example:
		// 13:45:30 gives 13*3600 + 45*60 + 30 = 49530.
		int secondDay = cal.get(Calendar.HOUR_OF_DAY) * secondsHour + cal.get(Calendar.MINUTE) * secondsMin + cal.get(Calendar.SECOND);
		dateTime.setDate(jDate);
		dateTime.setTime(secondDay);
		return dateTime;
	}

	/**
	 * Converts the Date into a Endur Julian Date.
	 * 
	 * @param d
	 * @return
	 * @throws OException
	 *             if the Date could not be converted
	 */
	static int getODate(Date d) throws OException {
		// The Date is formatted in the default time zone, e.g. "20200201", and converted by
		// OCalendar. A result of -1 is treated as failure.
		String yyyyMMdd = new SimpleDateFormat("yyyyMMdd").format(d);
		int jAsDate = OCalendar.convertYYYYMMDDToJd(yyyyMMdd);
		if (jAsDate == -1) {
			String errorMessage = ColumnTransform.classId + "The Date " + d.toString() + " (parsed as " + yyyyMMdd
					+ ") could not be transformed into a Endur Julian Date.";
			PluginLog.error(errorMessage);
			throw new OException(errorMessage);
		}
		return jAsDate;
	}

	public static CsvColumnString getStringColumn(CsvFileData csvFileData, Integer jColumnReferencedByOne) throws IndexOutOfBoundsException, Exception {
		return getStringColumn(csvFileData, jColumnReferencedByOne, new OCsvConfig());
	}

	public static CsvColumnString getStringColumn(CsvFileData csvFileData, Integer jColumnReferencedByOne, int jRowColumnName, int numHeaderRows)
			throws IndexOutOfBoundsException, Exception {
		OCsvConfig ocsv = new OCsvConfig();
		ocsv.setNumHeaderRows(numHeaderRows);
		ocsv.setRowColumnName(jRowColumnName);
		return getStringColumn(csvFileData, jColumnReferencedByOne, ocsv);
	}

	public static CsvColumnString getStringColumn(CsvFileData csvFileData, Integer jColumnReferencedByOne, OCsvConfig ocsv) throws IndexOutOfBoundsException,
			Exception {
		CsvColumnString ccs = new CsvColumnString();
		fillStringColumn(ccs, csvFileData, jColumnReferencedByOne, ocsv);
		return ccs;
	}

	public static void fillStringColumn(CsvColumnString ccs, CsvFileData csvFileData, Integer jColumnReferencedByOne, int jRowColumnName, int numHeaderRows)
			throws IndexOutOfBoundsException, Exception {
		OCsvConfig ocsv = new OCsvConfig();
		ocsv.setRowColumnName(jRowColumnName);
		ocsv.setNumHeaderRows(numHeaderRows);
		fillStringColumn(ccs, csvFileData, jColumnReferencedByOne, ocsv);
	}

	public static void fillStringColumn(CsvColumnString ccs, CsvFileData csvFileData, Integer jColumnReferencedByOne, OCsvConfig ocsv)
			throws IndexOutOfBoundsException, Exception {
		PluginLog.debug(ColumnTransform.classId + "Filling the data of the jColumn " + jColumnReferencedByOne + " from the CsvFileData into a CsvColumnString");
		int jRowColumnName = ocsv.getRowColumnName();
		int numHeaderRows = ocsv.getNumHeaderRowsComplete();
		addColumnNameAndTitle(ccs, csvFileData, jColumnReferencedByOne, ocsv);

		int numCsvColumnRows = csvFileData.getNumRows() - numHeaderRows;
		int jRowCsv = numHeaderRows;
		PluginLog.debug(ColumnTransform.classId + "The Column in the CsvFileData Object has " + numCsvColumnRows + "rows, " + numHeaderRows
				+ " header rows and the row of the column title is " + jRowColumnName + ".");
		for (int i = 0; i < numCsvColumnRows; i++) {
			// Fields are copied unchanged, without trimming or conversion.
			ccs.addField(csvFileData.getField(jColumnReferencedByOne, jRowCsv), i);
			jRowCsv++;
		}
		PluginLog.debug(ColumnTransform.classId + "Finish filling Column");
	}
}
