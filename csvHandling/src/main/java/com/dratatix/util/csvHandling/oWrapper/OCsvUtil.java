/*
 * Static helpers for loading CSV input files into OpenJVS tables and handling the files around
 * that load. They list files in a folder by a wildcard pattern, move a processed file to an output
 * or error folder, and copy data from raw CsvFileData or typed CsvParsedData into a Table one
 * column at a time. They can also save a Table as a user table and turn double columns into
 * formatted string columns. Both fill paths first check each row's field count against the
 * target's column count, then size the target from the data rows, then pick the column routine by
 * type. Table columns are 1-based, while CSV and parsed-data columns are 0-based, so calls between
 * them add or subtract one. The class holds no mutable state, only constant prefixes and a table
 * name.
 */
package com.dratatix.util.csvHandling.oWrapper;

import com.olf.openjvs.DBUserTable;
import com.olf.openjvs.DBaseTable;
import com.olf.openjvs.OException;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import com.olf.openjvs.enums.OLF_RETURN_CODE;
import com.dratatix.util.csvHandling.CsvFileData;
import com.dratatix.util.csvHandling.exception.ColumnException;
import com.dratatix.util.csvHandling.exception.ColumnParseException;
import com.dratatix.util.csvHandling.oWrapper.column.ColumnType;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnBoolean;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnDate;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnDouble;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnInteger;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnODate;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnODateTime;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnString;
import com.dratatix.util.csvHandling.oWrapper.dataObjects.CsvParsedData;
import com.dratatix.util.logging.PluginLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.LinkedList;
import java.util.regex.Pattern;

public class OCsvUtil {

    private static final String className = OCsvUtil.class.getSimpleName();
    /**
     * Prefix put in front of every log line and most exception messages from this class, so their
     * source can be told apart in the shared plugin log.
     */
    private static final String classId = "CSVH-" + className + ": ";

    /**
     * User table read whole by getChannelTypes.
     */
    private static final String USER_TABLE_CHANNEL_TYPE = "user_csv_channel_type";

    public OCsvUtil() {
        super();
    }

    /**
     * Runs a SELECT * on the channel-type user table into a new Table and returns it, so the
     * caller owns that table and must destroy it. If the query fails, the new table is destroyed
     * before the OException is thrown, so nothing is left allocated on the error path.
     */
    public Table getChannelTypes() throws OException {
        Table outTable = Table.tableNew();

        String strSql = "SELECT * FROM " + USER_TABLE_CHANNEL_TYPE + "";
        int queryResult = DBaseTable.execISql(outTable, strSql);
        OLF_RETURN_CODE ret = OLF_RETURN_CODE.fromInt(queryResult);
        if (ret != OLF_RETURN_CODE.OLF_RETURN_SUCCEED) {
            String msg = classId + "Could not receive data from the db table \"" + USER_TABLE_CHANNEL_TYPE + "\".";
            PluginLog.error(msg);
            outTable.destroy();
            throw new OException(msg);
        }

        return outTable;
    }

    /**
     * Returns a List of all files in the input folder of the given config matching its file name pattern
     * 
     * @param config
     *            providing the input folder and the file name pattern
     * @return a List of the filenames in the given folder
     */
    public static LinkedList<String> getFileList(OCsvConfig config) {
        // Takes the folder and the wildcard pattern from the config and returns the same full-path
        // list as the two-argument overload.
        return getFileList(config.getFolderInPath(), config.getFileNamePattern());
    }

