package com.dratatix.util.misc;

import com.olf.openjvs.Afs;
import com.olf.openjvs.DBaseTable;
import com.olf.openjvs.ODateTime;
import com.olf.openjvs.OException;
import com.olf.openjvs.Query;
import com.olf.openjvs.Str;
import com.olf.openjvs.Table;
import com.olf.openjvs.Util;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import com.olf.openjvs.enums.OLF_RETURN_CODE;
import com.dratatix.util.exceptions.OLI_LIB_DataNotFoundException;
import com.dratatix.util.exceptions.OLI_LIB_Exception;
import com.dratatix.util.exceptions.OLI_LIB_InvalidParameterException;
import com.dratatix.util.exceptions.OLI_LIB_TableContentException;
import com.dratatix.util.exceptions.OLI_LIB_TableFormatException;

public class TableUtilities {

	/***
	 * converts a string column if possible
	 * 
	 * @param targetTable
	 * @param colPos
	 * @param targetColType
	 * @throws OException
	 * @throws OLI_LIB_TableFormatException
	 * @throws OLI_LIB_InvalidParameterException
	 */
	public static void colConvertStringToNumber(Table targetTable, int colPos,
			COL_TYPE_ENUM targetColType) throws OException,
			OLI_LIB_TableFormatException, OLI_LIB_InvalidParameterException {

		colConvertStringToNumber(targetTable, targetTable.getColName(colPos),
				targetColType);
	}

	/***
	 * converts a string column if possible
	 * 
	 * @param targetTable
	 * @param colName
	 * @param targetColType
	 * @throws OException
	 * @throws OLI_LIB_TableFormatException
	 * @throws OLI_LIB_InvalidParameterException
	 */
	public static void colConvertStringToNumber(Table targetTable,
			String colName, COL_TYPE_ENUM targetColType) throws OException,
			OLI_LIB_TableFormatException, OLI_LIB_InvalidParameterException {

		// The type checks run before anything is added, so a rejected call leaves targetTable
		// unchanged.
		switch (targetColType) {
		// only coltypes are supported
		case COL_INT:
		case COL_DOUBLE:
			break;
		// exit if none of these
		default:
			throw new OLI_LIB_InvalidParameterException("Target Type '"
					+ targetColType.toString() + " not supported by this method!");
		}

		// if colType is not string we are not able to convert and exit
		if (targetTable.getColType(colName) != COL_TYPE_ENUM.COL_STRING.toInt()) {
			throw new OLI_LIB_TableFormatException(
					"Type of given Col is not String! Cannot convert...");
		}

		// add a dummy id column to the target table
		targetTable.addCol("dummy_id", COL_TYPE_ENUM.COL_INT);
		// Ids 1..n let the converted values be matched back to their source rows. dummy_id and
		// convertedVal are helper names, so targetTable must not already contain them.
		targetTable.setColIncrementInt("dummy_id", 1, 1);

		// get copy of col to convert and add a dummy id to it
		Table convTable = Table.tableNew();
		convTable.addCol(colName, COL_TYPE_ENUM.COL_STRING);
		convTable.addCol("convertedVal", targetColType);
		convTable.addCol("dummy_id", COL_TYPE_ENUM.COL_INT);

		// convTable gets the ids first so that the select fills each string value into the row
		// keyed by its target row number.
		targetTable.copyCol("dummy_id", convTable, "dummy_id");

		// copy relevant col from target table into it
		convTable.select(targetTable, colName, "dummy_id EQ $dummy_id");

		// read in each row in conv table and convert to the target type
		int conversionRows = convTable.getNumRows();
		for (int i = 1; i <= conversionRows; i++) {

			// get string val and replace all spaces and "+"
			String val = convTable.getString(colName, i)
					.replace(" ", "").replace("+", "");

			// Spaces and plus signs were removed first, so a blank cell converts to 0. Example: "
			// + 1 200 " becomes "1200".
			if (val.length() == 0) {
				val = "0";
			}

			switch (targetColType) {
			case COL_DOUBLE: {
				// Accepts an optional minus, digits, then an optional point and digits, such as
				// "-12.5" or "7.". ".5", "1e3" and "1,5" fail.
				if (!val.matches("-?\\d+\\.?\\d*?")) {
					// On failure the helper table and column are removed before throwing, and the
					// string column keeps its values.
					destroy(convTable);
					targetTable.delCol("dummy_id");
					throw new OLI_LIB_TableFormatException(
							"The String in row '" + i + "' is not convertable "
									+ "('" + val + "')!");
				}
				convTable.setDouble("convertedVal", i, Str.strToDouble(val));
				break;
			}
			case COL_INT: {
				// Accepts an optional minus followed by digits; "12.0" and "1e3" fail.
				if (!val.matches("-?\\d*")) {
					destroy(convTable);
					targetTable.delCol("dummy_id");
					throw new OLI_LIB_TableFormatException(
							"The String in row '" + i + "' is not convertable "
									+ "('" + val + "')!");
				}
				convTable.setInt("convertedVal", i, Str.strToInt(val));
				break;
			}
			default:
				break;
			}
		}

		// insert new column before the converted one and copy converted values in it
		targetTable.insertCol("convertedVal", colName, targetColType);
		// The new column is inserted in front of the original and filled by id, so after the
		// delete and rename it takes the original's name and position.
		targetTable.select(convTable, "convertedVal", "dummy_id EQ $dummy_id");

		// delete the old string column and rename the new one
		targetTable.delCol(colName);
		targetTable.setColName("convertedVal", colName);
		targetTable.delCol("dummy_id");

		destroy(convTable);
	}

