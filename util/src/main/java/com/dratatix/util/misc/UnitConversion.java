package com.dratatix.util.misc;

import com.olf.openjvs.DBaseTable;
import com.olf.openjvs.Location;
import com.olf.openjvs.ODateTime;
import com.olf.openjvs.OException;
import com.olf.openjvs.Str;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import com.olf.openjvs.enums.OLF_RETURN_CODE;
import com.dratatix.util.exceptions.OLI_LIB_DataNotFoundException;
import com.dratatix.util.exceptions.OLI_LIB_InvalidParameterException;
import com.dratatix.util.exceptions.OLI_LIB_PartiallyFailedException;

public class UnitConversion
{
    public static final String SRC_UNIT_LABEL = "src_unit_label";
    public static final String DEST_UNIT_LABEL = "dest_unit_label";

    /**
     * Returns one row per stored factor with both unit labels and versions; the caller must
     * destroy it.
     */
    public static Table getUnitConversionTable() throws OException
    {
        Table resultTable;

        StringBuilder queryStringBuilder = new StringBuilder();

        queryStringBuilder.append("SELECT first.*, iu2.unit_label AS dest_unit_label, iu2.version_number AS dest_version ");
        queryStringBuilder.append("FROM (SELECT uc.src_unit_id, iu.unit_label AS src_unit_label, ");
        queryStringBuilder.append("iu.version_number AS src_version, uc.dest_unit_id, uc.factor, ");
        queryStringBuilder.append("uc.type FROM unit_conversion uc JOIN idx_unit iu ON iu.unit_id = uc.src_unit_id) first ");
        queryStringBuilder.append("JOIN idx_unit iu2 ON iu2.unit_id = first.dest_unit_id");

        resultTable = Table.tableNew();

        DBaseTable.execISql(resultTable, queryStringBuilder.toString());

        return resultTable;
    }

    /*****************************************
     * Functions to get & convert units *
     *****************************************/

    /**
     * @param unitLabel
     * @return ID of a given unit Label
     * <p>
     *         All versions are checked. The latest ID is returned
     * @throws OLI_LIB_DataNotFoundException
     * @throws OException
     */
    public static int getUnitID(String unitLabel) throws OException, OLI_LIB_DataNotFoundException
    {
        Table queryResult;

        int unitID;
        int tableStatus;
        String queryString;

        queryResult = Table.tableNew();

        // Quotes in the label are doubled so they stay inside the SQL string literal
        String escapedLabel = unitLabel == null ? null : unitLabel.replace("'", "''");

        // LIKE makes % and _ in the label act as wildcards. Quotes were doubled above so a ' stays
        // inside the literal. A null label becomes the text null.
        queryString = "SELECT unit_id, version_number FROM idx_unit WHERE unit_label LIKE '" + escapedLabel + "'";

        try
        {
            tableStatus = DBaseTable.execISql(queryResult, queryString);

            if (tableStatus == OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt())
            {
                if (queryResult.getNumRows() > 0)
                {
                    // The ascending sort puts the highest version_number last, which is the row
                    // read.
                    queryResult.sortCol("version_number");

                    unitID = queryResult.getInt("unit_id", queryResult.getNumRows());

                    return unitID;
                }
                else
                    throw new OLI_LIB_DataNotFoundException("Unit '" + unitLabel + "' not found in DB");
            }
            else
                throw new OException("Query: " + queryString + " failed");
        }
        finally
        {
            TableUtilities.destroy(queryResult);
        }
    }

    /**
     * recursionNotLoop allows exactly one reverse lookup. The reverse call passes false, so a pair
     * with no factor in either direction ends in DataNotFound instead of recursing forever.
     * Example: if only kg to t is stored with factor 0.001, asking t to kg returns 1 / 0.001 =
     * 1000.
     */
    private static double getUnitConversionFactor(int srcUnitID, int destUnitID, boolean recursionNotLoop) throws OException, OLI_LIB_DataNotFoundException
    {
        double conversionFactor = -1;

        Table unitTable;
        Table conversionTable;
        Table unitConversionTable = null;

        // Control for equality. If this is found, the conversionfactor is => 1
        if (srcUnitID == destUnitID)
            return 1;

        unitTable = Table.tableNew();
        conversionTable = Table.tableNew();

        /*
         * 1.) Get the possible entries from the DB 2.) Search for the correct destUnitID 3.) Select out highest
         * version_number 4.) return the conversion_factor from that row
         */

        try
        {
            // Get possible rows
            unitConversionTable = getUnitConversionTable();
            // Each call reads the whole unit_conversion table and filters it in memory.
            unitTable.select(unitConversionTable, "*", "src_unit_id EQ " + srcUnitID);
            if (unitTable.getNumRows() > 0)
            {
                conversionTable.select(unitTable, "*", "dest_unit_id EQ " + destUnitID);
                // Destroyed tables are set to null so that the finally block, which destroys all
                // three again, finds nothing left.
                unitTable = TableUtilities.destroy(unitTable);

                if (conversionTable.getNumRows() > 0)
                {
                    // Filter out highest version number
                    conversionTable.sortCol("src_version");

                    // After the ascending sort on src_version, the last row holds the factor for
                    // the latest source unit version.
                    conversionFactor = conversionTable.getDouble("factor", conversionTable.getNumRows());

                    conversionTable = TableUtilities.destroy(conversionTable);
                }// search for a reverse conversion
                else if (recursionNotLoop)
                    conversionFactor = 1 / getUnitConversionFactor(destUnitID, srcUnitID, false); // Recursive
                // call, since there
                // are only two
                // possible cases:
                // First row src and
                // dest exist, or
                // a swap
                else
                    throw new OLI_LIB_DataNotFoundException("The conversion Factor cannot be found!");

            }
            else
            {
                if (recursionNotLoop)
                    conversionFactor = 1 / getUnitConversionFactor(destUnitID, srcUnitID, false);
                else
                    throw new OLI_LIB_DataNotFoundException("The conversion Factor cannot be found!");
            }
        }
        finally
        {
            TableUtilities.destroy(unitConversionTable);
            TableUtilities.destroy(unitTable);
            TableUtilities.destroy(conversionTable);
        }

        return conversionFactor;
    }