    /**
     * Returns a List of all files in the given jFolder using the nameFilter String
     * 
     * @param pathIn
     *            to seek for files for example <i>C:\data</i>
     * @param nameFilterWithWildCards
     *            to filter the names of the files for example <i>*.txt</i>
     * @return a List of the filenames in the given folder,
     */
    public static LinkedList<String> getFileList(String pathIn, String nameFilterWithWildCards) {
        // Returns full paths (pathIn + separator + name), never bare names, and skips
        // subdirectories. An empty pathIn, or a path for which File.list returns null (for example
        // a path that is not a directory), gives an empty list rather than an exception.
        PluginLog.debug(classId + "Start getting list of all files in the folder " + pathIn + " and the name pattern " + nameFilterWithWildCards + ".");
        String[] directoryList;
        String actualFileName = "";
        LinkedList<String> listFiles = new LinkedList<String>();

        if (pathIn.length() == 0) {
            return listFiles;
        }
        File filePath = new File(pathIn);
        directoryList = filePath.list();
        if (directoryList == null) {
            return listFiles;
        }

        // Exact "*.*" is handled apart from the other patterns and accepts every non-directory
        // entry, including names with no dot. The general branch below would build ".*" + quoted
        // "." + ".*" from it and so demand a dot.
        if (nameFilterWithWildCards.equals("*.*")) {
            for (int i = 0; i < directoryList.length; i++) {
                actualFileName = directoryList[i];
                File actualFile = new File(filePath, actualFileName);

                if (!actualFile.isDirectory()) {
                    listFiles.add(pathIn + File.separator + actualFileName);
                }
            }
            return listFiles;
        } else {
            // The -1 limit keeps empty trailing parts, so each "*" yields a split point even at
            // the ends: "*.txt" gives ["", ".txt"] and "data*" gives ["data", ""].
            String[] nameFilterArray = nameFilterWithWildCards.split("\\*", -1);

            String actualFilter = "";

            // the parts of the pattern follow one another in the name, a wildcard stands for any text between them
            for (int k = 0; k < nameFilterArray.length; k++) {
                // Each literal part is wrapped with Pattern.quote so dots and other regex
                // characters in the file pattern match only themselves, and the parts are joined
                // by ".*". For "*.txt" the result is quote("") + ".*" + quote(".txt"), which
                // matches "a.txt" but not "a.txt.bak".
                actualFilter = actualFilter + (k > 0 ? ".*" : "") + Pattern.quote(nameFilterArray[k]);
            }

            for (int i = 0; i < directoryList.length; i++) {
                actualFileName = directoryList[i];
                File actualFile = new File(filePath, actualFileName);

                if (!actualFile.isDirectory()) {

                    // String.matches must match the whole name, not a substring, so the pattern's
                    // first and last parts work as a prefix and a suffix.
                    if (actualFileName.matches(actualFilter)) {
                        if (!listFiles.contains(actualFileName)) {
                            String fullName = pathIn + File.separator + actualFileName;
                            listFiles.add(fullName);
                        }
                    }
                }
            }
        }

        PluginLog.debug(classId + "Finished getting list of files.");

        return listFiles;
    }

    /**
     * Moves one file and returns the destination's absolute path, or an empty string when either
     * argument is empty, in which case nothing is done. pathTo can be an existing folder, a target
     * file name with the same suffix as the source, or an absolute folder path that is created on
     * demand. Any failure is logged and thrown, and an existing destination is never overwritten.
     */
    public static String moveFileFromTo(String pathTo, String completeFileNameFrom) throws Exception {
        PluginLog.debug(classId + "Start moving File " + completeFileNameFrom + " to folder " + pathTo + ".");
        File destFile = null;
        String returnText = "";

        if (pathTo.length() > 0 && completeFileNameFrom.length() > 0) {
            File srcFile = new File(completeFileNameFrom);
            if (srcFile.exists() == false) {
                String msg = classId + "The file \"" + completeFileNameFrom + "\" does not exist.";
                PluginLog.error(msg);
                throw new FileNotFoundException(msg);
            }

            File toFolder = new File(pathTo);
            // pathTo is not an existing directory, so decide whether it names a target file or a
            // folder that still has to be made.
            if (!toFolder.isDirectory()) {
                // A dot makes pathTo count as a file name. The text from the last dot in each path
                // must be equal: moving "C:\in\b.csv" to "C:\out\a.csv" compares ".csv" with
                // ".csv" and passes, and the file ends up renamed to a.csv.
                if (pathTo.contains(".")) {
                    String suffixTo = pathTo.substring(pathTo.lastIndexOf("."));
                    String suffixFrom = completeFileNameFrom.substring(completeFileNameFrom.lastIndexOf("."));

                    if (!suffixTo.equals(suffixFrom)) {
                        String msg = classId + "The toPath \"" + pathTo + "\" is not a folder and not a filename of the same type like the file to be moved.";
                        PluginLog.error(msg);
                        throw new Exception(msg);
                    }

                    // the toPath is the target file name itself
                    destFile = new File(pathTo);
                    // The parent folders of an explicit target file are created first, because the
                    // rename below does not create missing folders.
                    createFolderStructure(destFile.getParent());
                } else if (toFolder.isAbsolute()) {
                    createFolderStructure(pathTo);

                } else {
                    String msg = classId + "The toPath \"" + pathTo + "\" is not a folder.";
                    PluginLog.error(msg);
                    throw new Exception(msg);
                }
            }

            // destFile is still null only when pathTo is or became a folder, so the source keeps
            // its own name inside it.
            if (destFile == null) {
                destFile = new File(pathTo, srcFile.getName());
            }

            // Refuses to replace an existing file of the same destination name; the source stays
            // where it is.
            if (destFile.exists()) {
                String msg = classId + "The file \"" + srcFile.getName() + "\" allready exists in the folder \""
                        + pathTo + "\". The file will not be moved.";
                PluginLog.error(msg);
                throw new Exception(msg);
            }
            try {
                // File.renameTo reports most failures by returning false rather than throwing, so
                // the result has to be checked here.
                if (srcFile.renameTo(destFile) == false) {
                    String msg = classId + "The file \"" + completeFileNameFrom + "\" could not be moved.";
                    PluginLog.error(msg);
                    throw new Exception(msg);
                }
            } catch (SecurityException e) {
                String msg = classId + e.getMessage();
                PluginLog.error(msg);
                throw new Exception(msg);
            } catch (NullPointerException e) {
                String msg = classId + e.getMessage();
                PluginLog.error(msg);
                throw new Exception(msg);
            }

            // Control if file was moved correct.
            if (destFile.exists() == false) {
                String msg = classId + "The moved File \"" + completeFileNameFrom + "\" could not be found in the to Folder " + pathTo + "\".";
                PluginLog.error(msg);
                throw new Exception(msg);
            }

        }
        PluginLog.debug(classId + "Finished moving File.");
        if (destFile != null) {
            returnText = destFile.getAbsolutePath();
        }
        return returnText;

    }