	/***
	 * compares the values of the given columns and returns true if they match
	 * and false otherwise.
	 * 
	 * @param inTable
	 * @param col1
	 * @param col2
	 * @return
	 * @throws OException
	 * @throws OLI_LIB_Exception
	 */
	public static boolean compareColVals(Table inTable, String col1,
			String col2) throws OException, OLI_LIB_Exception {

		// ensure that we use same type for comparison
		int type1 = inTable.getColType(col1);
		int type2 = inTable.getColType(col2);
		// Columns of different types count as unequal; a shared unsupported type throws. An empty
		// table always matches.
		if (type1 != type2) {
			return false;
		}

		// check for column types and compare accordingly
		COL_TYPE_ENUM thisType = COL_TYPE_ENUM.fromInt(type1);

		switch (thisType) {
		case COL_STRING:
			return compareColValsString(inTable, col1, col2);
		case COL_DATE_TIME:
			return compareColValsDT(inTable, col1, col2);
		case COL_DOUBLE:
			return compareColValsDouble(inTable, col1, col2);
		case COL_INT:
			return compareColValsInt(inTable, col1, col2);
		default:
			throw new OLI_LIB_Exception(
					"ColType of given columns is not supported!");
		}
	}

	/***
	 * compares the values of the given columns and returns true if they match
	 * and false otherwise.
	 * 
	 * @param inTable
	 * @param colPos1
	 * @param colPos2
	 * @return
	 * @throws OException
	 * @throws OLI_LIB_Exception
	 */
	public static boolean compareColVals(Table inTable, int colPos1,
			int colPos2) throws OException, OLI_LIB_Exception {
		return compareColVals(inTable, inTable.getColName(colPos1),
				inTable.getColName(colPos2));
	}

	private static boolean compareColValsString(Table inTable, String col1,
			String col2) throws OException {
		int rowNum = inTable.getNumRows();

		for (int i = 1; i <= rowNum; i++) {
			String val1 = inTable.getString(col1, i);
			String val2 = inTable.getString(col2, i);
			// The comparison is exact and case-sensitive.
			if (!val1.equals(val2)) {
				return false;
			}
		}

		// if not false, then it must be true
		return true;
	}

	private static boolean compareColValsInt(Table inTable, String col1,
			String col2) throws OException {
		int rowNum = inTable.getNumRows();

		for (int i = 1; i <= rowNum; i++) {
			int val1 = inTable.getInt(col1, i);
			int val2 = inTable.getInt(col2, i);
			if (val1 != val2) {
				return false;
			}
		}
		// if not false, then it must be true
		return true;
	}

	private static boolean compareColValsDouble(Table inTable, String col1,
			String col2) throws OException {
		int rowNum = inTable.getNumRows();
		
		// permitted difference between two double values
		final double ERROR = 0;

		// With ERROR at 0 only exactly equal doubles match; 0.1 + 0.2 and 0.3 differ.
		for (int i = 1; i <= rowNum; i++) {
			double val1 = inTable.getDouble(col1, i);
			double val2 = inTable.getDouble(col2, i);

			// check for difference within permitted error
			if (Math.abs(val1 - val2) > ERROR) {
				return false;
			}

		}

		return true;
	}