    /**
     * @param srcUnitID
     * @param destUnitID
     * @return conversionFactor
     * @throws OLI_LIB_DataNotFoundException
     * @throws OException
     */
    public static double getUnitConversionFactor(int srcUnitID, int destUnitID) throws OException, OLI_LIB_DataNotFoundException
    {
        return getUnitConversionFactor(srcUnitID, destUnitID, true);
    }

    /**
     * @see UnitConversion#getUnitConversionFactor(int, int)
     * @param srcUnitLabel
     * @param destUnitLabel
     * @return
     * @throws OException
     * @throws OLI_LIB_DataNotFoundException
     */
    public static double getUnitConversionFactor(String srcUnitLabel, String destUnitLabel) throws OException, OLI_LIB_DataNotFoundException
    {
        int srcUnitID;
        int destUnitID;

        // Labels resolve through getUnitID, so LIKE wildcards apply here as well.
        srcUnitID = UnitConversion.getUnitID(srcUnitLabel);
        destUnitID = UnitConversion.getUnitID(destUnitLabel);

        return getUnitConversionFactor(srcUnitID, destUnitID);
    }

    public static String convertColUnit(Table sourceTable, int currentUnit, int destUnitID) throws OLI_LIB_InvalidParameterException, OException, OLI_LIB_DataNotFoundException
    {
        // The column name uses the label with blanks kept, because getUnitLabel(int) does not
        // strip them.
        return convertColUnit(sourceTable, currentUnit, destUnitID, "volume_" + getUnitLabel(destUnitID));
    }

    /**
     * Each unit group is converted on a copy, its originals are deleted and the copy is appended.
     * Afterwards the rows are ordered by unit group, not by their original order.
     */
    public static boolean convertColUnit(Table sourceTable, int destUnitID) throws OLI_LIB_InvalidParameterException, OException, OLI_LIB_DataNotFoundException
    {
        boolean conversionSuccess = true;
        String destColumnName = "volume_" + getUnitLabel(destUnitID);

        Table groupedTable;
        Table conversionTable;
        int columnNum;

        final String GROUP_COL = "unit";

        columnNum = sourceTable.getColNum(GROUP_COL);
        if (columnNum < 0)
            throw new OLI_LIB_InvalidParameterException("The srcTable lacks a column called '" + GROUP_COL + "'");

        groupedTable = Table.tableNew();
        conversionTable = Table.tableNew();

        // The destination column is added to sourceTable before selecting, so every
        // conversionTable selected with "*" has it too.
        TableUtilities.forceColWithType(sourceTable, destColumnName, COL_TYPE_ENUM.COL_DOUBLE);
        // Only rows whose unit is greater than -30000 are grouped; rows at or below that value are
        // neither converted nor moved.
        groupedTable.select(sourceTable, "DISTINCT, " + GROUP_COL, GROUP_COL + " GT -30000"); // '-30000' is an 'offset'-delimiter

        int nIteratedRows = groupedTable.getNumRows();
        for (int iRow = 1; iRow <= nIteratedRows; iRow++)
        {
            int currentUnit = groupedTable.getInt(GROUP_COL, iRow);
            conversionTable.select(sourceTable, "*", GROUP_COL + " EQ " + currentUnit);

            try
            {
                convertColUnit(conversionTable, currentUnit, destUnitID, destColumnName);
            }
            catch (OLI_LIB_DataNotFoundException e)
            {
                // A unit without a factor sets its group's values to 0, and the method then
                // returns false instead of throwing.
                conversionSuccess = false;
                conversionTable.setColValDouble(destColumnName, 0.0);
            }

            sourceTable.deleteWhereValue(GROUP_COL, currentUnit);
            conversionTable.copyRowAddAll(sourceTable);
            conversionTable.clearRows();
        }
        TableUtilities.destroy(groupedTable);
        TableUtilities.destroy(conversionTable);
        return conversionSuccess;
    }

    /**
     * @see UnitConversion#convertColUnit(Table, int, int)
     * @param sourceTable
     * @param srcUnitLabel
     * @param destUnitLabel
     * @return
     * @throws OLI_LIB_InvalidParameterException
     * @throws OException
     * @throws OLI_LIB_DataNotFoundException
     */
    public static String convertColUnit(Table sourceTable, String srcUnitLabel, String destUnitLabel) throws OLI_LIB_InvalidParameterException, OException, OLI_LIB_DataNotFoundException
    {

        return convertColUnit(sourceTable, srcUnitLabel, destUnitLabel, "volume_" + destUnitLabel);
    }

    /**
     * @param sourceTable
     *            Source Table containing 'volume' column.
     *            <p>
     *            All row values in this table will be converted into the destUnitID unit
     * @param currentUnit
     *            The unit ID of the values in the 'volume' column
     * @param destUnitID
     * @param columnName
     *            Column that receives the converted values
     * @return
     * @throws OLI_LIB_InvalidParameterException
     * @throws OException
     * @throws OLI_LIB_DataNotFoundException
     */