    /**
     * Creates the Folderstructure of the given Path as far as it doesn't exist
     * 
     * @param path
     *            to create the folder-structure
     * @throws Exception
     */
    public static void createFolderStructure(String path) throws Exception {
        // Creates missing folders from the root downward by recursing on the parent before calling
        // mkdir, because mkdir makes only one level. Existing folders are left alone. The exists
        // check after mkdir turns a silent false from mkdir into an exception naming the path.
        File folderToCreate = new File(path);
        if (!folderToCreate.exists()) {
            createFolderStructure(folderToCreate.getParent());
            folderToCreate.mkdir();

            if (!folderToCreate.exists()) {
                throw new Exception("The directory \"" + path + "\" could not be created. Please check if you have the rights to do this.");
            }
        }
    }

    /**
     * Saves the given OTable into the Database using the Table.getTableName() as name.
     * 
     * @param tableToSave
     *            is the Table to be saved.
     * @throws com.olf.openjvs.OException
     */
    public static void saveTableToDatabase(Table tableToSave) throws OException {
        // Replaces the user table named by tableToSave.getTableName() with the table's structure
        // and rows in three steps: drop if present, create, insert. Each step stops with an
        // OException on a non-success code. If create or insert fails after a successful drop, the
        // previous user table is already gone.
        PluginLog.debug(classId + "Start saving Table with the name " + tableToSave.getTableName() + " to the Database.");

        // Drop table if it exists
        int returnCode = 0;
        // userTableIsValid returning 1 means a user table of that name is present, so it is
        // dropped first and the create below starts from no table.
        if (DBUserTable.userTableIsValid(tableToSave.getTableName()) == 1) {
            returnCode = DBUserTable.drop(tableToSave);
            if (returnCode != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt()) {
                String msg = classId

                        + "Unable to drop user table " + tableToSave.getTableName() + ". The return code is "
                        + OLF_RETURN_CODE.OLF_RETURN_APP_FAILURE.toInt();
                PluginLog.error(msg);
                throw new OException(msg);
            }
        }

        // Create table
        returnCode = DBUserTable.create(tableToSave);
        if (returnCode != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt()) {
            String msg = classId

                    + "Could not create " + tableToSave.getTableName() + ". The return code is "
                    + OLF_RETURN_CODE.OLF_RETURN_APP_FAILURE.toInt();
            PluginLog.error(msg);
            throw new OException(msg);
        }

        // Writes all rows of tableToSave into the newly created user table.
        returnCode = DBUserTable.insert(tableToSave);
        if (returnCode != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt()) {
            String msg = classId

                    + "Could not save " + tableToSave.getTableName() + " to database, returncode was " + returnCode + ".";
            PluginLog.error(msg);
            throw new OException(msg);
        }

        PluginLog.debug(classId + "Finish saving Table to the Database.");
    }

