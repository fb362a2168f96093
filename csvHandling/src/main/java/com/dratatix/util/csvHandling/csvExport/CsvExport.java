package com.dratatix.util.csvHandling.csvExport;

import com.dratatix.util.csvHandling.CsvConfig;
import com.dratatix.util.csvHandling.CsvFileData;
import com.dratatix.util.csvHandling.WriteBehavior;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Exports data which is managed in a class, that implements CsvFileData to a csv file.
 * To start the export you only need to call the static method excecute.
 * The rules for the parameters are documented in the config class CsvConfig.
 *
 */
public class CsvExport {
    private final static String className = CsvExport.class.getSimpleName();
    private final static String classId = "CSVH-"+className+": ";

    /**
     * Exports the data stored in an object that implements the interface class CsvFileData and exports them
     * into a file determined by the config object with the path given by config.getCsvPath().
     * If not all necessary data is passed or set in the CsvFileData or CsvConfig object an Exception will be thrown.
     *
     * @throws FileNotFoundException  if the file can not be opened for writing.
     * @throws IOException            if I/O exceptions occur.
     * @throws Exception              if the passed config object is missing necessary parameters or the data content can not be
     *                                written to the file, because of missing access or rights.
     */
    public static void excecute (CsvFileData data, CsvConfig controlObj)
            throws FileNotFoundException, IOException, Exception {
        // Order matters: validation also creates missing directories, which must exist before the
        // file can be created, and the file before it can be written.
        CsvExport.validateCsvConfig (controlObj);
        CsvExport.testAndCreateFile (controlObj);
        CsvExport.writeDataIntoFile (data, controlObj);
    }

    /**
     * Controls if there are separators in the actual column of the CsvFileData.
     * If a separator occurs in a column, it will be returned an array which
     * will contain every colulmns which will have to be surround with string delimiters.
     *
     * @param data        Object which stores the data ond must implement the CsvFileData interface.
     * @param config      Object which stores all informations which are necessary to export a csv file.
     */
    static boolean[] controlColumnsForSeparators (CsvFileData data, CsvConfig config) throws Exception {
        String field;
        int numColsMax = data.getNumColsMax();
        int numRows    = data.getNumRows();
        // Sized by the widest row, so every column index of any row is valid in it.
        boolean[] surrWithStrDelim = new boolean[numColsMax];
        String columnDelimiter = config.getColumnDelimiter();
        String lineDelimiter   = config.getLineDelimiter();
        String stringDelimiter = config.getStringDelimiter();

        for (int col = 0; col < numColsMax; col++) {
            surrWithStrDelim[col] = false;
            for (int row = 0; row < numRows; row++) {
                try {
                    field = data.getField(col, row);
                }
                catch (IndexOutOfBoundsException e) {
                    // Cells missing in short rows count as empty.
                    field = "";
                }
                if (field == null) field = "";
                if ((field.length() > 0) && ((field.indexOf(columnDelimiter) >= 0) || (field.indexOf(lineDelimiter) >= 0))) {
                    // A field that contains a delimiter but already starts and ends with the
                    // string delimiter does not force quoting.
                    if ((!field.substring(0, 1).equals(stringDelimiter)) || (!field.substring(field.length()-1).equals(stringDelimiter))) {
                        surrWithStrDelim[col] = true;
                        break;
                    }
                }
                // A string delimiter anywhere other than at both ends forces quoting of the whole
                // column.
                if ((field.length() > 0) && (field.indexOf(stringDelimiter) >= 0)) {
                    if ((field.indexOf(stringDelimiter) == 0) && (field.lastIndexOf(stringDelimiter) == field.length()-1))
                        surrWithStrDelim[col] = false;
                    else {
                        surrWithStrDelim[col] = true;
                        break;
                    }
                }
            }
        }
        return surrWithStrDelim;
    }

    /**
     * Puts the stringdelimiters in the given String, a stringdelimiter in it is doubled.
     *
     * @param field        String, in which the stringdelimiters will be insert.
     * @param quoteNeeded  Array which stores in which col it's needed to surround the string with stringdelimiters.
     * @param col          column number of the String
     * @param stringDelim  String delimiter
     * @return String with stringdelimiters
     */
    static String suroundWithDelimiter (String field, boolean[] quoteNeeded, int col, String stringDelim) {
        // Inner delimiters are doubled, so a"b with " becomes "a""b".
        if (quoteNeeded[col]) field = stringDelim + field.replace(stringDelim, stringDelim + stringDelim) + stringDelim;
        return field;
    }

    /**
     * Tests if the defined path allready exists, is possible to create a new file and that the actual user has also the
     * rights to create a new file at the defined path.
     *
     * Throws an Exception if no file can be created at the defined path, an existing file can not be replaced
     * or a file allready exists at the location and the write behavior is set to error.
     *
     * @param config        Object which stores all informations which are necessary to export a csv file.
     * @throws IOException            if I/O exceptions occur.
     * @throws FileNotFoundException  if the file could not be created.
     * @throws Exception              if the file allready exists or can not be deleted.
     */
    static void testAndCreateFile (CsvConfig config) throws IOException, FileNotFoundException, Exception {
        File fileObj = new File(config.getCsvPath());
        // ERROR refuses an existing file, REPLACE deletes it so the append-mode writer starts
        // empty, and APPEND keeps it untouched.
        if (fileObj.exists() && (config.getWriteBehavior() == WriteBehavior.ERROR)) {
            throw new Exception (classId+"A file with the name "+config.getCsvPath()+" allready exists.");
        }
        else if (fileObj.exists() && (config.getWriteBehavior() == WriteBehavior.REPLACE)) {
            fileObj.delete();
            if (fileObj.exists()) {
                throw new Exception (classId+"The file "+config.getCsvPath()+" could not be deleted.");
            }
        }
        else if ((config.getWriteBehavior() == WriteBehavior.APPEND) && (fileObj.exists()))
            return;
        fileObj.createNewFile();
        if (!fileObj.exists()) {
            throw (new FileNotFoundException (classId+"The file "+config.getCsvPath()+" could not be created."));
        }
    }