    public static String convertColUnit(Table sourceTable, int currentUnit, int destUnitID, String columnName) throws OLI_LIB_InvalidParameterException, OException, OLI_LIB_DataNotFoundException
    {
        double conversionFactor;
        int nIteratedRows;

        // A return value of 0 from isTableValid means the table is not valid.
        if (Table.isTableValid(sourceTable) == 0)
            throw new OLI_LIB_InvalidParameterException("Source Table is not valid!");

        TableUtilities.forceColWithType(sourceTable, columnName, COL_TYPE_ENUM.COL_DOUBLE);

        // Filter out the correct volume data and calculate the conversion factor
        conversionFactor = getUnitConversionFactor(currentUnit, destUnitID);


        nIteratedRows = sourceTable.getNumRows();
        for (int iRow = 1; iRow <= nIteratedRows; iRow++)
        {
            double valueBeforeConversion;
            double destinationVolume;
            // Input values always come from "volume", whatever columnName is.
            valueBeforeConversion = sourceTable.getDouble("volume", iRow);
            destinationVolume = valueBeforeConversion * conversionFactor;

            sourceTable.setDouble(columnName, iRow, destinationVolume);
        }

        return columnName;
    }

    public static String convertColUnit(Table sourceTable, String srcUnitLabel, String destUnitLabel, String destColumnName) throws OLI_LIB_InvalidParameterException, OException, OLI_LIB_DataNotFoundException
    {
        int srcUnitID;
        int destUnitID;

        srcUnitID = UnitConversion.getUnitID(srcUnitLabel);
        destUnitID = UnitConversion.getUnitID(destUnitLabel);

        return convertColUnit(sourceTable, srcUnitID, destUnitID, destColumnName);
    }

    /*****************************
     * Functions to get labels *
     *****************************/

    public static String getUnitLabel(int unitID, boolean noBlanks) throws OException, OLI_LIB_DataNotFoundException
    {
        Table queryResult;

        String unitLabel;
        int tableStatus;
        String queryString;

        queryResult = Table.tableNew();

        queryString = "SELECT unit_label, version_number FROM idx_unit WHERE unit_id = " + unitID;

        try
        {
            tableStatus = DBaseTable.execISql(queryResult, queryString);

            if (tableStatus == OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt())
            {
                if (queryResult.getNumRows() > 0)
                {
                    // The highest version_number ends up last and its label is returned; blanks
                    // are stripped only when noBlanks is set.
                    queryResult.sortCol("version_number");

                    unitLabel = queryResult.getString("unit_label", queryResult.getNumRows());
                    if (noBlanks)
                        unitLabel = Str.stripBlanks(unitLabel);

                    return unitLabel;
                }
                else
                    throw new OLI_LIB_DataNotFoundException("Unit ID: " + unitID + " not found in DB");
            }
            else
                throw new OException("Query: " + queryString + " failed");
        }
        finally
        {
            TableUtilities.destroy(queryResult);
        }
    }

    public static String getUnitLabel(int unitID) throws OLI_LIB_DataNotFoundException, OException
    {
        return getUnitLabel(unitID, false);
    }

    // Convert Unit

    public static double convertUnit(double sourceValue, int srcUnitID, int destUnitID) throws OException, OLI_LIB_DataNotFoundException
    {
        // Example: 5 with a factor of 1000 gives 5000.
        return sourceValue * getUnitConversionFactor(srcUnitID, destUnitID);
    }

    public static double convertUnit(double sourceValue, String srcUnitLabel, String destUnitLabel) throws OException, OLI_LIB_DataNotFoundException
    {
        int srcUnitID;
        int destUnitID;

        srcUnitID = UnitConversion.getUnitID(srcUnitLabel);
        destUnitID = UnitConversion.getUnitID(destUnitLabel);

        return convertUnit(sourceValue, srcUnitID, destUnitID);
    }

    /*********************************
     * *
     * Energy Unit conversion *
     * *
     *********************************/

    /*
     * These functions convert volumes from one unit to another. The conversion factors are looked up in the energy_conversion table.
     * 
     * - If there are factors for the location of interest, they are used to convert the given volume
     * - Otherwise a suitable alternative is taken according to this list: 1. zone 2. pipeline
     */

    // Conversion Functions

    private static final String GMT_START = "gmt_start_date_time";
    private static final String GMT_END = "gmt_end_date_time";
    private static final String VOLUME = "volume";
    private static final String DATA_UNIT = "unit";
    private static final String LOI = "location_id";
    private static final String DEST_VOL_COL = "converted_volume";

    private static final String EFFECTIVE_DATE = "effective_gmt_date";
    private static final String CON_FACTOR = "conversion_factor";

    private static final double EPSILON = 0.00001;

    // Get Functions
    public static Table getEnergyConversionTable() throws OException
    {
        StringBuilder stringBuilder = new StringBuilder();

        Table energyConversionTable;

        energyConversionTable = Table.tableNew();

        stringBuilder.append("SELECT * FROM energy_conversion");

        // The whole table is returned unfiltered; the caller must destroy it.
        DBaseTable.execISql(energyConversionTable, stringBuilder.toString());

        return energyConversionTable;
    }

    /*
     * Conversion enumerators: -Average: The average GHV of the hour is used -Split: Intervals are split into as many as possible -First hour: Take the GHV of the first hour in the interval -NonGCV: With NonGCV, all the rows shall
     * be asume to have no GCV support. Normal conversion for all
     */