    /**
     * Fills the given Table with the data from the given parsedData Object.
     * 
     * @param returnTable
     *            the Table to be filled with the data.
     * @param parsedData
     *            a CsvParsedData Object with the parsed Data.
     * @param fillColumnNames
     *            true => The Table column names will be filled
     *            false => Only the data will be filled.
     * @throws Exception
     */
    public static void fillTable(Table returnTable, CsvParsedData parsedData, boolean fillColumnNames) throws Exception {
        // Copies typed columns from parsedData into returnTable. parsed column n goes to table
        // column n+1. The checks run first, so size, column count and column types are settled
        // before any cell is written. When fillColumnNames is true, table column names are
        // overwritten with the parsed names. Otherwise the table keeps the names it already has.
        PluginLog.debug(classId + "Start filling data from a given CsvParsedData into the given Table.");
        doControlsTableAndCsvParsedData(returnTable, parsedData);

        // An empty table is grown to the parsed row count. A non-empty one was already required to
        // have exactly that count.
        if (returnTable.getNumRows() == 0) {
            returnTable.addNumRows(parsedData.getNumRows());
        }

        int jCols = parsedData.getNumCols();
        if (fillColumnNames == true) {
            PluginLog.debug(classId + "Setting Table column Names using Names from the CsvParsedData Object.");

            for (int col = 0; col < jCols; col++) {
                returnTable.setColName(col + 1, parsedData.getColumnName(col));
            }
        }

        for (int col = 0; col < jCols; col++) {
            ColumnType type = parsedData.getColumnType(col);

            if (type == ColumnType.ODateTime) {
                ColumnMovement.putODateTimeColumnIntoTable(returnTable, (CsvColumnODateTime) parsedData.getColumn(col), col + 1);
            } else if (type == ColumnType.ODate) {
                ColumnMovement.putODateColumnIntoTable(returnTable, (CsvColumnODate) parsedData.getColumn(col), col + 1);
            } else if (type == ColumnType.Double) {
                ColumnMovement.putDoubleColumnIntoTable(returnTable, (CsvColumnDouble) parsedData.getColumn(col), col + 1);
            } else if (type == ColumnType.Integer) {
                ColumnMovement.putIntegerColumnIntoTable(returnTable, (CsvColumnInteger) parsedData.getColumn(col), col + 1);
            } else if (type == ColumnType.String) {
                ColumnMovement.putStringColumnIntoTable(returnTable, (CsvColumnString) parsedData.getColumn(col), col + 1);
            } else if (type == ColumnType.Boolean) {
                ColumnMovement.putBooleanColumnIntoTable(returnTable, (CsvColumnBoolean) parsedData.getColumn(col), col + 1);
            } else if (type == ColumnType.Date) {
                // A generic Date column has no fixed OpenJVS type, so it is first converted to an
                // ODate or ODateTime column chosen by the target table column's type, and then
                // moved.
                CsvColumnDate dateColumn = (CsvColumnDate) parsedData.getColumn(col);
                int tabColType = returnTable.getColType(col + 1);
                if (tabColType == COL_TYPE_ENUM.COL_DATE.toInt()) {

                    CsvColumnODate oDateColumn = new CsvColumnODate();
                    // The name is copied onto the converted column only when names are being
                    // filled.
                    if (fillColumnNames == true) {
                        oDateColumn.setName(dateColumn.getName());

                    }
                    ColumnTransform.convertDateColumnIntoODateColumn(dateColumn, oDateColumn);
                    ColumnMovement.putODateColumnIntoTable(returnTable, oDateColumn, col + 1);
                } else if (tabColType == COL_TYPE_ENUM.COL_DATE_TIME.toInt()) {
                    CsvColumnODateTime oDateTimeColumn = new CsvColumnODateTime();
                    if (fillColumnNames == true) {
                        oDateTimeColumn.setName(dateColumn.getName());
                    }
                    ColumnTransform.convertDateColumnIntoODateColumn(dateColumn, oDateTimeColumn);
                    ColumnMovement.putODateTimeColumnIntoTable(returnTable, oDateTimeColumn, col + 1);
                } else {
                    String message = classId + "The actual jColumn (" + col + ") is from the type Date. Bute the Type of the column"
                            + " is not from the Type ODate or ODateTime. The actual column Type of the Table is " + COL_TYPE_ENUM.fromInt(tabColType);
                    PluginLog.error(message);
                    throw new ColumnParseException(message);
                }
            } else {
                String msg = classId + "The type of the column " + col + " could not be recionized. The found type is " + type.toString() + ".";
                PluginLog.error(msg);
                throw new OException(msg);
            }
        }
        PluginLog.debug(classId + "Finish filling data from a given CsvParsedData into the given Table.");
    }