	private static boolean compareColValsDT(Table inTable, String col1,
			String col2) throws OException, OLI_LIB_Exception {
		int rowNum = inTable.getNumRows();

		for (int i = 1; i <= rowNum; i++) {
			ODateTime val1 = inTable.getDateTime(col1, i);
			ODateTime val2 = inTable.getDateTime(col2, i);

			// check if both date times are equal
			if (ODateTimeUtilities.compare(val1, val2) != 0) {
				return false;
			}
		}

		return true;
	}

	
	
	/***
	 * lets you easily apply a where clause of the dummy_id in a temp table by
	 * rows which you don't what to remain in the originla table. Note: this
	 * method only removes the rows from the mainTable and doesn't clean up
	 * other structures. So there will be gaps in certain places.
	 * 
	 * @param mainTable
	 *            the table to delete rows from
	 * @param criteriaStr
	 *            the criteria to select
	 * @throws OException
	 * @throws OLI_LIB_TableFormatException
	 */
	public static void deleteWhereClause(Table mainTable, String criteriaStr)
			throws OException, OLI_LIB_TableFormatException {

		// check compatibility
		if (mainTable.getColNum("to_delete") > 0
				|| mainTable.getColNum("temp_id") > 0) {
			// Both helper names are reserved; a table already holding either is rejected before
			// any change.
			throw new OLI_LIB_TableFormatException("The given table contains "
					+ "not permitted columns");
		}

		Table tempTable = null;

		try {
			// add temp cols for processing
			mainTable.addCol("to_delete", COL_TYPE_ENUM.COL_INT);
			mainTable.addCol("temp_id", COL_TYPE_ENUM.COL_INT);

			mainTable.setColIncrementInt("temp_id", 1, 1);
			// Every row starts at 0 because the later select writes 1 only into rows whose temp_id
			// matched the criteria.
			mainTable.setColValInt("to_delete", 0);

			// cloneTable copies the columns without rows, so the select fills it with the matching
			// rows only.
			tempTable = mainTable.cloneTable();

			// criteriaStr uses the Table.select where syntax, for example "status EQ 3"; a clause
			// the select rejects is reported as a format exception.
			int retVal = tempTable.select(mainTable, "temp_id", criteriaStr);

			if (retVal != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt()) {
				throw new OLI_LIB_TableFormatException(
						"The where clause doesn't " + "work for given Table: "
								+ criteriaStr);
			}

			// set to delete where criteria matched, and than filter all
			// positive
			tempTable.setColValInt("to_delete", 1);

			// reconnect tables with unique id and finally delete it.
			mainTable.select(tempTable, "to_delete", "temp_id EQ $temp_id");

			// delete col and remove rows
			mainTable.deleteWhereValue("to_delete", 1);

			// delete cols
			mainTable.delCol("to_delete");
			mainTable.delCol("temp_id");
		} finally {
			// clean up
			destroy(tempTable);
		}
	}



	/***
	 * get comma seperated string of values in column
	 * 
	 * @param inTable
	 * @param inColName
	 * @return comma seperated values e.g. "apple, ball, cake, dance, egg"
	 * @throws OException
	 */
	public static String explodeColumn(Table inTable, String inColName)
			throws OException {
		COL_TYPE_ENUM thisType = COL_TYPE_ENUM.fromInt(inTable
				.getColType(inColName));
		String ret = "";

		// we need a unique list of entries
		inTable.addCol("temp_dummy", COL_TYPE_ENUM.COL_INT);
		// The incrementing column gives the select a where clause that every row satisfies.
		inTable.setColIncrementInt("temp_dummy", 1, 1);

		// selecting GT 0 in where clause of select statement really helps !
		Table distinctEntries = Table.tableNew();
		// DISTINCT collapses duplicates, so a, b, a yields "'a', 'b'".
		distinctEntries.select(inTable, "DISTINCT, " + inColName,
				"temp_dummy GT 0");

		switch (thisType) {
		case COL_INT:
			ret = explodeColumnInt(distinctEntries, inColName);
			break;
		case COL_DOUBLE:
			ret = explodeColumnDouble(distinctEntries, inColName);
			break;
		case COL_STRING:
			ret = explodeColumnString(distinctEntries, inColName);
			break;
		// Other column types give an empty string, as do empty tables.
		default:
			break;
		}

		inTable.delCol("temp_dummy");
		distinctEntries.destroy();
		return ret;
	}