    public static double convertEnergy(double energyNumber, int srcUnitID, int destUnitID, int locationID, ODateTime gmtDateTime) throws OException, OLI_LIB_DataNotFoundException
    {

        // This uses getEnergyConversionFactor, so only factors stored for locationID itself, or
        // their reverse, apply.
        double conversionFactor = 0;

        // Get conversion factor from the table
        conversionFactor = getEnergyConversionFactor(srcUnitID, destUnitID, locationID, gmtDateTime);

        // effectively perforoming the conversion according to given argument
        energyNumber *= conversionFactor;

        return energyNumber;
    }

    /**
     * Returns the conversion factor between two units at the given location and GMT date.
     * <p>
     * If no factor can be found, an OLI_LIB_DataNotFoundException is thrown.
     * <p>
     * If only a reverse conversion unit2->unit1 is found, 1 / conversion factor of unit2->unit1 is returned instead
     * 
     * @param srcUnitID
     * @param destUnitID
     * @param locationID
     * @param gmtDateTime
     * @return
     * @throws OException
     * @throws OLI_LIB_DataNotFoundException
     */

    public static double getEnergyConversionFactor(int srcUnitID, int destUnitID, int locationID, ODateTime gmtDateTime) throws OException, OLI_LIB_DataNotFoundException
    {
        return getEnergyConversionFactor(srcUnitID, destUnitID, locationID, gmtDateTime, true);
    }

    /**
     * Only the exact location is searched, together with the reversed pair; there is no zone or
     * pipeline fallback here.
     */
    private static double getEnergyConversionFactor(int srcUnitID, int destUnitID, int locationID, ODateTime gmtDateTime, boolean recursiveSearch) throws OException, OLI_LIB_DataNotFoundException
    {
        String sql;
        Table resultTable;

        if (srcUnitID == destUnitID)
            return 1;

        resultTable = Table.tableNew();

        double conversionFactor = 0;

        // Latest effective factor up to the given date, highest version first
        StringBuilder stringBuilder = new StringBuilder();

        // Picks the latest effective_gmt_date not later than gmtDateTime. Among rows sharing that
        // date the highest version_number is first, and row 1 is read. Example: factors effective
        // at t1 and t3 with a date between them use t1's factor.
        stringBuilder.append("SELECT effective_gmt_date,");
        stringBuilder.append("\t\tconversion_factor, ");
        stringBuilder.append("\t\tversion_number FROM energy_conversion WHERE src_unit_id = " + srcUnitID + " AND ");
        stringBuilder.append("\t   dest_unit_id = " + destUnitID + " AND ");
        stringBuilder.append("\t   location_id = " + locationID + " AND ");
        stringBuilder.append("      effective_gmt_date IN (");
        stringBuilder.append("\t\t\tSELECT max(effective_gmt_date) ");
        stringBuilder.append("\t\t\tFROM energy_conversion ");
        stringBuilder.append("\t \t\tWHERE src_unit_id = " + srcUnitID + " AND ");
        stringBuilder.append("\t\t   \t\tdest_unit_id = " + destUnitID + " AND ");
        stringBuilder.append("\t\t\t\tlocation_id = " + locationID + " AND ");
        stringBuilder.append("\t\t\t\teffective_gmt_date <= '" + gmtDateTime.formatForDbAccess() + "')");
        stringBuilder.append("ORDER BY version_number DESC");

        sql = stringBuilder.toString();

        try
        {
            // A status of 0 means the query failed. An empty result tries the reversed pair once
            // and returns its reciprocal.
            if (DBaseTable.execISql(resultTable, sql) == 0)
                throw new OException("execISql failed with the following SQL: " + sql);
            else if (resultTable.getNumRows() < 1)
                if (recursiveSearch)
                    conversionFactor = 1 / getEnergyConversionFactor(destUnitID, srcUnitID, locationID, gmtDateTime, false);
                else
                    throw new OLI_LIB_DataNotFoundException("There is no energy conversion factor for these arguments!");
            else
                conversionFactor = resultTable.getDouble(CON_FACTOR, 1);
        }
        finally
        {
            TableUtilities.destroy(resultTable);
        }

        return conversionFactor;
    }