    /**
     * fills the Object of CsvParsedData with the data of the CsvFileData Object.
     * 
     * @param parsedData to fill with data.
     * @param csvFileData to fill the parsedData with.
     * @param config
     * @throws Exception
     */
    public static void fillCsvParsedData(CsvParsedData parsedData, CsvFileData csvFileData, OCsvConfig config)
            throws Exception {
        // Parses the raw CSV rows into the typed columns that parsedData already defines. After
        // the structure check, the data row count is total rows minus header rows: for example, 12
        // rows with 2 header rows gives 10. An empty parsedData is grown to 10 rows, and a
        // non-empty one must already hold exactly 10. Column n of the file fills parsed column n.
        PluginLog.debug(classId + "Start filling CsvParsedData from the CsvFileData Object.");
        try {
            controlStructureCsvData(csvFileData, parsedData, config);
            int jCols = parsedData.getNumCols();

            int nOfHeaderRows = config.getNumHeaderRowsComplete();
            int nOfDatarows = csvFileData.getNumRows() - nOfHeaderRows;

            if (parsedData.getNumRows() == 0) {
                // Rows are added only to an empty parsedData, so a caller may presize it. A wrong
                // presize then fails the check below.
                parsedData.addRows(nOfDatarows);
            }

            if (parsedData.getNumRows() != nOfDatarows) {
                String msg = classId + "The number of calculated Data Rows in the CsvFileData Object (" + nOfDatarows + ") "
                        + " are not the same like the rows in the given CsvParsedData Object (" + parsedData.getNumRows() + ").";
                PluginLog.error(msg);
                throw new ColumnException(msg);
            }

            // Each parsed column's declared type picks the ColumnTransform routine that reads and
            // converts that CSV column. Any other type ends the fill with an exception.
            for (int col = 0; col < jCols; col++) {
                ColumnType type = parsedData.getColumnType(col);

                if (type == ColumnType.ODateTime) {
                    ColumnTransform.fillODateTimeCsvColumn(
                            (CsvColumnODateTime) parsedData.getColumn(col),
                            csvFileData, col, config);
                } else if (type == ColumnType.ODate) {
                    ColumnTransform.fillODateCsvColumn(
                            (CsvColumnODate) parsedData.getColumn(col),
                            csvFileData, col, config);
                } else if (type == ColumnType.Double) {
                    ColumnTransform.fillDoubleCsvColumn(
                            (CsvColumnDouble) parsedData.getColumn(col),
                            csvFileData, col, config);
                } else if (type == ColumnType.Integer) {
                    ColumnTransform.fillIntegerCsvColumn(
                            (CsvColumnInteger) parsedData.getColumn(col),
                            csvFileData, col, config);
                } else if (type == ColumnType.String) {
                    ColumnTransform.fillStringColumn(
                            (CsvColumnString) parsedData.getColumn(col),
                            csvFileData, col, config);
                } else if (type == ColumnType.Date) {
                    ColumnTransform.fillDateCsvColumn(
                            (CsvColumnDate) parsedData.getColumn(col),
                            csvFileData, col, config);
                } else if (type == ColumnType.Boolean) {
                    ColumnTransform.fillBooleanCsvColumn(
                            (CsvColumnBoolean) parsedData.getColumn(col),
                            csvFileData, col, config);
                } else {
                    String msg = classId + "The type of the column " + col
                            + " could not be recionized. The found type is "
                            + type.toString()
                            + ".";
                    PluginLog.error(msg);
                    throw new OException(msg);
                }
            }
        } catch (Exception e) {
            String msg = classId + e.getMessage();
            PluginLog.error(msg);
            if (config.isMoveFile()) {
                moveFileFromTo(config.getFolderErrPath(), config.getCsvPath());
            }
            throw new Exception(msg);
        }
        // Runs only after a successful fill, outside the try, so a failing move to the output
        // folder propagates directly and does not send the file to the error folder.
        if (config.isMoveFile()) {
            moveFileFromTo(config.getFolderOutPath(), config.getCsvPath());
        }
        PluginLog.debug(classId + "Finished filling CsvParsedData from the CsvFileData Object.");
    }

    /**
     * Controls,that the structure of the given CsvFileData Object and the structure of the given CsvParsedData Object are the same. (Same Number of
     * columns)<br>
     * 
     * @param csvFileData
     * @param parsedData
     * @param config
     * @throws Exception
     */
    static void controlStructureCsvData(CsvFileData csvFileData, CsvParsedData parsedData, OCsvConfig config)
            throws Exception {
        // Requires the column-name row, the column-title row (each only when its index is 0 or
        // more) and every row from the first data row to the end to have exactly jCols fields. For
        // example, a first data row of 2 in a 5-row file checks rows 2, 3 and 4. The first row
        // that differs stops the check with an exception.
        PluginLog.debug(classId + "Control structure given CsvFileData and CsvParsedData Object.");
        int jCols = parsedData.getNumCols();

        int dataRowStart = config.getFirstDataRow();
        int dataRowEnd = csvFileData.getNumRows();
        if (config.getRowColumnName() >= 0) {
            if (jCols != csvFileData.getNumColsOfRow(config.getRowColumnName())) {
                throw new Exception("The CsvParsedData Object (" + parsedData.getNumCols()
                        + ") and the column name row in the CsvFileData Object("
                        + csvFileData.getNumColsOfRow(config.getRowColumnName()) + ") don't have the same number of columns.");
            }
        }
        if (config.getRowColumnTitle() >= 0) {
            if (jCols != csvFileData.getNumColsOfRow(config.getRowColumnTitle())) {
                throw new Exception("The CsvParsedData Object (" + parsedData.getNumCols()
                        + ") and the column title row in the CsvFileData Object("
                        + csvFileData.getNumColsOfRow(config.getRowColumnTitle()) + ") don't have the same number of columns.");
            }
        }
        for (int row = dataRowStart; row < dataRowEnd; row++) {
            if (jCols != csvFileData.getNumColsOfRow(row)) {
                throw new Exception("The number of the columns of the CsvParsedData Object and the CsvFileData Object don't match. "
                        + " The CsvParsedData Object has " + jCols + " columns and the CsvFileData Object has "
                        + csvFileData.getNumColsOfRow(row) + " columns in the row " + row + ".");
            }
        }
        PluginLog.debug(classId + "Finish controling structure of given CsvFileData.");

    }

