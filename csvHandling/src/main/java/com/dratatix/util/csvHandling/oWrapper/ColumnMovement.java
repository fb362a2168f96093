/*
 * Copies the values of typed CSV columns into one column of an OpenJVS Table. Each put method
 * takes the CSV column's row count, calls testColumn to check the target column type and size the
 * table, then writes CSV field i into table row i+1. An empty table is grown to the first column's
 * row count. Every later column written into the same table must therefore have that exact number
 * of rows, or a ColumnException is thrown before any value is written. getColType only turns a
 * type code into a readable name for error messages.
 */
package com.dratatix.util.csvHandling.oWrapper;

import com.olf.openjvs.Table;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import com.dratatix.util.csvHandling.exception.ColumnException;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnBoolean;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnDouble;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnInteger;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnODate;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnODateTime;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnString;
import com.dratatix.util.logging.PluginLog;

public class ColumnMovement {
	
	private static final String className = ColumnMovement.class.getSimpleName();
	/**
	 * Prefix for every log and error message here; with the simple class name it reads
	 * "CSVH-ColumnMovement: ".
	 */
	private static final String classId = "CSVH-" + className +": ";
	

	
	/**
	 * Booleans have no column type of their own here: the target must be COL_INT, and true is
	 * written as 1 and false as 0.
	 */
	public static void putBooleanColumnIntoTable (Table table, CsvColumnBoolean column, int indexColumnTable) throws Exception {
		PluginLog.debug(classId + "Putting CsvColumnBoolean into Olf Table in column " + indexColumnTable);
		int rowCount = column.getNumberOfRows();
		testColumn(table, indexColumnTable, COL_TYPE_ENUM.COL_INT.toInt(), rowCount);
		
		for (int i = 0; i < rowCount; i++) {
			// For example, a CSV column holding true, false gives table rows 1 and 2 the values 1
			// and 0.
			if (column.getField(i))
				table.setInt(indexColumnTable, i+1, 1);
			else
				table.setInt(indexColumnTable, i+1, 0);
		}
		PluginLog.debug(classId + "Finish putting CsvColumn into the Olf Table.");
	}
	
	
	/**
	 * Needs a COL_DOUBLE target column; each double is written unchanged.
	 */
	public static void putDoubleColumnIntoTable (Table table, CsvColumnDouble column, int indexColumnTable) throws Exception {
		PluginLog.debug(classId + "Putting CsvColumnDouble into Olf Table in column " + indexColumnTable);
		int rowCount = column.getNumberOfRows();
		testColumn(table, indexColumnTable, COL_TYPE_ENUM.COL_DOUBLE.toInt(), rowCount);
		
		for (int i = 0; i < rowCount; i++) {
			table.setDouble(indexColumnTable, i+1, column.getField(i));
		}
		PluginLog.debug(classId + "Finish putting CsvColumn into the Olf Table.");
	}
	
	
	/**
	 * Needs a COL_INT target column; each integer is written unchanged.
	 */
	public static void putIntegerColumnIntoTable (Table table, CsvColumnInteger column, int indexColumnTable) throws Exception {
		PluginLog.debug(classId + "Putting CsvColumnInteger into Olf Table in column " + indexColumnTable);
		int rowCount = column.getNumberOfRows();
		testColumn(table, indexColumnTable, COL_TYPE_ENUM.COL_INT.toInt(), rowCount);
		
		for (int i = 0; i < rowCount; i++) {
			table.setInt(indexColumnTable, i+1, column.getField(i));
		}
		PluginLog.debug(classId + "Finish putting CsvColumn into the Olf Table.");
	}
		
	
	/**
	 * Needs a COL_DATE target column, but the date is written with setInt from the field's
	 * intValue, so the table holds the date's integer value.
	 */
	public static void putODateColumnIntoTable (Table table, CsvColumnODate column, int indexColumnTable) throws Exception {
		PluginLog.debug(classId + "Putting CsvColumnODate into Olf Table in column " + indexColumnTable);
		int rowCount = column.getNumberOfRows();
		testColumn(table, indexColumnTable, COL_TYPE_ENUM.COL_DATE.toInt(), rowCount);
		
		for (int i = 0; i < rowCount; i++) {
			table.setInt(indexColumnTable, i+1, column.getField(i).intValue());
		}
		PluginLog.debug(classId + "Finish putting CsvColumn into the Olf Table.");
	}
	
	
	/**
	 * Needs a COL_DATE_TIME target column; rows whose field is null are skipped and that cell is
	 * left as it was.
	 */
	public static void putODateTimeColumnIntoTable (Table table, CsvColumnODateTime column, int indexColumnTable) throws Exception {
		PluginLog.debug(classId + "Putting CsvColumnODateTime into Olf Table in column " + indexColumnTable);
		int rowCount = column.getNumberOfRows();
		testColumn(table, indexColumnTable, COL_TYPE_ENUM.COL_DATE_TIME.toInt(), rowCount);
		
		for (int i = 0; i < rowCount; i++) {
			if (column.getField(i) != null)
				table.setDateTime(indexColumnTable, i+1, column.getField(i));
		}
		PluginLog.debug(classId + "Finish putting CsvColumn into the Olf Table.");
	}
	
	
	/**
	 * Needs a COL_STRING target column; each string is written as is.
	 */
	public static void putStringColumnIntoTable (Table table, CsvColumnString column, int indexColumnTable) throws Exception {
		PluginLog.debug(classId + "Putting CsvColumnString into Olf Table in column " + indexColumnTable);
		int rowCount = column.getNumberOfRows();
		testColumn(table, indexColumnTable, COL_TYPE_ENUM.COL_STRING.toInt(), rowCount);
		
		for (int i = 0; i < rowCount; i++) {
			table.setString(indexColumnTable,	i+1, column.getField(i));
		}
		PluginLog.debug(classId + "Finish putting CsvColumn into the Olf Table.");
	}
	
	
	// Checks the target column type; an empty table gets rowCount rows, otherwise the row counts must match.
	private static void testColumn (Table table, int indexColumnTable, int openJvsEnumCode, int rowCount) throws Exception {
		// The error text calls getColType, which itself throws a plain Exception if the expected
		// code is not one of the six it knows.
		if (table.getColType(indexColumnTable) != openJvsEnumCode) {
			String error = classId + "The column(" + indexColumnTable + ") int the returnTable is not from type " + getColType(openJvsEnumCode) + ".";
			PluginLog.error(error);
			throw new ColumnException(error);
		}
			
		// Only an empty table is resized: with 0 rows and a 5-row column, the table gets 5 rows; a
		// table already holding 3 rows is not changed and fails the next check.
		if (table.getNumRows() == 0)
			table.addNumRows(rowCount);
		
		// Runs after any resize, so it can only fail for a table that already had rows.
		if (table.getNumRows() != rowCount) {
			String error = classId + "The returnColumn does not have the same number of rows(" + table.getNumRows() + ") like the created CsvColumn(" + rowCount +").";
			PluginLog.error(error);
			throw new ColumnException(error);					
		}				
	}
	
	
	/**
	 * Maps the six known column type codes to their enum names; any other code is logged and ends
	 * in a plain Exception, not a ColumnException.
	 */
	static String getColType(int colType) throws Exception {
		
		if (colType == COL_TYPE_ENUM.COL_DATE.toInt())
			return COL_TYPE_ENUM.COL_DATE.toString();
		
		if (colType == COL_TYPE_ENUM.COL_DATE_TIME.toInt())
			return COL_TYPE_ENUM.COL_DATE_TIME.toString();
		
		if (colType == COL_TYPE_ENUM.COL_DOUBLE.toInt())
			return COL_TYPE_ENUM.COL_DOUBLE.toString();
		
		if (colType == COL_TYPE_ENUM.COL_INT.toInt())
			return COL_TYPE_ENUM.COL_INT.toString();
		
		if (colType == COL_TYPE_ENUM.COL_STRING.toInt())
			return COL_TYPE_ENUM.COL_STRING.toString();
		
		if (colType == COL_TYPE_ENUM.COL_TABLE.toInt())
			return COL_TYPE_ENUM.COL_TABLE.toString();
		
		
		// The message gives both the raw code and the name that COL_TYPE_ENUM.fromInt returns for
		// it.
		String error = classId + "The column type could not be identified. The actual column type has the id " + colType + " and the name" + COL_TYPE_ENUM.fromInt(colType).toString() + ".";
		PluginLog.error(error);
		throw new Exception(error);			
	}
	

}