	/***
	 * get comma seperated string of int values in column
	 * 
	 * @param inTable
	 * @param inColName
	 * @return comma seperated int values e.g. "1, 2, 3, 4"
	 * @throws OException
	 */
	private static String explodeColumnInt(Table inTable, String inColName)
			throws OException {

		if (inTable.getNumRows() < 1) {
			return "";
		}
		String ret = "" + inTable.getInt(inColName, 1);
		int rows = inTable.getNumRows();
		for (int i = 2; i <= rows; i++) {
			int val = inTable.getInt(inColName, i);
			ret = ret + ", " + val;
		}
		return ret;
	}

	/***
	 * get comma seperated string of string values in column
	 * 
	 * @param inTable
	 * @param inColName
	 * @return comma seperated quoted string values e.g. "'apple', 'ball', 'cake'"
	 * @throws OException
	 */
	private static String explodeColumnString(Table inTable, String inColName)
			throws OException {
		if (inTable.getNumRows() < 1) {
			return "";
		}
		String ret = "'" + inTable.getString(inColName, 1) + "'";
		int rows = inTable.getNumRows();
		for (int i = 2; i <= rows; i++) {
			String val = inTable.getString(inColName, i);
			ret = ret + ", '" + val + "'";
		}
		return ret;
	}

	/***
	 * get comma seperated string of double values in column
	 * 
	 * @param inTable
	 * @param inColName
	 * @return comma seperated double values e.g. "1.23, 3.1416, 5.89852"
	 * @throws OException
	 */
	private static String explodeColumnDouble(Table inTable, String inColName)
			throws OException {
		if (inTable.getNumRows() < 1) {
			return "";
		}
		// Java's default formatting applies, so 2 prints as "2.0" and 1e7 as "1.0E7".
		String ret = "" + inTable.getDouble(inColName, 1);
		int rows = inTable.getNumRows();
		for (int i = 2; i <= rows; i++) {
			double val = inTable.getDouble(inColName, i);
			ret = ret + ", " + val;
		}
		return ret;
	}

	/***
	 * add tran_num and ins_num columns to a table which has only deal_num
	 * 
	 * @param tData
	 * @throws OException
	 * @throws OLI_LIB_DataNotFoundException
	 */
	public static void addTranInsNumsToDealNums(Table tData)
			throws OException, OLI_LIB_DataNotFoundException {

		// Deal numbers go into query_result so the SQL can join on them; tData needs an int
		// deal_num column.
		int query_id = Query.tableQueryInsert(tData, "deal_num");
		// current_flag = 1 picks the current transaction version. The LEFT JOIN still returns a
		// row for deals without one.
		String sql = "SELECT deal_num, tran_num, ins_num "
				+ "FROM ( SELECT query_result AS deal_num "
				+ "FROM query_result WHERE unique_id = " + query_id + ") qr"
				+ " LEFT JOIN ab_tran at"
				+ " ON (at.deal_tracking_num = qr.deal_num"
				+ " AND at.current_flag = 1)";

		Table sqlResult = Table.tableNew();
		int retVal = DBaseTable.execISql(sqlResult, sql);
		// The query slot is cleared before the status check, so it is freed on failure too.
		Query.clear(query_id);
		if (retVal != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt()) {
			destroy(sqlResult);
			throw new OLI_LIB_DataNotFoundException("SQL failed: " + sql);
		} else {
			tData.select(sqlResult, "tran_num, ins_num", "deal_num EQ $deal_num");
			destroy(sqlResult);
		}
	}

	/***
	 * converts a double column into a int column. e.g. used for ins_nums
	 * 
	 * @param inTable
	 *            the table to work on
	 * @param inColName
	 *            name of the col to convert
	 * @throws OException
	 * @throws OLI_LIB_InvalidParameterException
	 */
	public static void colConvertDoubleToInt(Table inTable, String inColName)
			throws OException, OLI_LIB_InvalidParameterException {
		int inColPos = inTable.getColNum(inColName);
		colConvertDoubleToInt(inTable, inColPos);
	}