    /**
     * Controls,that the structure of the given CsvFileData Object and the structure of the given Table are the same. (Same Number of
     * columns)<br>
     * 
     * @param csvFileData
     * @param table
     * @param config
     * @throws Exception
     */
    static void controlStructureCsvData(CsvFileData csvFileData, Table table, OCsvConfig config) throws Exception {
        // Same checks as the CsvParsedData overload, but against the Table's column count, for the
        // raw string fill.
        PluginLog.debug(classId + "Control structure given CsvFileData and Table.");
        int jCols = table.getNumCols();

        int dataRowStart = config.getFirstDataRow();
        int dataRowEnd = csvFileData.getNumRows();
        if (config.getRowColumnName() >= 0) {
            if (jCols != csvFileData.getNumColsOfRow(config.getRowColumnName())) {
                throw new Exception("The OTable (" + table.getNumCols()
                        + ") and the column name row in the CsvFileData Object("
                        + csvFileData.getNumColsOfRow(config.getRowColumnName()) + ") don't have the same number of columns.");
            }
        }
        if (config.getRowColumnTitle() >= 0) {
            if (jCols != csvFileData.getNumColsOfRow(config.getRowColumnTitle())) {
                throw new Exception("The OTable (" + table.getNumCols()
                        + ") and the column title row in the CsvFileData Object("
                        + csvFileData.getNumColsOfRow(config.getRowColumnTitle()) + ") don't have the same number of columns.");
            }
        }
        for (int row = dataRowStart; row < dataRowEnd; row++) {
            if (jCols != csvFileData.getNumColsOfRow(row)) {
                throw new Exception("The number of the columns of the OTable and the CsvFileData Object don't match. "
                        + " The OTable has " + jCols + " columns and the CsvFileData Object has "
                        + csvFileData.getNumColsOfRow(row) + " columns in the row " + row + ".");
            }
        }
        PluginLog.debug(classId + "Finish controling structure of given CsvFileData.");

    }

    /**
     * Fills the Table with the unparsed Data in the <b>String-Type</b> from the CsvFileData and uses the config Object to detect, how to handle
     * the file.
     * 
     * @param returnTable the Table to be filled.
     * @param csvFileData the CsvFileData Object to get the data from to fill the OTable.
     * @param config
     * @throws Exception
     * @throws ColumnException
     * @throws OException
     */
    public static void fillTable(Table returnTable, CsvFileData csvFileData, OCsvConfig config)
            throws OException, ColumnException, Exception {
        // Fills returnTable from raw CSV text, letting each table column's own type decide how its
        // strings are parsed. Row sizing and the error and output folder moves work the same way
        // as in fillCsvParsedData. Names and titles are taken from the configured header rows
        // before any data is written. Only date-time, date, double, int and string columns are
        // supported; any other column type raises an OException.
        PluginLog.debug(classId + "Start filling given Table with the unparsed Data from the CsvFileData Object.");
        try {
            controlStructureCsvData(csvFileData, returnTable, config);
            int jCols = returnTable.getNumCols();

            int nOfHeaderRows = config.getNumHeaderRowsComplete();
            int nOfDatarows = csvFileData.getNumRows() - nOfHeaderRows;

            // An empty table is grown to the data row count. A presized one must match that count
            // exactly, or a ColumnException is raised.
            if (returnTable.getNumRows() == 0) {
                returnTable.addNumRows(nOfDatarows);
            }

            if (returnTable.getNumRows() != nOfDatarows) {
                String msg = "The number of calculated Data Rows in the CsvFileData Object (" + nOfDatarows + ") "
                        + " are not the same like the rows in the return Table ("
                        + returnTable.getNumRows() + ").";
                PluginLog.error(msg);
                throw new ColumnException(msg);
            }

            setColumnNameAndTitleInTable(config, returnTable, csvFileData);

            // Table columns are counted from 1. The put helpers below subtract one to address the
            // matching 0-based CSV column.
            for (int col = 1; col <= jCols; col++) {
                int type = returnTable.getColType(col);

                if (type == COL_TYPE_ENUM.COL_DATE_TIME.toInt()) {
                    putODateTimeColumnIntoTable(returnTable, csvFileData, col, config);
                } else if (type == COL_TYPE_ENUM.COL_DATE.toInt()) {
                    putODateColumnIntoTable(returnTable, csvFileData, col, config);
                } else if (type == COL_TYPE_ENUM.COL_DOUBLE.toInt()) {
                    putDoubleColumnIntoTable(returnTable, csvFileData, col, config);

                } else if (type == COL_TYPE_ENUM.COL_INT.toInt()) {
                    putIntegerColumnIntoTable(returnTable, csvFileData, col, config);

                } else if (type == COL_TYPE_ENUM.COL_STRING.toInt()) {
                    putStringColumnIntoTable(returnTable, csvFileData, col, config);

                } else {
                    String msg = classId + "The type of the column " + col + " could not be recionized. The found type is " + type + " and the name is "
                            + COL_TYPE_ENUM.fromInt(type).toString()
                            + ".";

                    PluginLog.error(msg);
                    throw new OException(msg);
                }
            }
        } catch (Exception e) {
            String msg = classId + e.getMessage();
            PluginLog.error(msg);
            if (config.isMoveFile()) {
                moveFileFromTo(config.getFolderErrPath(), config.getCsvPath());
            }
            throw new Exception(msg);
        }
        if (config.isMoveFile()) {
            moveFileFromTo(config.getFolderOutPath(), config.getCsvPath());
        }

        PluginLog.debug(classId + "Finish filling given Table with the unparsed Data from the CsvFileData Object.");

    }