    /**
     * This function loops through all rows and converts the volume into a corresponding row value.
     * <p>
     * The 'gmt_start_date_time' and 'gmt_end_date_time' are read to find the correct intervall that has the highest valid conversion factor
     * 
     * @param table
     *            Table to be converted
     * @param destUnitID
     *            The unit ID to be converted to
     * @param gcvUsageMode
     *            What should be done, if the interval cannot be calculated straight forward?
     * @return The converted_volume column
     * @throws OException
     * @throws OLI_LIB_PartiallyFailedException
     * @throws OLI_LIB_InvalidParameterException
     */
    public static String convertEnergyTable(Table table, int destUnitID, CONVERSION_MODE gcvUsageMode) throws OException, OLI_LIB_InvalidParameterException, OLI_LIB_PartiallyFailedException
    {
        // Failures are collected rather than thrown, so every row is processed before a partial
        // failure is reported with the table attached.
        boolean success = true;
        // a row without GCV data switches to NonGCV for itself only
        final CONVERSION_MODE requestedMode = gcvUsageMode;

        int numRows;

        Table energyConversionTable;
        Table loiTable;

        // Input check
        if (!isNrgTableValid(table))
            throw new OLI_LIB_InvalidParameterException("The given table lacks mandatory columns!");

        // The energy table is read once per call and filtered per row.
        energyConversionTable = getEnergyConversionTable();

        loiTable = Table.tableNew();

        // Add the 'converted_volume' column
        table.addCol(DEST_VOL_COL, COL_TYPE_ENUM.COL_DOUBLE);

        // Get number of rows
        numRows = table.getNumRows();
        // Main Loop
        for (int rowIdx = 1; rowIdx <= numRows; rowIdx++)
        {
            double volumeToConvert;
            double convertedVolume;
            double conversionFactor;

            ODateTime startDate;
            ODateTime endDate;

            int sourceUnitID;
            int activeGCVRow;

            int loi;

            // Get double to be converted
            volumeToConvert = table.getDouble(VOLUME, rowIdx);
            // Get Unit column
            sourceUnitID = table.getInt(DATA_UNIT, rowIdx);
            
            // If the units are equal, no converstion is needed
            if (sourceUnitID == destUnitID)
            {
                // Rows already in the destination unit keep their volume unchanged.
                table.setDouble(DEST_VOL_COL, rowIdx, volumeToConvert);
            }
            else if (Math.abs(volumeToConvert) < EPSILON)
            {
                // Volumes smaller in magnitude than EPSILON become 0 without any factor lookup.
                table.setDouble(DEST_VOL_COL, rowIdx, 0.0);
            }
            else
            {
                conversionFactor = 0.0;

                // Get start date
                startDate = table.getDateTime(GMT_START, rowIdx);

                // Get end date
                endDate = table.getDateTime(GMT_END, rowIdx);

                loi = table.getInt(LOI, rowIdx);
                gcvUsageMode = requestedMode;

                try
                {
                    // Get table with all possible loi conversion factors for both units (sourceUnit ,destinationUnit)
                    Table loiFactors = getLoiEnergy(energyConversionTable, sourceUnitID, destUnitID, loi);
                    // The previous row's loiTable is destroyed before being replaced. On
                    // DataNotFound the old, cleared table stays, but NonGCV never reads it.
                    TableUtilities.destroy(loiTable);
                    loiTable = loiFactors;
                }
                catch (OLI_LIB_DataNotFoundException e)
                {
                    // No GCV is implemented on that location: convert without GCV
                    gcvUsageMode = CONVERSION_MODE.NonGCV;
                }

                // Select correct GCV interval according to given option
                switch (gcvUsageMode)
                {
                    // Average: if the start lies before the first factor, plain unit conversion is
                    // used, or 0 and a failure if none exists. An interval that crosses a factor
                    // change gets the time-weighted average. Otherwise the factor active at start
                    // applies.
                    case Average:

                        try
                        {
                            // If there is no GCV found, covert the unit without GCV.
                            if (!isGCVDefined(startDate, loiTable))
                            {
                                //If there cannot be found any conversion factors at all, the converted volume is set to zero
                                try
                                {
                                    convertedVolume = UnitConversion.convertUnit(volumeToConvert, sourceUnitID, destUnitID);
                                }
                                catch (OLI_LIB_DataNotFoundException e)
                                {
                                    convertedVolume=0.0;
                                    success=false;
                                }
                                table.setDouble(DEST_VOL_COL, rowIdx, convertedVolume);
                                continue;
                            }

                            // The GCV changes within the interval, take the average
                            if (!isGCVStable(startDate, endDate, loiTable))
                            {
                                conversionFactor = averageConFactor(startDate, endDate, loiTable);
                                // This break leaves the switch, so the averaged factor goes
                                // straight to the multiplication below.
                                break;
                            }
                        }
                        catch (OLI_LIB_DataNotFoundException e1)
                        {
                            // if there is no GCV data found, it could have thrown in isGCVStable
                        }

                        // Take the last GHV that is not in future
                        activeGCVRow = getActiveGCV(startDate, loiTable, false);
                        if (activeGCVRow > 0)
                        {
                            conversionFactor = loiTable.getDouble(CON_FACTOR, activeGCVRow);
                            break;
                        }
                        success = false;
                        conversionFactor = 0.0;
                        break;

                    // FirstHour uses the factor active at the interval start and ignores later
                    // changes. With none, the row gets 0 and counts as failed.
                    case FirstHour:
                        // Get last GHV that is not in future
                        activeGCVRow = getActiveGCV(startDate, loiTable, false);
                        if (activeGCVRow > 0)
                        {
                            conversionFactor = loiTable.getDouble(CON_FACTOR, activeGCVRow);
                            break;
                        }
                        success = false;
                        conversionFactor = 0.0;
                        break;
                    // NonGCV uses the location-independent unit_conversion factor. A missing
                    // factor writes 0 and marks a failure.
                    case NonGCV:
                        try
                        {
                            conversionFactor = UnitConversion.getUnitConversionFactor(sourceUnitID, destUnitID);
                            break;
                        }
                        catch (OLI_LIB_DataNotFoundException e1)
                        {
                            table.setDouble(DEST_VOL_COL, rowIdx, 0.0);
                            success = false;
                            continue;
                        }
                    // Split: a start without a factor marks the row failed. If the end has none
                    // either, nothing is written for the row.
                    case Split:
                        // If the start of the interval has no GCV, the row counts as failed. If the end has none either, the row is skipped
                        try
                        {
                            if (!isGCVDefined(startDate, loiTable))
                            {
                                success = false;
                                if (!isGCVDefined(endDate, loiTable))
                                    continue;
                            }

                            // Check if the interval needs to be split
                            if (!isGCVStable(startDate, endDate, loiTable))
                            {
                                // Inserts the second part of the interval as the next row, which is processed in the following iteration
                                splitInterval(table, rowIdx, loiTable);
                                // numRows grows so the loop also visits the inserted second half,
                                // which may be split again.
                                numRows++;
                            }
                        }
                        catch (OLI_LIB_DataNotFoundException e1)
                        {
                            // Assume no conversion
                            table.setDouble(DEST_VOL_COL, rowIdx, 0.0);
                            success = false;
                            continue;
                        }

                        // Get last GHV that is not in future
                        activeGCVRow = getActiveGCV(startDate, loiTable, false);
                        if (activeGCVRow > 0)
                        {
                            conversionFactor = loiTable.getDouble(CON_FACTOR, activeGCVRow);
                            break;
                        }
                        success = false;
                        conversionFactor = 0.0;
                        break;
                    default:
                        throw new OException("Should never happen! Invalid mode: " + gcvUsageMode.toString());
                }

                // Conversion factor determined
                convertedVolume = volumeToConvert * conversionFactor;
                table.setDouble(DEST_VOL_COL, rowIdx, convertedVolume);

                // Rows are cleared after each converted row; the next converted row replaces the
                // table anyway.
                loiTable.clearDataRows();
            }
        } // End of unit loop

        TableUtilities.destroy(energyConversionTable);
        TableUtilities.destroy(loiTable);
        if (!success)
            throw new OLI_LIB_PartiallyFailedException("Some rows can't be converted! Their converted_volume-values are zero. See the exceptions errorTable for results!",table);
        else
            return DEST_VOL_COL;
    }