    /**
     * Validates the necessary parameters of the given config object.
     * A missing line delimiter is replaced by "\r\n".
     *
     * Throws an Exception if the necessariy objects for an export of a csv file are missing or invalid.
     *
     * @param controlObj     Object to configurate the exportet csv file.
     */
    private static void validateCsvConfig (CsvConfig controlObj) throws Exception {
        ArrayList<String> missingParams = new ArrayList<String>();
        String aktParamsMiss = "";
        if ((controlObj.getCsvPath() == null) || (controlObj.getCsvPath().length() == 0))
            missingParams.add("csv Path");
        if ((controlObj.getColumnDelimiter() == null) || (controlObj.getColumnDelimiter().length() == 0))
            missingParams.add("column delimiter");
        // A missing line delimiter is not an error; the passed config is changed to "\r\n".
        if ((controlObj.getLineDelimiter() == null) || (controlObj.getLineDelimiter().length() == 0))
            controlObj.setLineDelimiter("\r\n");
        if (missingParams.size() == 1)
            aktParamsMiss = "The " + missingParams.get(0) + " is missing.";
        else if (missingParams.size() > 1) {
            aktParamsMiss = "The parameters " + missingParams.get(0);
            for (int i = 1; i < missingParams.size(); i++)
                aktParamsMiss = aktParamsMiss.concat(", "+missingParams.get(i));
            aktParamsMiss = aktParamsMiss.concat(" are missing.");
        }
        if (missingParams.size() > 0) {
            throw new Exception (classId+aktParamsMiss);
        }
        // Directories are created only once all required parameters are present.
        CsvExport.controlCsvPath (controlObj);
    }

    /**
     * Controls the csv path of the given config object, if it's necessary to create new directorys
     * and creates them if necessary.
     *
     * Throws an Exception if a directory should have been created, but this is not possible.
     *
     * @param controlObj     Config Object which stores all informations which are necessary to exported a file.
     */
    public static void controlCsvPath (CsvConfig controlObj) throws Exception {
        File fileObj = new File(controlObj.getCsvPath());
        String parent = fileObj.getParent();

        CsvExport.createFolderStrukture (parent);
        fileObj = null;
    }

    /**
     * Controls if there is the whole distructure of folders of the parent string and creates all folders
     * if one or more are missing.
     *
     * Throws an Exception if a directory should have been created, but this is not possible.
     *
     * @param fileDir     Path of the directory.
     */
    static void createFolderStrukture (String fileDir) throws Exception {
        // a relative path has no parent directory left to create
        if (fileDir == null) return;
        File fileObj = new File (fileDir);
        if (!fileObj.exists()) {
            // Parents are created first, because mkdir creates only one level.
            createFolderStrukture (fileObj.getParent());
            fileObj.mkdir();
            // Checks existence instead of the mkdir result, so a directory that exists by now is
            // accepted.
            if (!fileObj.exists()) {
                String errMessage = classId+"The directory \""+fileDir+"\" could not be created. " +
                        "Please check if you have the rights to do this.";
                throw (new Exception (errMessage));
            }
            fileObj = null;
        }
    }

    /**
     * Writes the data contained in the data object into the config.getCsvPath() of the config object.
     * The data will be writted in a defined file format configurated by the CsvConfig object.
     *
     * @param data        Object which stores the data ond must implement the CsvFileData interface.
     * @param config      Object which stores all informations which are necessary to export a csv file.
     */
    static void writeDataIntoFile (CsvFileData data, CsvConfig config) throws Exception {
        boolean[] quoteNeeded = controlColumnsForSeparators (data, config);
        String field;
        String filePath   = config.getCsvPath();
        // Always opened in append mode so APPEND keeps existing content; REPLACE depends on the
        // earlier delete.
        FileWriter fileOut = new FileWriter(filePath, true);
        String fieldSeparator  = config.getColumnDelimiter();
        String linebreak       = config.getLineDelimiter();
        String stringDelimiter = config.getStringDelimiter();
        String exportLine      = "";
        int numRows            = data.getNumRows();
        int numCols;
        try {
            for (int row = 0; row < numRows; row++) {
                exportLine = "";
                try {
                    // The first cell is written without a leading separator. A row with no cells
                    // writes only the line break.
                    field = data.getField (0, row);
                    if (field == null) field = "";
                    exportLine = CsvExport.suroundWithDelimiter (field, quoteNeeded, 0, stringDelimiter);
                }
                catch (IndexOutOfBoundsException e) {
                    exportLine = "";
                }
                // Each row writes its own width, so ragged rows stay ragged and are not padded to
                // the widest row.
                numCols    = data.getNumColsOfRow (row);
                for (int col = 1; col < numCols; col++) {
                    field = "";
                    field = data.getField (col, row);
                    if (field == null) field = "";
                    field = CsvExport.suroundWithDelimiter(field, quoteNeeded, col, stringDelimiter);
                    exportLine = exportLine.concat(fieldSeparator+field);
                }
                // Every row, including the last, ends with the line delimiter.
                exportLine = exportLine.concat(linebreak);
                fileOut.write(exportLine);
            }
        } finally {
            fileOut.close();
        }
    }
}