    /**
     * An index of -1 in the config means the file has no such header row and the table's existing
     * names or titles are kept. Otherwise each table column takes the field at the same 0-based
     * position in that row. getField takes the column first and the row second.
     */
    private static void setColumnNameAndTitleInTable(OCsvConfig config, Table table, CsvFileData csvFileData)
            throws IndexOutOfBoundsException, OException, Exception {
        int jCols = table.getNumCols();

        if (config.getRowColumnName() > -1) {
            PluginLog.debug(classId + "Setting Table column Names using Data from the row " + " from the row " + config.getRowColumnName()
                    + " in the CsvFileData Object.");
            for (int col = 1; col <= jCols; col++) {
                table.setColName(col, csvFileData.getField(col - 1, config.getRowColumnName()));
            }
        }
        if (config.getRowColumnTitle() > -1) {
            PluginLog.debug(classId + "Setting Table column Titles using Data from the row " + " from the row " + config.getRowColumnTitle()
                    + " in the CsvFileData Object.");
            for (int col = 1; col <= jCols; col++) {
                table.setColTitle(col, csvFileData.getField(col - 1, config.getRowColumnTitle()));
            }
        }
    }

    /**
     * This method control the basic information from the given Table and CsvParsedData Object. (Number of rows and columns and the column types)
     */
    private static void doControlsTableAndCsvParsedData(Table returnTable, CsvParsedData parsedData) throws Exception {
        // Checks returnTable against parsedData before fillTable writes anything. Rectangularity
        // comes first, then equal column counts, then equal row counts, which are checked only
        // when the table already has rows, because an empty table is sized later. The loop then
        // checks that each parsed type suits its table column.
        PluginLog.debug(classId + "Control basic information from the given Table and CsvParsedData Object.");
        if (parsedData.isRectangleStructure() == false) {
            String msg = classId + "The structure of the given CsvParsedData is not a rectangle."
                    + " It is not possible to move these data into the Table.";
            PluginLog.error(msg);
            throw new Exception(msg);
        }

        if (returnTable.getNumCols() != parsedData.getNumCols()) {
            String msg = classId + "The given Table(" + returnTable.getNumCols()
                    + ") and CsvParsedData Object (" + parsedData.getNumCols()
                    + ") don't have the same amount of columns.";
            PluginLog.error(msg);
            throw new OException(msg);
        }

        if (returnTable.getNumRows() > 0) {
            if (returnTable.getNumRows() != parsedData.getNumRows()) {
                String msg = classId + "The given Table has more than 0 rows ("
                        + returnTable.getNumRows() + ")" + " but not the same amount of rows like the CsvParsedData Object("
                        + parsedData.getNumRows() + ")";
                PluginLog.error(msg);
                throw new OException(msg);
            }
        }

        int jCols = returnTable.getNumCols();

        for (int col = 0; col < jCols; col++) {
            ColumnType type = parsedData.getColumnType(col);
            int tabColType = returnTable.getColType(col + 1);

            // Allowed pairs are ODateTime with COL_DATE_TIME, ODate with COL_DATE, Double with
            // COL_DOUBLE, Integer with COL_INT and String with COL_STRING. Date fits either
            // COL_DATE or COL_DATE_TIME, since fillTable converts it to whichever is present.
            // Boolean is not part of this condition, so it passes here whatever the table type.
            if ((type == ColumnType.ODateTime && tabColType != COL_TYPE_ENUM.COL_DATE_TIME.toInt())
                    || (type == ColumnType.ODate && tabColType != COL_TYPE_ENUM.COL_DATE.toInt())
                    || (type == ColumnType.Double && tabColType != COL_TYPE_ENUM.COL_DOUBLE.toInt())
                    || (type == ColumnType.Integer && tabColType != COL_TYPE_ENUM.COL_INT.toInt())
                    || (type == ColumnType.String && tabColType != COL_TYPE_ENUM.COL_STRING.toInt())
                    || (type == ColumnType.Date
                            && tabColType != COL_TYPE_ENUM.COL_DATE_TIME.toInt()
                            && (type == ColumnType.Date
                                    && tabColType != COL_TYPE_ENUM.COL_DATE.toInt()))) {
                String msg = classId + "The column type of the jColumn " + col
                        + " in OTable and the CsvParsedData Object is not the same. "
                        + "The column type of the Table is " + COL_TYPE_ENUM.fromInt(tabColType).toString() + " and of the CsvParsedData Object "
                        + type.toString() + ".";
                PluginLog.error(msg);
                throw new OException(msg);
            }
        }
        PluginLog.debug(classId + "Finish controling basic information from the given Table and CsvParsedData Object.");

    }