    /**
     * Returns the average conversion factor over the given period
     * <p>
     * Each conversion factor is weighted with the seconds it is valid within the period
     * 
     * @param start
     * @param end
     * @param table
     * @return
     * @throws OException
     * @throws OLI_LIB_InvalidParameterException
     */
    private static double averageConFactor(ODateTime start, ODateTime end, Table table) throws OException, OLI_LIB_InvalidParameterException
    {
        double sum = 0;
        int secondsPerRow;
        ODateTime dateOfChange;
        int destinationStartRow, numRows = 0;
        // Each factor is weighted by the seconds it is active inside the interval. Example: over
        // 7200 s, factor 2.0 is active at start and 3.0 takes effect after 3600 s, giving (3600 *
        // 2.0 + 3600 * 3.0) / 7200 = 2.5.
        int secondsDifference = ODateTimeUtilities.getSecondsBetweenGMT(start, end);

        numRows = table.getNumRows();
        do
        {
            // This needs a factor active at start, which callers check with isGCVDefined first.
            // Each pass covers from start to the next effective date inside the interval, or to
            // end if there is none.
            destinationStartRow = getActiveGCV(start, table, false);
            if ((destinationStartRow + 1 <= numRows) && ODateTimeUtilities.compare(table.getDateTime(EFFECTIVE_DATE, destinationStartRow + 1), end) < 0)
            {
                dateOfChange = table.getDateTime(EFFECTIVE_DATE, destinationStartRow + 1);
            }
            else
            {
                dateOfChange = end;
            }
            double avgConFac = table.getDouble(CON_FACTOR, destinationStartRow);
            secondsPerRow = ODateTimeUtilities.getSecondsBetweenGMT(start, dateOfChange);
            sum += (secondsPerRow) * avgConFac;

            // Previous operation is finished, set a new start
            start = dateOfChange;
        }
        while (ODateTimeUtilities.compare(start, end) == -1 && numRows > destinationStartRow);

        return sum / secondsDifference;
    }

    // Table functions

    /**
     * @param sortedEnergyTable
     * @param sourceUnitID
     * @param endUnitID
     * @param loi
     * @return Table with the conversion factors from sourceUnitID to endUnitID for the location
     * @throws OLI_LIB_DataNotFoundException
     * @throws OException
     */
    private static Table getLoiEnergy(Table sortedEnergyTable, int sourceUnitID, int endUnitID, int loi) throws OException, OLI_LIB_DataNotFoundException, OLI_LIB_InvalidParameterException
    {
        Table directFactors, reverseFactors;

        directFactors = Table.tableNew();
        reverseFactors = Table.tableNew();

        // Get all relevant conversion factors in both directions
        directFactors.select(sortedEnergyTable, "*", "src_unit_id EQ " + sourceUnitID + " AND dest_unit_id EQ " + endUnitID);
        reverseFactors.select(sortedEnergyTable, "*", "src_unit_id EQ " + endUnitID + " AND dest_unit_id EQ " + sourceUnitID);

        directFactors.sortCol(EFFECTIVE_DATE);
        reverseFactors.sortCol(EFFECTIVE_DATE);

        if (reverseFactors.getNumRows() < 1 && directFactors.getNumRows() < 1)
            throw new OLI_LIB_DataNotFoundException("No single conversion factor found!");

        // If both tables are not empty, we need to process them
        Table directLoiFactors = null, reverseLoiFactors = null;
        try
        {
            directLoiFactors = buildUniqueLoi(directFactors, loi);
            reverseLoiFactors = buildUniqueLoi(reverseFactors, loi);
        }
        catch (OLI_LIB_InvalidParameterException e)
        {
            e.printStackTrace();
            throw e;
        }

        reverseLoiFactors.sortCol(EFFECTIVE_DATE);
        directLoiFactors.sortCol(EFFECTIVE_DATE);

        if (reverseLoiFactors.getNumRows() > 0)
        {
            boolean firstFound = false;

            ODateTime startDate2 = reverseLoiFactors.getDateTime(EFFECTIVE_DATE, 1);
            if (directLoiFactors.getNumRows() > 0)
            {
                ODateTime startDate1 = directLoiFactors.getDateTime(EFFECTIVE_DATE, 1);
                try
                {
                    // Analyse first index item for directLoiFactors and reverseLoiFactors.
                    firstFound = (ODateTimeUtilities.compare(startDate2, startDate1) < 0);
                    // Reverse factors are used only when they begin before the first direct
                    // factor, and then only for the time up to it, after being inverted.
                    if (firstFound)
                    {
                        // Append part of reverseLoiFactors to directLoiFactors

                        invertFactor(reverseLoiFactors);
                        // preferAbove excludes a reverse row with the same effective date as the
                        // first direct row, so the direct factor wins at that instant.
                        int crossOverIndex = getActiveGCV(directLoiFactors.getDateTime(EFFECTIVE_DATE, 1), reverseLoiFactors, true);

                        reverseLoiFactors.copyRowAddRange(1, crossOverIndex, directLoiFactors);
                        directLoiFactors.sortCol(EFFECTIVE_DATE);

                    }
                }
                catch (OLI_LIB_InvalidParameterException e)
                {
                    throw e;
                }
            }
            else
            {
                // With only reverse factors for this location, the whole inverted reverse set is
                // used.
                invertFactor(reverseLoiFactors);
                directLoiFactors = reverseLoiFactors.copyTable();
                directLoiFactors.sortCol(EFFECTIVE_DATE);
            }
        }

        TableUtilities.destroy(reverseLoiFactors);
        TableUtilities.destroy(reverseFactors);
        TableUtilities.destroy(directFactors);

        // Set location to current one. This is useful for generating error message.
        directLoiFactors.setColValInt(LOI, loi);
        return directLoiFactors;
    }