	/***
	 * converts a double column into a int column. e.g. used for ins_nums
	 * 
	 * @param inTable
	 *            the table to work on
	 * @param inColPos
	 *            pos of the col to convert
	 * @throws OException
	 * @throws OLI_LIB_InvalidParameterException
	 */
	public static void colConvertDoubleToInt(Table inTable, int inColPos)
			throws OException, OLI_LIB_InvalidParameterException {
		if (inTable.getColType(inColPos) != COL_TYPE_ENUM.COL_DOUBLE.toInt()) {
			throw new OLI_LIB_InvalidParameterException(
					"Given column is not of Type double. Cannot Convert...");
		}

		String origColName = inTable.getColName(inColPos);
		String tmpName = origColName + "_tmp";
		int origColPos = inColPos;

		// add new column and copy val
		inTable.insertCol(tmpName, inColPos, COL_TYPE_ENUM.COL_INT);
		inColPos++;

		int rowNum = inTable.getNumRows();
		for (int i = 1; i <= rowNum; i++) {
			// The cast truncates toward zero, so 3.9 becomes 3 and -2.7 becomes -2. Values outside
			// the int range become Integer.MAX_VALUE or MIN_VALUE.
			inTable.setInt(origColPos, i, (int) inTable.getDouble(inColPos, i));
		}

		// delete old column
		inTable.delCol(inColPos);

		// reset name
		inTable.setColName(origColPos, origColName);
	}

	/***
	 * moves a column to another location and shifts remaining cols accordingly
	 * 
	 * @param inTable
	 * @param colPos
	 * @param newPos
	 * @throws OException
	 * @throws OLI_LIB_TableFormatException
	 */
	public static void moveColumn(Table inTable, int colPos, int newPos)
			throws OException, OLI_LIB_TableFormatException {
		moveColumn(inTable, inTable.getColName(colPos), newPos);
	}

	/***
	 * moves a column to another location and shifts remaining cols accordingly
	 * 
	 * @param inTable
	 * @param colName
	 * @param newPos
	 * @throws OException
	 * @throws OLI_LIB_TableFormatException
	 */
	public static void moveColumn(Table inTable, String colName, int newPos)
			throws OException, OLI_LIB_TableFormatException {

		if (inTable.getColNum(colName) < 1) {
			throw new OLI_LIB_TableFormatException(
					"The given Table has no column called '" + colName + "'");
		}

		// double check to ensure no illegal position is given
		if (newPos > inTable.getNumCols()) {
			// Positions beyond the last column mean append, and positions below 1 mean first.
			// Example: with 4 columns, 9 becomes 5 and -2 becomes 1.
			newPos = inTable.getNumCols() + 1;
		}
		if (newPos < 1) {
			newPos = 1;
		}

		COL_TYPE_ENUM type = COL_TYPE_ENUM.fromInt(inTable.getColType(colName));

		// copy the table and data
		inTable.addCol("misc_dummy", COL_TYPE_ENUM.COL_INT);
		// Row ids let the reinserted column be refilled from the copy, because delCol discards its
		// values.
		inTable.setColIncrementInt("misc_dummy", 1, 1);

		// copyTable keeps the data, which the select below reads.
		Table temp = inTable.copyTable();

		// delete old col and reinsert it with prev values
		inTable.delCol(colName);
		inTable.insertCol(colName, newPos, type);
		inTable.select(temp, colName, "misc_dummy EQ $misc_dummy");
		destroy(temp);
		inTable.delCol("misc_dummy");

	}

	/***
	 * compare to table structures
	 * 
	 * @param table1
	 * @param table2
	 * @return true if structures match else false
	 * @throws OException
	 */
	public static boolean compareStructure(Table table1, Table table2)
			throws OException {
		// if col num differ, then it fails
		int colNum1 = table1.getNumCols();
		// Names and types must match position by position; the same columns in a different order
		// count as different.
		if (colNum1 != table2.getNumCols()) {
			return false;
		}

		// compare other stuff
		for (int i = 1; i <= colNum1; i++) {
			// check col names
			if (!table1.getColName(i).equals(table2.getColName(i))) {
				return false;
			}
			// check col types
			if (table1.getColType(i) != table2.getColType(i)) {
				return false;
			}
		}
		return true;
	}

