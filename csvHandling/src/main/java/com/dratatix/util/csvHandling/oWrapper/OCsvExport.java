package com.dratatix.util.csvHandling.oWrapper;

import com.olf.openjvs.OCalendar;
import com.olf.openjvs.ODateTime;
import com.olf.openjvs.OException;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import com.dratatix.util.csvHandling.ArrayListData;
import com.dratatix.util.csvHandling.CsvFileData;
import com.dratatix.util.csvHandling.csvExport.CsvExport;
import com.dratatix.util.logging.PluginLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * The OCsvExport is a class wrapper class for the jvs easier usage of the whole
 * csv handling. This is the Export class.
 * @see OCsvExport#excecute(Table, OCsvConfig)
 */
public class OCsvExport {
	private static final String className = OCsvExport.class.getSimpleName();
	private static final String classId = "CSVH-" + className + ": ";	

	/**
	 * Exports a Olf Table config into a CsvFile
	 * @param table OLF table object
	 * @param csvConfig configuration of the csvHandling
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws Exception
	 * @see CsvExport#excecute
	 */
	static public void excecute(
			Table table,
			OCsvConfig csvConfig)
	throws FileNotFoundException, IOException, Exception {
		PluginLog.debug(classId + "Csv Export of a Table started.");
		ArrayListData csvFileData = new ArrayListData();
		
		// The whole CSV is built in memory first, so nothing is written when any column fails.
		fillCsvFileData(table, csvFileData, csvConfig);
		
		CsvExport.excecute(csvFileData, csvConfig);
		PluginLog.debug(classId + "Csv Export of a Table finished.");
	}
	
	/**
	 * fills a given CsvFileData object with the data of the Olf Table
	 * @param table given Olf Table
	 * @param csvFileData object, which stores the data in a interface independend way
	 * @param csvConfig configuration of the csvHandling
	 * @throws OException 
	 */
	static public void fillCsvFileData(
			Table table, 
			CsvFileData csvFileData,
			OCsvConfig csvConfig) throws OException {
		PluginLog.debug("Filling Data from Olf Table into a CsvFileData Object started.");
		int numTabCol = table.getNumCols();
		int tabCol = 0;
		
		// put the column names and titles into the csvFileData Object first
		putColumnNameAndTitleInCsvDataObject(table, csvFileData, csvConfig);
		
		// Data rows start after the header block, so name and title rows never share a row with
		// data.
		int firstDataRowIndex = csvConfig.getFirstDataRow();
		
		// Table columns are 1-based and CSV columns 0-based (tabCol - 1), keeping table order.
		// Each column writes all of its rows before the next column starts.
		for (tabCol = 1 ; tabCol <= numTabCol; tabCol++) {

			int columnType = table.getColType(tabCol);
			if (columnType == COL_TYPE_ENUM.COL_DATE_TIME.toInt())
				putODateTimeColumnIntoCsvFileData(table, csvFileData, tabCol, firstDataRowIndex, csvConfig);
			else if (columnType == COL_TYPE_ENUM.COL_DATE.toInt())
				putODateColumnIntoCsvFileData(table, csvFileData, tabCol, firstDataRowIndex, csvConfig);
			else if (columnType == COL_TYPE_ENUM.COL_DOUBLE.toInt())
				try {
					putDoubleColumnIntoCsvFileData(table, csvFileData, tabCol, firstDataRowIndex, csvConfig);
				} catch (Exception e) {
					// The formatter setup throws plain Exception. It is rethrown as OException
					// carrying only the message, because this method declares OException.
					throw new OException(e.getMessage());
				}
			else if (columnType == COL_TYPE_ENUM.COL_INT.toInt())
				putIntegerColumnIntoCsvFileData(table, csvFileData, tabCol, firstDataRowIndex);
			else if (columnType == COL_TYPE_ENUM.COL_STRING.toInt())
				putStringColumnIntoCsvFileData(table, csvFileData, tabCol, firstDataRowIndex, csvConfig);
			else if (columnType == COL_TYPE_ENUM.COL_TABLE.toInt()) {
				String errorMessage = classId + "Can't export a column with the type Table.";
				PluginLog.error(errorMessage);
				throw new OException(errorMessage);
			} else {
				String errorMessage = classId + "The type of the column " + tabCol +" could not be recionized. The found type is " + columnType + ".";
				PluginLog.error(errorMessage);
				throw new OException(errorMessage);
			}
		}

		PluginLog.debug(classId + "Filling Data from Olf Table into a CsvFileData Object finished.");
	}

	
	/**
	 * Helper for the fillCsvFileData put the column name and the title from the Olf Table into the csvFileData object. 
	 * @param table
	 * @param csvFileData
	 * @param csvConfig
	 * @throws OException 
	 */
	private static void putColumnNameAndTitleInCsvDataObject(
			Table table,
			CsvFileData csvFileData,
			OCsvConfig csvConfig) throws OException {
		int numTabCol = table.getNumCols();
		int tabCol = 0;
		
		String errorMessage = "";
		
		// -1 disables a row; both rows set must not be the same
		if (csvConfig.getRowColumnName() > -1 && csvConfig.getRowColumnTitle() > -1) {
			// Equal enabled rows would target the same CSV row, so they are rejected. -1 on either
			// side skips the check.
			if (csvConfig.getRowColumnName() == csvConfig.getRowColumnTitle()) {
				errorMessage = classId + "The wanted row for the column title and the column name are the same (" + csvConfig.getRowColumnTitle() + "). This is not allowed. Please change one of them.";
				PluginLog.error(errorMessage);
				throw new OException(errorMessage);
			}
		}
		
		// put the column name in the csvFileData
		if (csvConfig.getRowColumnName() > -1) {
			PluginLog.debug(classId + "Writing column names of the Olf Table to the " + csvConfig.getRowColumnName() + " row of the CsvFileData Object."); 
			for (tabCol = 1 ; tabCol <= numTabCol ; tabCol++) {
				
				csvFileData.addField(
						table.getColName(tabCol),
						tabCol - 1, 
						csvConfig.getRowColumnName());
			}
		}
		
		// put the column title in the csvFileData
		if (csvConfig.getRowColumnTitle() > -1) {
			PluginLog.debug(classId + "Writing column titles of the Olf Table to the " + csvConfig.getRowColumnTitle() + " row of the CsvFileData Object."); 
			for (tabCol = 1 ; tabCol <= numTabCol ; tabCol++) {
				
				csvFileData.addField(
						table.getColTitle(tabCol),
						tabCol - 1, 
						csvConfig.getRowColumnTitle());
			}
		}
	}
	