    private static void invertFactor(Table table) throws OException
    {
        int numRows = table.getNumRows();
        for (int ii = 1; ii <= numRows; ii++)
        {
            // Example: 0.25 becomes 4.0.
            table.setDouble(CON_FACTOR, ii, 1 / table.getDouble(CON_FACTOR, ii));
        }
        table.sortCol(EFFECTIVE_DATE);
    }

    /**
     * This function returns table with the local location conversion factors.
     * <p>
     * The conversion factors and their validation times are completed from the zone or the pipline.
     * 
     * @param sortedEnergyTable
     * @param loi
     * @return
     * @throws OException
     * @throws OLI_LIB_InvalidParameterException
     */
    private static Table buildUniqueLoi(Table sortedEnergyTable, int loi) throws OException, OLI_LIB_InvalidParameterException
    {
        Table pipelineFactors, locationFactors, zoneFactors, returnTable;


        locationFactors = Table.tableNew();
        zoneFactors = Table.tableNew();
        pipelineFactors = Table.tableNew();

        int zone = Location.getZone(loi);
        int pipeline = Location.getPipeline(loi);

        // Get the factors of the location, of its zone and of its pipeline
        locationFactors.select(sortedEnergyTable, "*", "location_id EQ " + loi);
        // Zone rows belong to other locations of the same zone. Pipeline rows are those with both
        // location_id and zone_id negative.
        zoneFactors.select(sortedEnergyTable, "*", "zone_id EQ " + zone + " AND location_id NE " + loi);
        pipelineFactors.select(sortedEnergyTable, "*", "pipeline_id EQ " + pipeline + " AND location_id LT 0 AND zone_id LT 0");

        locationFactors.sortCol(EFFECTIVE_DATE);
        zoneFactors.sortCol(EFFECTIVE_DATE);
        pipelineFactors.sortCol(EFFECTIVE_DATE);

        returnTable = locationFactors.copyTable();
        returnTable.sortCol(EFFECTIVE_DATE);

        // LOI or Zone:
        if (returnTable.getNumRows() > 0)
        {
            if (zoneFactors.getNumRows() > 0)
            {
                int activeConFactorRow;
                // Zone factors fill only the time before the first location factor; only zone rows
                // strictly earlier than it are added. Example: location factors from t5 and zone
                // factors at t1, t3 and t5 add the zone rows t1 and t3.
                activeConFactorRow = getActiveGCV(returnTable.getDateTime(EFFECTIVE_DATE, 1), zoneFactors, true);

                if (activeConFactorRow > 0)
                {
                    zoneFactors.copyRowAddRange(1, activeConFactorRow, returnTable);
                }
            }
        }
        else
        {
            // Without any location factors, all zone factors are taken as they are.
            zoneFactors.copyRowAddAll(returnTable);
        }

        // Pipeline:
        if (returnTable.getNumRows() > 0)
        {
            if (pipelineFactors.getNumRows() > 0)
            {
                int activeConFactorRow;
                // Pipeline factors likewise fill only the time before the earliest location or
                // zone factor now in returnTable.
                activeConFactorRow = getActiveGCV(returnTable.getDateTime(EFFECTIVE_DATE, 1), pipelineFactors, true);

                if (activeConFactorRow > 0)
                {
                    pipelineFactors.copyRowAddRange(1, activeConFactorRow, returnTable);
                }
            }
        }
        else
        {
            pipelineFactors.copyRowAddAll(returnTable);
        }

        // Override the locations. They may differ from the factors location, but the copied entries are considered valid for the current one
        returnTable.setColValInt(LOI, loi);
        returnTable.sortCol(EFFECTIVE_DATE);
        TableUtilities.destroy(locationFactors);
        TableUtilities.destroy(zoneFactors);
        TableUtilities.destroy(pipelineFactors);

        return returnTable;
    }