	/***
	 * compares two tables (table in cell compare if they have maxDepth levels)
	 * if first table is deeper all structures will be compared. if 0 is set the
	 * top level compare will only take place.
	 * 
	 * @param table1
	 * @param table2
	 * @param maxDepth
	 * @return
	 * @throws OException
	 * @throws OLI_LIB_TableContentException
	 */
	public static boolean compareStructure(Table table1, Table table2,
			int maxDepth) throws OException, OLI_LIB_TableContentException {

		// end of recursion
		if (maxDepth < 0) {
			// Each nested level lowers maxDepth. With 0 only the top level is checked; with 1,
			// tables held in cells one level down are checked as well.
			return true;
		}

		// Unequal row counts throw instead of returning false; compareStructureSimple turns this
		// into a boolean.
		if (table1.getNumRows() != table2.getNumRows()) {
			throw new OLI_LIB_TableContentException("Row number of both tables"
					+ " differs! Unable to compare subtablestructure");
		}

		// ensure table structures matches
		if (!compareStructure(table1, table2)) {
			throw new OLI_LIB_TableContentException("Tables are not equal",
					table1);
		}

		// table structures are the same so check for content
		// we only have to compare one table ant the same col in the other
		// table as we ensured they're the same structure

		int colNum = table1.getNumCols();
		int rowNum = table1.getNumRows();

		// check for content comparable cells (means content are tables)
		for (int i = 1; i <= colNum; i++) {
			Table subTable1, subTable2;
			// The structures already match, so table1's column type holds for table2 too.
			if (table1.getColType(i) == COL_TYPE_ENUM.COL_TABLE.toInt()) {
				// for all rows
				for (int r = 1; r <= rowNum; r++) {
					subTable1 = table1.getTable(i, r);
					subTable2 = table2.getTable(i, r);

					try {
						// A nested mismatch is rethrown with the outer column, row and table.
						compareStructure(subTable1, subTable2, maxDepth - 1);
					} catch (OLI_LIB_TableContentException e) {
						throw new OLI_LIB_TableContentException(
								"Tables are not equal", i, r, table1);
					}

					// clean up and prepare for next object
					subTable1 = null;
					subTable2 = null;
				}
			}
		}
		return true;
	}

	/***
	 * compares two tables (table in cell compare if they have maxDepth levels)
	 * if first table is deeper all structures will be compared. if 0 is set the
	 * top level compare will only take place.
	 * 
	 * @param table1
	 * @param table2
	 * @param maxDepth
	 * @return true if structures match else false
	 * @throws OException
	 */
	public static boolean compareStructureSimple(Table table1, Table table2,
			int maxDepth) throws OException {

		try {
			// Only OLI_LIB_TableContentException becomes false; an OException from the table API
			// still propagates.
			compareStructure(table1, table2, maxDepth);
		} catch (OLI_LIB_TableContentException e) {
			return false; // if a not equal is thrown, then return false
		}

		return true;
	}

	/***
	 * forces a column to have a certain name / type. e.g. if a column does not
	 * exist, it will be created. if the column exists but depicts another type,
	 * it's values will not be coerced but new cols will be made
	 * 
	 * @param table
	 *            the table to work on
	 * @param colName
	 *            name of the column to exist in table
	 * @param type
	 *            the type the cols value shall have
	 * @throws OException
	 */
	public static void forceColWithType(Table table, String colName,
			COL_TYPE_ENUM type) throws OException {
		int colNum = table.getColNum(colName);

		// add column if none exists
		if (colNum < 0) {
			table.addCol(colName, type);
		}

		// if both (name and type) are the same, nothing needs to be done
		// if one or both of the others differs, it needs to be corrected
		else if (table.getColType(colName) != type.toInt()) {
			// A column of the wrong type is dropped and re-added at the end, so its values and
			// position are lost rather than converted.
			table.delCol(colName);
			table.addCol(colName, type);
		}
	}

	/***
	 * transforms the given omdata table into a plain datatable using the
	 * current configuration
	 * 
	 * @param outputOmdataTbl
	 *            contains valid omdata (blotter xml was stored there)
	 * @return
	 * @throws OException
	 */
	public static Table getBlotteredTable(Table outputOmdataTbl)
			throws OException {
		return getBlotteredTable(outputOmdataTbl
				.getTable("TableData", 1), outputOmdataTbl);
	}