    /**
     * Each put helper takes a 1-based table column, builds a typed column from CSV column col - 1
     * through ColumnTransform, and hands it to ColumnMovement to write into table column col.
     */
    private static void putDoubleColumnIntoTable(Table table, CsvFileData csvFileData, int col, OCsvConfig config)
            throws OException, Exception {
        ColumnMovement.putDoubleColumnIntoTable(table,
                ColumnTransform.getDoubleColumn(csvFileData, col - 1, config),
                col);
    }

    private static void putIntegerColumnIntoTable(Table table, CsvFileData csvFileData, int col, OCsvConfig config)
            throws IndexOutOfBoundsException, Exception {
        ColumnMovement.putIntegerColumnIntoTable(table,
                ColumnTransform.getIntegerColumn(csvFileData, col - 1, config),
                col);
    }

    private static void putODateColumnIntoTable(Table returnTable, CsvFileData csvFileData, int col, OCsvConfig config)
            throws ParseException, ColumnParseException, IndexOutOfBoundsException, OException, Exception {
        ColumnMovement.putODateColumnIntoTable(returnTable,
                ColumnTransform.getODateColumn(csvFileData, col - 1, config),
                col);
    }

    private static void putODateTimeColumnIntoTable(Table returnTable, CsvFileData csvFileData, int col, OCsvConfig config)
            throws ParseException, ColumnParseException, IndexOutOfBoundsException, OException, Exception {
        ColumnMovement.putODateTimeColumnIntoTable(returnTable,
                ColumnTransform.getODateTimeColumn(csvFileData, col - 1, config),
                col);
    }

    private static void putStringColumnIntoTable(Table returnTable, CsvFileData csvFileData, int col, OCsvConfig config)
            throws IndexOutOfBoundsException, Exception {
        ColumnMovement.putStringColumnIntoTable(returnTable,
                ColumnTransform.getStringColumn(csvFileData, col - 1, config),
                col);
    }

    /**
     * Formats all columns of Type double in the given table to String using the given format.
     * 
     * @param table
     *            to search for columns of type double that have to be transformed into String columns.
     * @param decimalFormat
     *            that should be used to transform the double columns into String columns.
     * @throws OException
     */
    public static void formatDoubleColumnsToString(Table table, DecimalFormat decimalFormat) throws OException {
        // Converts every double column in place, found by index and passed on by name. Each
        // conversion inserts one column and deletes one, so numCols stays valid for the loop.
        if (table == null) {
            throw new IllegalArgumentException("Can't transform the double columns into a String columns. The given Table is not valid.");
        }
        int numCols = table.getNumCols();
        for (int i = 1; i <= numCols; i++) {
            if (table.getColType(i) == COL_TYPE_ENUM.COL_DOUBLE.toInt()) {
                formatDoubleColumnToString(table, table.getColName(i), decimalFormat);
            }
        }
    }

    /**
     * Formats the specific double column with the given colName to a String column with the given format.
     * 
     * @param table
     *            to search for column
     * @param colName
     *            name of the column to transform
     * @param decimalFormat
     *            to use to transform the double column into a String column.
     * @throws OException
     */
    public static void formatDoubleColumnToString(Table table, String colName, DecimalFormat decimalFormat) throws OException {
        // Swaps a double column for a string column of the same name. Each value is formatted into
        // a temporary string column, the title is copied over, the double column is deleted, and
        // the temporary column is renamed. With DecimalFormat("#,##0.00") and an English default
        // locale, 1234.5 becomes "1,234.50". The temporary name is fixed, so a table that already
        // has a column of that name collides with it.
        String tempColName = "tempColumnName5784315494";

        if (table == null) {
            String msg = "Can't transform the double column '" + colName + "' into a String column. The given Table is not valid.";
            throw new IllegalArgumentException(msg);
        }
        // getColNum returns a value below 1 when no column has that name, since real columns start
        // at 1.
        if (table.getColNum(colName) < 1) {
            String msg = "Can't transform the double column '" + colName
                    + "' into a String column. A column with the given name doesn't exist in the given table.";
            throw new IllegalArgumentException(msg);
        }
        if (table.getColType(colName) != COL_TYPE_ENUM.COL_DOUBLE.toInt()) {
            String msg = "Can't transform the double column '" + colName + "' into a String column. The column is not from the type double.";
            throw new IllegalArgumentException(msg);
        }
        // The string column is added before the double column is removed, so both exist while rows
        // are copied across.
        table.insertCol(tempColName, colName, COL_TYPE_ENUM.COL_STRING);

        int numRows = table.getNumRows();

        // Rows are 1-based, and formatting follows the DecimalFormat's pattern and symbols rather
        // than the table's own display format.
        for (int row = 1; row <= numRows; row++) {
            double value = table.getDouble(colName, row);
            table.setString(tempColName, row, decimalFormat.format(value));
        }
        // The title is copied before the delete, because the source column is gone afterwards. The
        // rename comes after the delete, so the original name is no longer in use when the string
        // column takes it.
        table.setColTitle(tempColName, table.getColTitle(colName));
        table.delCol(colName);
        table.setColName(tempColName, colName);

    }
}