    /**
     * Splits the interval of table in two at the next change of the conversion factor.
     * 
     * @param table
     * @param row
     * @param loiTable
     * @throws OException
     * @throws OLI_LIB_InvalidParameterException
     */
    private static void splitInterval(Table table, int row, Table loiTable) throws OException, OLI_LIB_InvalidParameterException
    {
        // Get next split point
        int nextFactorRow;
        ODateTime splitTime;

        // This relies on a factor active at the row start and a later one starting inside the
        // interval, which isGCVStable returning false guarantees. The row keeps start to
        // splitTime; the copy, with all other columns unchanged, gets splitTime to end.
        nextFactorRow = getActiveGCV(table.getDateTime(GMT_START, row), loiTable, false) + 1; // Row of the first factor that starts after the interval start
        splitTime = loiTable.getDateTime(EFFECTIVE_DATE, nextFactorRow);

        table.insertRowAfter(row);
        table.copyRow(row, table, row + 1);

        table.setDateTime(GMT_END, row, splitTime);
        table.setDateTime(GMT_START, row + 1, splitTime);
    }

    /**
     * 
     * @param startDate
     * @param endDate
     * @param queryResult
     * @return <code>true</code>, if it is stable, <code>false</code> if it needs to be split
     * @throws OException
     * @throws OLI_LIB_DataNotFoundException
     * @throws OLI_LIB_InvalidParameterException
     */
    private static boolean isGCVStable(ODateTime startDate, ODateTime endDate, Table queryResult) throws OException, OLI_LIB_DataNotFoundException, OLI_LIB_InvalidParameterException
    {

        int startRow, endRow;
        // Get start GMH row
        // If the corresponding row has changed for the end date, we have a conflict in dates and interval needs to be split.

        startRow = getActiveGCV(startDate, queryResult, false);
        endRow = getActiveGCV(endDate, queryResult, false);

        // If found rows are equal, they can be converted normally
        if (startRow == endRow)
        {
            // Example: factors at t1 and t2 with an interval from t1 to exactly t2 give start row
            // 1 and end row 2. The end equals t2, so the interval counts as stable and is not
            // split.
            return true;
        }
        // The next factor starts exactly at the end of the interval
        else if ((endRow - startRow) == 1 && ODateTimeUtilities.compare(queryResult.getDateTime(EFFECTIVE_DATE, endRow), endDate) == 0)
        {
            return true;

        }
        // Otherwise the interval needs to be split
        else
            return false;
    }

    /**
     * 
     * @param date
     *            Date which needs to be found
     * @param refTable
     *            Table which is to be searched
     * @param preferAbove
     *            true = on an exact match of the date, the row before is returned
     * @return Last row whose effective date is not later than the date, 0 if there is none
     * @throws OLI_LIB_InvalidParameterException
     */
    private static int getActiveGCV(ODateTime date, Table refTable, boolean preferAbove) throws OLI_LIB_InvalidParameterException, OException
    {
        // refTable must be sorted ascending by effective_gmt_date. Example with effective times t1
        // < t2 < t3: a date equal to t2 gives row 2, or row 1 with preferAbove. A date between t2
        // and t3 gives row 2. A date before t1 gives 0.
        int ii = 0;

        // Start from bottom and skip all rows that start after the date
        for (ii = refTable.getNumRows(); ii >= 1 && ODateTimeUtilities.compare(date, refTable.getDateTime(EFFECTIVE_DATE, ii)) < 0; ii--)
        {
        }

        if (ii == 0)
            return 0;
        if (!preferAbove)
            return ii;

        if (ODateTimeUtilities.compare(date, refTable.getDateTime(EFFECTIVE_DATE, ii)) == 0)
            ii = ii - 1;

        return ii;
    }

    // Control
    /**
     * This checks if there is a GCV for the date. If not, the defined dates start after the currently processed interval.
     * 
     * @param date
     * @param queryResult
     * @return
     * @throws OException
     * @throws OLI_LIB_InvalidParameterException
     */
    private static boolean isGCVDefined(ODateTime date, Table queryResult) throws OException, OLI_LIB_InvalidParameterException
    {
        // Check if GCV is defined at all!
        if (queryResult.getNumRows() < 1 || ODateTimeUtilities.compare(date, queryResult.getDateTime(EFFECTIVE_DATE, 1)) == -1)
        {
            // This depends on the ascending sort: a date earlier than the first effective date has
            // no active factor.
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * @param datas
     * @return true, if all mandatory columns are available in the source table in order to run the energy unit conversion
     * @throws OException
     */
    private static boolean isNrgTableValid(Table datas) throws OException
    {
        // Only the presence of the columns is checked, not their types.
        if (datas.getColNum("gmt_start_date_time") < 1)
            return false;

        if (datas.getColNum("gmt_end_date_time") < 1)
            return false;

        if (datas.getColNum("volume") < 1)
            return false;

        if (datas.getColNum("unit") < 1)
            return false;

        if (datas.getColNum("location_id") < 1)
            return false;

        return true;
    }

    public enum CONVERSION_MODE
    {
        /**
         * The average GHV of the hour is used
         */
        Average, /**
         * Intervals are split into as many as possible
         */
        Split, /**
         * Take the GHV of the first hour in the interval
         */
        FirstHour, /**
         * With NonGCV, all the rows shall be assume to have no GCV support. Normal conversion for all
         */
        NonGCV;
    }
}