	/***
	 * transforms the given table into a plain datatable using the blotter named
	 * blotterName
	 * 
	 * @param table
	 *            the data to transform
	 * @param blotterName
	 *            name of the blotter stored in the AFS
	 * @throws OException
	 */
	public static Table getBlotteredTable(Table table, String blotterName)
			throws OException {
		Table newTable;
		Table outputOmdataTbl;
		outputOmdataTbl = Table.tableNew();

		// get blotter as omdata table
		if (Afs.retrieveTable(outputOmdataTbl, blotterName, 1) != OLF_RETURN_CODE.OLF_RETURN_SUCCEED
				.toInt()) {
			// free resources and throw exception
			destroy(outputOmdataTbl);
			// The omdata table was created here, so it is destroyed here on every path.
			throw new OException("Unable to retrieve the blotter in the AFS");
		}

		// we can't process the blotter much as it is, so we extract the relevant
		// info from the blotter table and combine it with the given table to a
		// new blotter table, which columns match the ones from the given table
		try {
			newTable = getBlotteredTable(table, outputOmdataTbl);
		} finally {
			destroy(outputOmdataTbl);
		}

		return newTable;
	}

	/***
	 * transforms the given table into a plain datatable using a table that
	 * contains blotter info (omdata)
	 * 
	 * @param unfilteredData
	 *            the data to transform
	 * @param outputOmdataTbl
	 *            contains valid omdata (blotter xml was stored there)
	 * @throws OException
	 */
	public static Table getBlotteredTable(Table unfilteredData,
			Table outputOmdataTbl) throws OException {
		Table pluginTbl;
		Table configTbl;
		Table distData = null;

		int ret = OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt();
		String groupCols = "";

		// initialize local variables
		pluginTbl = null;
		configTbl = null;
		
		try {
			// configTbl comes from a cell of outputOmdataTbl and is not created here, so it is not
			// destroyed in finally.
			configTbl = outputOmdataTbl.getTable("BlotterData", 1);

			// first, we need a datatable which column structure has the
			// names and order of our blotter.

			// get user table with actual data (without cols)
			pluginTbl = outputOmdataTbl.getTable("TableData", 1).cloneTable();

			// insert table units into user table
			if (unfilteredData.getNumRows() > 0) {
				// cloneTable supplies the blotter's columns without rows; the input rows are then
				// copied in by column name.
				ret = unfilteredData.copyRowAddAllByColName(pluginTbl);
			}

			// get how the groupings should be processed
			if (ret == OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt()) {
				// Grouping sorts the config rows by Col, and that order becomes the output column
				// order.
				ret = configTbl.group("Col");// group config by col values
			}

			if (ret != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt()) {
				throw new OException("Unable to apply the desired configuration"
						+ "\t");
			}

			// define table for output
			distData = Table.tableNew();

			// the order of the blotter has to be made known to the new table
			for (int row = 1; row <= configTbl.getNumRows(); row++) {
				// Col <= 0 leaves the column out. ID is the column position in pluginTbl, and Name
				// becomes the displayed title.
				int configGrdCol = configTbl.getInt("Col", row);
				// if currently read data is marked as keep
				if (configGrdCol > 0) {
					// copy vals to new table
					COL_TYPE_ENUM type = COL_TYPE_ENUM.fromInt(pluginTbl
							.getColType(configTbl.getInt("ID", row)));
					String colName = pluginTbl.getColName(configTbl.getInt("ID",
							row));
					String colTitle = configTbl.getString("Name", row);

					// insert a new blotter col and convenient contents
					ret = distData.addCol(colName, type);

					// if col is numerical, copy col format(/unit) real/currency
					if (type == COL_TYPE_ENUM.COL_INT
							|| type == COL_TYPE_ENUM.COL_DATE
							|| type == COL_TYPE_ENUM.COL_DATE_TIME
							|| type == COL_TYPE_ENUM.COL_DOUBLE) {
						// Formats are copied only for numeric and date columns.
						pluginTbl.copyColFormat(colName, distData, colName);
					}
					if (ret != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt()) {
						throw new OException("");
					}
					distData.setColTitle(colName, colTitle);

					// add col name to group col string
					groupCols += colName.replaceAll(" ", "_") + ",";
				}
			}

			// At least one config row must have Col > 0. Otherwise groupCols is empty and
			// substring(0, -1) throws StringIndexOutOfBoundsException, which the OException catch
			// does not handle.
			groupCols = groupCols.substring(0, groupCols.length() - 1); // remove
																		// last
																		// comma

			if (pluginTbl.getNumRows() > 0) {
				// Formula columns are evaluated before copying so distData receives their values.
				pluginTbl.calculateAllFormulaColumns();
				ret = pluginTbl.copyRowAddAllByColName(distData);
			}

			// transform column names
			for (int i = 1; i <= distData.getNumCols(); i++) {
				// Renaming must come after the copy, which matched on the original names, and
				// before grouping, whose list already uses underscores.
				distData.setColName(i, distData.getColName(i).replaceAll(" ",
						"_"));
			}

			// handle copy result
			if (ret != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt()) {
				throw new OException("");
			}

			// now group the columns according to the configuration
			if (distData.group(groupCols) != OLF_RETURN_CODE.OLF_RETURN_SUCCEED
					.toInt()) {
				// Sorts the rows by all kept columns in blotter order.
				throw new OException("");
			}

			return distData;
		}
		catch(OException ex) {
			// Any failure discards the partial result and reports one generic message; the
			// original cause is not kept.
			destroy(distData);
			throw new OException("Unable to apply the desired configuration"
					+ "\t");
		}
		finally {
			destroy(pluginTbl);
		}
	}

