package com.dratatix.util.misc;

import com.olf.openjvs.Index;
import com.olf.openjvs.OCalendar;
import com.olf.openjvs.OException;
import com.olf.openjvs.Ref;
import com.olf.openjvs.Str;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import com.olf.openjvs.enums.SHM_USR_TABLES_ENUM;
import com.dratatix.util.exceptions.OLI_LIB_DataNotFoundException;
import com.dratatix.util.exceptions.OLI_LIB_Exception;
import com.dratatix.util.exceptions.OLI_LIB_TableFormatException;

/**
 * A means of performing a 'bulk' conversion of values. The user provides a Table_t with a series of values in different currencies and this
 * routine will convert these values into a 'nominated' currency.
 *
 */
public class CurrencyConversion {

	
	
	public static final String MSG_ERROR_UnableToReplaceColumn = "Unable to replace the converted result into the column";
	public static final String MSG_ERROR_InvalidColumnName = "The srcTable lacks a column called\t";
	public static final String MSG_ERROR_InvalidCurrencyId = "Unable to get the currency label\t";
	
	/**
	 * Same lookup, with the label kept exactly as stored.
	 */
	private static String getCurrencyLabel(int ccyId) throws OException, OLI_LIB_DataNotFoundException{
		return getCurrencyLabel(ccyId, false);
	}
	
	/**
	 * Look up the name of the currency with the given id, taken from the last row after sorting by version_number.
	 */
	private static String getCurrencyLabel(int ccyId, boolean stripBlanks) throws OException, OLI_LIB_DataNotFoundException{
		// Starts as null so that the finally block can hand it to TableUtilities.destroy even when
		// select throws before assigning it.
		Table ccyData = null;
		String sql = "SELECT name, version_number FROM currency WHERE id_number = " + ccyId;
		String label;
		try{
			// required = true makes an unknown currency id fail here instead of reading from an
			// empty table.
			ccyData = DBUserTableUtilities.select(sql, true);
			ccyData.sortCol("version_number");
			// Rows are 1-based, so getNumRows() addresses the last row after the sort.
			label = ccyData.getString("name", ccyData.getNumRows());
		} catch (OLI_LIB_Exception e){
			throw new OLI_LIB_DataNotFoundException(MSG_ERROR_InvalidCurrencyId + " Cause: " + e.getMessage());
		} finally{
			TableUtilities.destroy(ccyData);
		}
		if (stripBlanks){
			label = Str.stripBlanks(label);
		}
		return label;
	}
	