	/**
	 * Puts the an OLF Table column into the CSV file data format which can be exported.
	 * @param table
	 * @param csvFileData
	 * @param tabCol
	 * @param firstDataRowIndex
	 * @param csvConfig 
	 * @throws OException 
	 */
	static void putODateColumnIntoCsvFileData(Table table,
			CsvFileData csvFileData, int tabCol, int firstDataRowIndex, OCsvConfig csvConfig) throws OException {
		PluginLog.debug(classId + "Putting ODate column(" + tabCol + ") from a Olf Table into the CsvFileData Object.");
		
		// check if a special format has been set
		LinkedList specialDateFormat = csvConfig.getDateFormats(tabCol);
		// With no format for this column and none in general, it falls back to the fixed
		// MM/dd/yyyy text.
		if (specialDateFormat.size() == 0) {
			putODateColumnIntoCsvFileData(table, csvFileData, tabCol, firstDataRowIndex);
			return;
		}
		
		// get the number of rows of the original column
		int numRows = table.getNumRows();
		
		// the column of the csv has the index 0
		int csvColumn = tabCol - 1;
		
		String jDateString = null;
		SimpleDateFormat tmpDateFormat;		
		
		// we use only the first entry of the given date formats
		tmpDateFormat = (SimpleDateFormat) specialDateFormat.get(0);
		PluginLog.debug(classId + "Using the dateFormat " + tmpDateFormat.toPattern() + " for Exporting the ODate Column");
		
		// just a default format which everybody should understand
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.UK);
		
		Date tmpDate = null;
		// go trough the column rows
		for (int n = 1; n <= numRows; n++) {
			// convert the OLF time
			jDateString = formatODateToString(table.getInt(tabCol, n));
			
			// check if the result is empty. then we don't need to convert the date
			if (jDateString.length() != 0) {
				// convert to a java date
				try {
					tmpDate = dateFormat.parse(jDateString);
				} catch (ParseException e) {
					// should never happen
					String errorMessage = classId + e.getMessage();
					PluginLog.error(errorMessage);
					throw new OException(errorMessage);
				}
				// and convert it back with the wanted format
				jDateString = tmpDateFormat.format(tmpDate);
			} 
			
			// Only this path adds string delimiters around dates; the plain date path and both
			// date-time paths write unquoted text.
			csvFileData.addField(csvConfig.getStringDelimiter() + jDateString + csvConfig.getStringDelimiter(),
					csvColumn, 
					firstDataRowIndex);

			firstDataRowIndex++;
		}
		