	/***
	 * tries to destroy the table
	 * 
	 * @param tblIn
	 * @return safely a null value
	 */
	public static Table destroy(Table tblIn) {
		try {
			// Null and Util.NULL_TABLE are ignored and errors are swallowed. Returning null lets
			// callers write t = destroy(t).
			if (tblIn != null && tblIn != Util.NULL_TABLE) {
				tblIn.destroy();
			}
		} catch (Exception e) {
			/* Do Nothing */
		}

		return null;
	}

	/***
	 * test if given table has the given column with the defined callType
	 * 
	 * @param tab
	 *            the table to check colsheader of
	 * @param colName
	 *            the expected name to be within table
	 * @param colType
	 *            the type the column should have
	 * @return
	 */
	public static boolean colExists(Table tab, String colName,
			COL_TYPE_ENUM colType) {
		return colExists(tab, colName, colType, 0);
	}

	/***
	 * 
	 * @param tab
	 *            the table to check colsheader of
	 * @param colName
	 *            the expected name to be within table
	 * @param colType
	 *            the type the column should have
	 * @param colNum
	 *            pos of the col in the table shall be
	 * @return
	 */
	public static boolean colExists(Table tab, String colName,
			COL_TYPE_ENUM colType, int colNum) {

		// This never throws: an invalid or column-less table, a missing column, a wrong position
		// or a failing lookup all give false. A colNum of 0 accepts any position.
		boolean exists = true;

		// check if tab is valid
		try {
			if (tab == null || tab == Util.NULL_TABLE || tab.getNumCols() < 1) {
				exists = false;
			}
		} catch (OException e1) {
			exists = false;
		}

		int checkColNum = -1;

		// check if tab has a column with the name given
		if (exists) {
			try {
				checkColNum = tab.getColNum(colName);
				if (checkColNum < 1) {
					// col not found
					exists = false;
				} else if (colNum > 0) {
					// check if col has given pos
					if (colNum != checkColNum) {
						exists = false;
					}
				}
			} catch (OException e) {
				// error during get col num
				exists = false;
			}
		}

		int currColType = -1;

		// check if col has the type expected
		if (exists) {
			try {
				currColType = tab.getColType(checkColNum);
			} catch (OException e) {
				// error during get col type
				exists = false;
			}

			if (exists && currColType != colType.toInt()) {
				// col type not what is expected
				exists = false;
			}
		}

		return exists;
	}

	/***
	 * explodes all column names to a single comma seperated sring e.g. Name,
	 * Age, Job
	 * 
	 * @param tbl
	 * @return
	 * @throws OException
	 * @throws OLI_LIB_TableFormatException
	 */
	public static String explodeColNames(Table tbl) throws OException,
			OLI_LIB_TableFormatException {
		if (tbl == null || tbl == Util.NULL_TABLE) {
			throw new OLI_LIB_TableFormatException("Given Table is not valid!");
		}

		int numCols = tbl.getNumCols();

		if (numCols < 1) {
			throw new OLI_LIB_TableFormatException(
					"Given Table has no Columns!");
		}

		// Example: columns Name, Age and Job give "Name, Age, Job".
		String ret = tbl.getColName(1);

		for (int i = 2; i <= numCols; i++) {
			ret += ", " + tbl.getColName(i);
		}

		return ret;
	}

}