	/**
	 * Use this method to convert the values to the nominated currency. The converted values are added in new columns
	 * named <code>valueColumn + "_" + nominated currency label</code>; the original value columns are kept.
	 * <p>
	 * From each row in the <code>srcTable</code> the currency in the <code>ccyIdColumn</code> will be determined and a conversion
	 * into <code>nominatedCcyId</code> will be performed. The FX rate for each conversion will be retrieved from Index_t. If no fx rate
	 * is available then an error will be thrown.
	 * <p>
	 * Each row will be converted for the date specified in the <code>rateDate</code> column, or for today if no column is given.
	 * Rows with a negative currency id are removed from <code>srcTable</code>.
	 * @param srcTable Identifies the table containing the values to be converted.
	 * @param nominatedCcyId The currency id into which the conversion is performed.
	 * @param valueColumns The columns in <code>srcTable</code> which identify the values which need to be converted.
	 * @param rateDate The column in <code>srcTable</code> which identifies the applicable date for which the fx-rate will be used.
	 * @param ccyIdColumn The column in <code>srcTable</code> which identifies the source currency.
	 * @param refreshIndex Identifies if the shared memory associated with the individual indicies needs to be refreshed prior to performing the lookup.
	 * 
	 * @throws OException
	 * @throws OLI_LIB_DataNotFoundException
	 * @throws OLI_LIB_TableFormatException
	 */
	public static void convert(Table srcTable, int nominatedCcyId,
								String[] valueColumns, 
								String rateDate, 
								String ccyIdColumn,
								boolean refreshIndex) throws OException, OLI_LIB_DataNotFoundException, OLI_LIB_TableFormatException{
		Table otherCcyRows = null;
		Table srDirect = null;
		Table srInvert = null;
		Table srPlain = null;
		String nominatedCcyLabel = "";
		int r;
		String srcCcyLabel = "";
		int rowStart = 0;
		int rowEnd = 0;
		int curPos = 0;
		int totalRows;
		boolean noDate;
		// A null or empty rateDate means every row is converted at today's date.
		noDate = (rateDate == null || rateDate.length() <= 0);

	// Set the rate date to today's date for the conversion.
		if ( ! noDate ){
			// getColNum below 1 means the column is absent, because columns are numbered from 1.
			if (srcTable.getColNum(rateDate)  < 1){
				throw new OLI_LIB_TableFormatException(MSG_ERROR_InvalidColumnName + rateDate);
			}
		} else{
			// Temporary column holding today's date for every row. The finally block removes it
			// again, on success and on failure.
			srcTable.addCol("tmp_date_today",COL_TYPE_ENUM.COL_INT );
			srcTable.setColValInt("tmp_date_today", OCalendar.today());
			rateDate = "tmp_date_today";
		}
		
	try{
	// Ensure the currency column exists.
		if  (srcTable.getColNum(ccyIdColumn) < 1 ){
			throw new OLI_LIB_TableFormatException(MSG_ERROR_InvalidColumnName + ccyIdColumn);
		}	

	// Ensure the value columns identified actually exist in the TABLE_T.
		for (r = 0; r < valueColumns.length; r++){
			if  (srcTable.getColNum(valueColumns[r] ) < 1 ){
				throw new OLI_LIB_TableFormatException(MSG_ERROR_InvalidColumnName + valueColumns[r]);
			}	
		}	

	
		nominatedCcyLabel = getCurrencyLabel(nominatedCcyId);
	// Create a TABLE_T with only those items which are in a currency OTHER than the nominated currency.
		otherCcyRows = srcTable.cloneTable();
		// Only rows in another currency with a non-negative id get a curve. Negative ids fall into
		// none of the three subsets rebuilt below, so they drop out of srcTable.
		otherCcyRows.select(srcTable, "*", ccyIdColumn + " NE " + nominatedCcyId + " AND " + ccyIdColumn + " GE 0 ");
		// fx_index holds the curve id, fx_rate the rate for the row's date, and reverse is 1 when
		// only the inverse curve exists.
		otherCcyRows.addCol("fx_index", COL_TYPE_ENUM.COL_INT);
		otherCcyRows.addCol("fx_rate", COL_TYPE_ENUM.COL_DOUBLE);
		otherCcyRows.addCol("reverse", COL_TYPE_ENUM.COL_INT);
	// For each of the columns to be converted add in some 'generically' named columns.
		for (int i = 0; i < valueColumns.length; i++){
			// Example: value column "pnl" with nominated label "EUR" gives a new column "pnl_EUR".
			// The original columns are kept.
			otherCcyRows.addCol(valueColumns[i] + "_" + nominatedCcyLabel, COL_TYPE_ENUM.COL_DOUBLE);
		}	

	// Find which Curve we are to use for the conversion.
		otherCcyRows.group(ccyIdColumn); // So all items in a particular currency are grouped together.
	// Determine the relevant Starting and ending rows for each currency.
		rowStart = 1;
		// Each pass handles one currency block, from rowStart to the group end found by
		// findGroupEndByGroups. The block's currency id is read from its last row.
		for (totalRows = otherCcyRows.getNumRows(),
				curPos = otherCcyRows.getColNum(ccyIdColumn),
				rowEnd = otherCcyRows.findGroupEndByGroups(curPos, rowStart);
				rowEnd > 0 && rowEnd <= totalRows;
				rowEnd = otherCcyRows.findGroupEndByGroups(curPos, rowStart)){
		// Find which FX curves are available.
			int fxIndex = Ref.getValue(SHM_USR_TABLES_ENUM.INDEX_TABLE, "FX_" + (srcCcyLabel= getCurrencyLabel(otherCcyRows.getInt(ccyIdColumn, rowEnd))) + "." + nominatedCcyLabel);
			int reverse = 0;
			if (fxIndex <= 0){
				fxIndex = Ref.getValue(SHM_USR_TABLES_ENUM.INDEX_TABLE, "FX_" + nominatedCcyLabel + "." + srcCcyLabel);
				if (fxIndex <= 0){
					// One currency without either curve aborts the whole call. srcTable still
					// holds its rows at this point.
					throw new OLI_LIB_DataNotFoundException("Unable to find an appropriate curve to perform the conversion from " + srcCcyLabel + " to " + nominatedCcyLabel + ".");
				}
				reverse = 1;
			}
		// Now we work out which rows to apply the FX too.			
			for (r = rowStart; r <= rowEnd; r++){
				otherCcyRows.setInt("fx_index", r, fxIndex);
				otherCcyRows.setInt("reverse", r, reverse);
			}
			rowStart = rowEnd + 1;
			// Stops before findGroupEndByGroups is asked for a group past the last row.
			if (rowStart > otherCcyRows.getNumRows()) break;
		}
	
	// Refresh our FX Index information from Shared Memory.
		if (refreshIndex){
			// Runs before the rate lookup, so the rates read come from the refreshed shared
			// memory.
			Index.refreshShm(1);
		}
		// Fills fx_rate on each row from the curve in fx_index at the date in the rateDate column.
		Index.tableColIndexDateToDF(otherCcyRows, "fx_index", rateDate, "fx_rate");
	// Now we to the final conversions!
	// Conversions with a matching index_id, and 'reverse' eq 0
		srDirect = otherCcyRows.cloneTable();
		// Direct curve: converted = value * rate, e.g. 100 * 1.1 = 110.
		srDirect.select(otherCcyRows, "*", " fx_index GT 0 AND reverse EQ 0");
		for (r = 0; r < valueColumns.length; r++){
			srDirect.mathMultCol(valueColumns[r], "fx_rate", valueColumns[r] + "_"+nominatedCcyLabel);
		}
	// Conversion with a matching index_id and 'reverse' equal to 1.
		srInvert = otherCcyRows.cloneTable();
		// Inverse curve: converted = value / rate, e.g. 110 / 1.1 = 100.
		srInvert.select(otherCcyRows, "*", "reverse EQ 1");
		for (r = 0; r < valueColumns.length; r++){
			srInvert.mathDivCol(valueColumns[r], "fx_rate", valueColumns[r] + "_"+nominatedCcyLabel);
		}
	// Conversions which are in the 'baseline' currency? And thus no conversion
		srPlain = srcTable.cloneTable();
		srPlain.select(srcTable, "*", ccyIdColumn + " EQ " + nominatedCcyId);
		srPlain.addCols("I(fx_index) F(fx_rate) I(reverse)");
		for (r = 0; r < valueColumns.length; r++){
			srPlain.addCol(valueColumns[r] + "_"+nominatedCcyLabel, COL_TYPE_ENUM.COL_DOUBLE);
		}
		srPlain.setColValDouble("fx_rate", 1);
		for (r = 0; r < valueColumns.length; r++){
			srPlain.mathMultCol(valueColumns[r], "fx_rate",valueColumns[r] + "_"+nominatedCcyLabel); 
		}
	// Now we do a complete replacement of the values into the original table/ 
		srcTable.clearDataRows();
		srcTable.addCols("I(fx_index) F(fx_rate) I(reverse)");
		for (r = 0; r < valueColumns.length; r++){
			srcTable.addCol(valueColumns[r] + "_"+nominatedCcyLabel, COL_TYPE_ENUM.COL_DOUBLE);
		}	
	// Now bring all the tables back together again.
		srcTable.select(srDirect, "*", ccyIdColumn + " GE 0");
		srcTable.select(srInvert, "*", ccyIdColumn + " GE 0");
		srcTable.select(srPlain, "*", ccyIdColumn + " GE 0");
	// Delete the work columns we created.
		srcTable.delCol("fx_index");
		srcTable.delCol("fx_rate");
		srcTable.delCol("reverse");
	} finally{
		TableUtilities.destroy(otherCcyRows);
		TableUtilities.destroy(srDirect);
		TableUtilities.destroy(srInvert);
		TableUtilities.destroy(srPlain);
		if (noDate){
			srcTable.delCol(rateDate);
		}
	}
	}
}