		PluginLog.debug(classId + "Finished putting column from Olf Table into the CsvFileData Object.");
	}
	
	/**
	 * Puts the an OLF Table column into the CSV file data format which can be exported.
	 * @param table
	 * @param csvFileData
	 * @param tabCol
	 * @param firstDataRowIndex
	 * @throws OException 
	 */
	static void putODateColumnIntoCsvFileData(Table table,
			CsvFileData csvFileData, int tabCol, int firstDataRowIndex) throws OException {
		PluginLog.debug(classId + "Using the Standard date Format \"MM//dd//yyyy\" to export the ODate Column.");
		
		// get the number of rows of the original column
		int numRows = table.getNumRows();
		
		// the column of the csv has the index 0
		int csvColumn = tabCol - 1;
		
		// go trough the column rows
		for (int n = 1 ; n <= numRows ; n++ ) {
			// No string delimiters are added here, unlike the configured-format path.
			csvFileData.addField(formatODateToString(table.getInt(tabCol, n)),
					csvColumn, 
					firstDataRowIndex);

			firstDataRowIndex++;
		}
	}

	/**
	 * Puts the an OLF Table column into the CSV file data format which can be exported.
	 * @param table
	 * @param csvFileData
	 * @param tabCol
	 * @param firstDataRowIndex
	 * @param csvConfig 
	 * @throws OException 
	 */
	static void putODateTimeColumnIntoCsvFileData(Table table,
			CsvFileData csvFileData, int tabCol, int firstDataRowIndex, OCsvConfig csvConfig) throws OException {
		PluginLog.debug(classId + "Putting ODateTime column(" + tabCol + ") from a Olf Table into the CsvFileData Object.");
		
		// check if a special format has been set
		LinkedList specialDateFormat = csvConfig.getDateFormats(tabCol);
		if (specialDateFormat.size() == 0) {
			putODateTimeColumnIntoCsvFileData(table, csvFileData, tabCol, firstDataRowIndex);
			return;
		}
		
		// get the number of rows of the original column
		int numRows = table.getNumRows();
		
		// the column of the csv has the index 0
		int csvColumn = tabCol - 1;
		
		String jDateTimeString;
		SimpleDateFormat tmpDateFormat;		
		
		// we use only the first entry of the given date formats
		tmpDateFormat = (SimpleDateFormat) specialDateFormat.get(0);
		PluginLog.debug(classId + "Using the dateFormat " + tmpDateFormat.toPattern() + " for Exporting the ODate Column");
		
		// just a default format which everybody should understand
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.UK);
		
		Date tmpDate = null;
		// go trough the column rows
		for (int n = 1; n <= numRows; n++) {
			// convert the OLF time
			jDateTimeString = formatODateToString(table.getDateTime(tabCol, n));
			
			// check if the result is empty. then we don't need to convert the date
			if (jDateTimeString.length() != 0) {
				// convert to a java date
				try {
					tmpDate = dateFormat.parse(jDateTimeString);
				} catch (ParseException e) {
					// should never happen
					String errorMessage = classId + e.getMessage();
					PluginLog.error(errorMessage);
					throw new OException(errorMessage);
				}
				// and convert it back with the wanted format
				jDateTimeString = tmpDateFormat.format(tmpDate);
			}
			
			csvFileData.addField(jDateTimeString,
					csvColumn, 
					firstDataRowIndex);

			firstDataRowIndex++;
		}
		
		PluginLog.debug(classId + "Finished putting column from Olf Table into the CsvFileData Object.");
	}
	
	/**
	 * Puts the an OLF Table column into the CSV file data format which can be exported.
	 * @param table
	 * @param csvFileData
	 * @param tabCol
	 * @param firstDataRowIndex
	 * @throws OException
	 */
	static void putODateTimeColumnIntoCsvFileData(Table table,
			CsvFileData csvFileData, int tabCol, int firstDataRowIndex) throws OException {
		PluginLog.debug(classId + "Using the Standard date Format \"MM//dd//yyyy hh:mm:ss aa\" to export the ODate Column.");
		
		// get the number of rows of the original column
		int numRows = table.getNumRows();
		
		//  the column of the csv has the index 0
		int csvColumn = tabCol - 1;
			
		// go trough the column rows
		for (int n = 1 ; n <= numRows ; n++ ) {
			csvFileData.addField(formatODateToString(table.getDateTime(tabCol, n)),
					csvColumn, 
					firstDataRowIndex);

			firstDataRowIndex++;
		} 
	}

	
	/**
	 * Formats an ODateTime as a date time string.
	 * @param dateTime
	 * @return formated date (MM/dd/yyyy hh:mm:ss aa)
	 * @throws OException 
	 */
	static String formatODateToString(ODateTime dateTime) throws OException {
		// return empty string if there is no date
		if (OCalendar.getDay(dateTime.getDate()) == 0)
			return "";			
		
		String jDate = "";
		// The time is treated as seconds since midnight. Example: 49530 gives 13 h, 45 min, 30 s,
		// written as 01:45:30 PM.
		Integer dateTimeInt = dateTime.getTime();
		
		Integer minuteLength = 60;
		Integer hourLength = minuteLength.intValue() * 60;
		Integer tmpTime = dateTimeInt;
		String ampm = null;
		
		// formated date without the time
		jDate = formatODateToString(dateTime.getDate());
		
		Integer hour = tmpTime.intValue() / hourLength.intValue();
		tmpTime = tmpTime.intValue() - (hour.intValue() * hourLength.intValue());
		Integer min = tmpTime.intValue() / minuteLength.intValue();
		tmpTime = tmpTime.intValue() - (min.intValue() * minuteLength.intValue());
		Integer sec = tmpTime;
				
		// Hour 0 becomes 12 AM and hour 12 stays 12 PM, matching the hh and aa fields used when
		// parsing this text back.
		if (hour.intValue() < 12) {
			ampm = "AM";
			// the hour after midnight is 12 AM
			if (hour.intValue() == 0)
				hour = 12; 
				
		} else {
			ampm = "PM";
			// convert the hours after noon to the 12h clock
			if (hour.intValue() > 12)
				hour = hour - 12; 
		}
		
		// add a possible "0"
		String hourString = convertIntToStringWithLengthOfTwo(hour);
		String minString = convertIntToStringWithLengthOfTwo(min);
		String secString = convertIntToStringWithLengthOfTwo(sec);
		
		jDate = jDate + " " + hourString + ":" + minString + ":" + secString + " " + ampm;
		
		return jDate;
	}

	/**
	 * Converts an OLF date int to a formatted date string.
	 * @param oDate
	 * @return formated date (MM/dd/yyyy).
	 * @throws OException 
	 */
	static String formatODateToString(int oDate) throws OException {
		String dateString = "";
		Integer month, day, year;

		
		month = OCalendar.getMonth(oDate);
		day   = OCalendar.getDay(oDate);
		year  = OCalendar.getYear(oDate);
		
		// If day is 0 then date is 0, so return an empty string
		if (day.intValue() == 0)
			return "";

		// Pads only single digits, e.g. month 7 gives "07" while year 2024 stays "2024", so a date
		// reads 07/04/2024.
		String yearInStringFormat = convertIntToStringWithLengthOfTwo(year);
		String monthInStringFormat = convertIntToStringWithLengthOfTwo(month);
		String dayInStringFormat = convertIntToStringWithLengthOfTwo(day);
		
		dateString = monthInStringFormat + "/" + dayInStringFormat + "/" + yearInStringFormat;
		return dateString;
	}
	
	/**
	 * takes an int and return its string representation, sized to two digits.
	 * @param intToConvert
	 * @return zero-padded string representing the original int
	 */
	private static String convertIntToStringWithLengthOfTwo(Integer intToConvert) {
		String intInStringFormat = intToConvert.toString();
		// Only length 1 is padded. Longer values, and negative single digits such as "-5", come
		// back unchanged.
		if ( intInStringFormat.length() == 1)
			intInStringFormat = "0" + intInStringFormat;
		return intInStringFormat;
	}
	
	/**
	 * Puts the an OLF Table column into the CSV file data format which can be exported.
	 * @param table
	 * @param csvFileData
	 * @param tabCol
	 * @param firstDataRowIndex
	 * @param csvConfig 
	 * @throws OException 
	 */
	static void putDoubleColumnIntoCsvFileData(Table table,
			CsvFileData csvFileData, int tabCol, int firstDataRowIndex, OCsvConfig csvConfig) throws OException, Exception {
		PluginLog.debug(classId + "Putting Double column(" + tabCol + ") from a Olf Table into the CsvFileData Object.");
		
		// get the number of rows of the original column
		int numRows = table.getNumRows();
		
		// the column of the csv has the index 0
		int csvColumn = tabCol - 1;
		
		// return value
		String cellValue = null;
		
		Double cellValueOt = 0D;
		
		// store whenever the value is higher than this value the exponential representation will be chosen.
		// is set null, then the exponential representation is disabled.
		// is set 0, then the exponential representation is used everytime
		Long minExpontial = csvConfig.getDoubleMinExpontentialWriting();
		
		// Both formatters are built once, before the loop. Their validation fails before any data
		// row is written, though header rows are already in place.
		DecimalFormat dFormat = csvConfig.getDoubleDecimalFormat();
		DecimalFormat dFormatExp = csvConfig.getDoubleDecimalFormatExponential();
		
		// go trough the column rows
		for (int n = 1; n <= numRows; n++) {
			// get the double value from Olf.
			cellValueOt = table.getDouble(tabCol, n);
			
			// if the exponential is disabled or not crossed 
			if (minExpontial == null || !(cellValueOt >= minExpontial))
				cellValue = dFormat.format(cellValueOt);
			// exponential representation
			else
				cellValue = dFormatExp.format(cellValueOt);
			csvFileData.addField(cellValue,
					csvColumn, 
					firstDataRowIndex);

			firstDataRowIndex++;
		}
		PluginLog.debug(classId + "Finished putting column from Olf Table into the CsvFileData Object.");
	}
	
	/**
	 * Puts the an OLF Table column into the CSV file data format which can be exported.
	 * @param table
	 * @param csvFileData
	 * @param tabCol
	 * @param firstDataRowIndex
	 * @throws OException 
	 */
	static void putIntegerColumnIntoCsvFileData(Table table,
			CsvFileData csvFileData, int tabCol, int firstDataRowIndex) throws OException {
		PluginLog.debug(classId + "Putting Integer column(" + tabCol + ") from a Olf Table into the CsvFileData Object.");
		
		// get the number of rows of the original column
		int numRows = table.getNumRows();
		
		// the column of the csv has the index 0
		int csvColumn = tabCol - 1;
		
		// go trough the column rows
		for (int n = 1 ; n <= numRows ; n++ ) {
			// Written as plain decimal text, with no grouping or locale symbols.
			csvFileData.addField(Integer.valueOf(table.getInt(tabCol, n)).toString(),
					csvColumn, 
					firstDataRowIndex);

			firstDataRowIndex++;
		}
		PluginLog.debug(classId + "Finished putting column from Olf Table into the CsvFileData Object.");
		}

	/**
	 * Puts the an OLF Table column into the CSV file data format which can be exported.
	 * @param table
	 * @param csvFileData
	 * @param tabCol
	 * @param firstDataRowIndex
	 * @param csvConfig 
	 * @throws OException 
	 */
	static void putStringColumnIntoCsvFileData(Table table,
			CsvFileData csvFileData, int tabCol, int firstDataRowIndex, OCsvConfig csvConfig) throws OException {
		PluginLog.debug(classId + "Putting String column(" + tabCol + ") from a Olf Table into the CsvFileData Object.");
		
		// get the number of rows of the original column
		int numRows = table.getNumRows();
		
		// the column of the csv has the index 0
		int csvColumn = tabCol - 1;
		
		// the string which will be put in the csv file data object
		String column;
		
		// go trough the column rows
		for (int n = 1 ; n <= numRows ; n++ ) {
			column = table.getString(tabCol, n);
			// A null string is written as empty text, so addField always receives a value.
			if (column == null)
				column = "";
			
			csvFileData.addField(column,
					csvColumn, 
					firstDataRowIndex);

			firstDataRowIndex++;
		}
		PluginLog.debug(classId + "Finished putting column from Olf Table into the CsvFileData Object.");
	}
	
}
