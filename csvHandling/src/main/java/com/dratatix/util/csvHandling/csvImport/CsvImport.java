package com.dratatix.util.csvHandling.csvImport;

import com.dratatix.util.csvHandling.ArrayListData;
import com.dratatix.util.csvHandling.CsvConfig;
import com.dratatix.util.csvHandling.CsvFileData;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Imports a csv file.
 * To start the import you only need to call the static method execute.
 * The rules for the parameters are documented in the config class CsvConfig.
 *
 */
public class CsvImport {
    private final static String className = CsvImport.class.getSimpleName();
    private final static String classId = "CSVH-"+className+": ";

    /**
     * Imports a csv file.
     *
     * Returns an object which implements the CsvFileData interface.
     *
     * If not all necessary data is passed in the CsvConfig object an Exception will be thrown.
     *
     * @param config         Object to configurate the imported csv file.
     *
     * @throws FileNotFoundException  if the file can not be opened for reading.
     * @throws IOException            if I/O exceptions occur.
     * @throws OutOfMemoryError       if the imported file is so big that an out of memory exception occurs.
     * @throws Exception              if the import fails.
     */
    public static CsvFileData execute (CsvConfig config) throws FileNotFoundException, IOException, OutOfMemoryError, Exception {
        // Validation runs first because the parser reads element 0 of the column and row separator
        // arrays, so both delimiters must be non-empty.
        CsvImport.validateCsvConfig(config);
        ArrayListData csvData = new ArrayListData();
        CsvImport.extractCsvFile (new CsvDataContainer(config), csvData, config);
        return csvData;
    }

    /**
     * Extracts the CsvFile section by section.
     * @param fillData        Container of the raw data of the csv file.
     * @param csvData         Object to store the file data.
     * @param config          Object which stores the path, encoding and separators of the csv file.
     *
     * Throws an Exception if the import fails.
     *
     * @throws FileNotFoundException  if the file can not be opened for reading.
     * @throws IOException            if I/O exceptions occur.
     * @throws OutOfMemoryError       if the imported file is so big that an out of memory exception occurs.
     * @throws Exception              if the import fails.
     */
    private static void extractCsvFile (CsvDataContainer fillData, CsvFileData csvData, CsvConfig config)
            throws FileNotFoundException, IOException, OutOfMemoryError, Exception {
        // Holds the result of the last read, not a running total. A value of -1 means end of file
        // and ends the loop.
        int countOfTreatedCharsTotal = 0;
        // The first pass that takes measurable time sets the limit to 100 times its duration.
        // Example: a first pass of 2 ms sets avgDuration to 200, and a later pass of 201 ms aborts
        // the import.
        int durationFactor   = 100;
        long avgDuration     = 0;
        long duration        = 0;
        long startTime       = 0;
        Reader csvInFileReader = null;
        try {
            // Without an encoding, FileReader uses the platform default charset.
            if (config.getFileEncoding() == null) {
                csvInFileReader = new FileReader(config.getCsvPath());
            }
            else {
                csvInFileReader = new BufferedReader(new InputStreamReader(
                        new FileInputStream(config.getCsvPath()), config.getFileEncoding()));
            }

            do {
                startTime = System.currentTimeMillis();
                // fills the character array at the end.
                fillData.clearCharacterArr();
                // Reads only into the part behind the carried-over characters, at most
                // treatmentSection - override chars. After read returns -1 the carried-over
                // characters are still parsed once more, and the zeros behind them save the cell
                // that is still open.
                countOfTreatedCharsTotal = csvInFileReader.read(fillData.getCharacterArr(), fillData.getOverride(),
                        fillData.getTreatmentSection() - fillData.getOverride());
                parseCharArray (fillData, csvData);

                // Test if there is a steadily rising duration and cancels the process to avoid a OutOfMemoryException.
                duration = (System.currentTimeMillis()-startTime);
                // avgDuration stays 0 while passes take 0 ms. The check below cannot fire then,
                // because 0 > 0 is false.
                if ((avgDuration == 0) && (duration != 0))
                    avgDuration = (duration * durationFactor);
                if (duration > avgDuration) {
                    throw new Exception (classId+"The time to import "+fillData.getTreatmentSection()+" characters of the file \""
                            +config.getCsvPath()+"\" has been rising up from "+(avgDuration / durationFactor)
                            +" to " + duration + " milliseconds. Probably something is wrong with the file or with the config Object." +
                            " Please control if the separators are correct. The import will be aborted to avoid a OutOfMemory.");
                }
            }
            // read returns -1 if the end of the file is reached.
            while (countOfTreatedCharsTotal >= 0);
            return;
        }
        catch (FileNotFoundException e) {
            // Checked exceptions are rethrown with the class prefix. The reader is closed in
            // finally either way.
            throw new FileNotFoundException (classId+e.getMessage());
        }
        catch (IOException e) {
            throw new IOException (classId+e.getMessage());
        }
        finally {
            if (csvInFileReader != null)
                csvInFileReader.close();
        }
    }

    /**
     * Tests if the following chars match with cols or a line separator.
     * @param fillData   Container of the raw data of the csv file.
     * @param position   actual position in the characterArr
     *
     * @return boolean   true if it's found a separator, false if not.
     */
    private static boolean isNextCharSeparator(CsvDataContainer fillData, int position) {
        // Decides whether a closing string delimiter really closes. It does only if the next
        // character is end of data (0) or starts a complete column or row separator. Example with
        // ";" and a double quote: in the cell "a"b" the middle quote is followed by 'b' and stays
        // text.
        int positionTest = position + 1;
        boolean isItSeparator = false;
        char charAfterNextChar = fillData.getCharacterArr()[positionTest];
        // the end of the file ends the field as well.
        if (charAfterNextChar == 0) return true;
        // A partial match of the column separator falls through to the row separator test.
        if (charAfterNextChar == fillData.getArrColSep()[0]) {
            isItSeparator = true;
            for (int i = 1; i < fillData.getArrColSep().length; i++) {
                if (fillData.getCharacterArr()[positionTest+i] != fillData.getArrColSep()[i]) {
                    isItSeparator = false;
                    break;
                }
            }
            if (isItSeparator) return isItSeparator;
        }
        if (!isItSeparator) {
            if (charAfterNextChar == fillData.getArrRowSep()[0]) {
                isItSeparator = true;
                for (int i = 1; i < fillData.getArrRowSep().length; i++) {
                    if (fillData.getCharacterArr()[positionTest+i] != fillData.getArrRowSep()[i]) {
                        isItSeparator = false;
                        break;
                    }
                }
                if (isItSeparator) return isItSeparator;
            }
        }
        return isItSeparator;
    }

    /**
     * Parses the char array which was read. This process is the core of the import.
     * @param fillData    Container of the raw data of the csv file.
     * @param csvData     Object to store the file data.
     *
     * @throws OutOfMemoryError  if the imported file is so big that an out of memory exception occurs.
     */
    private static void parseCharArray (CsvDataContainer fillData, CsvFileData csvData) throws OutOfMemoryError, Exception {
        // Only the first character of each separator triggers the full comparison in
        // testColumnDelimiter or testRowDelimiter.
        int newRow         = fillData.getArrRowSep()[0];
        int newCol         = fillData.getArrColSep()[0];
        // No char value is negative. Without a string delimiter this therefore never matches, and
        // quoting is off.
        int quote          = -1000;
        if (fillData.getArrStringBound().length > 0)
            quote = fillData.getArrStringBound()[0];
        boolean foundSep  = false;

        // Each pass starts at 0 because the previous pass moved its unparsed rest to the front.
        fillData.setActPos(0);
        try {
            // Stops at maxSize to keep the look-ahead of the test methods inside characterArr.
            // What remains is carried to the next pass.
            while (fillData.getActPos() < fillData.getMaxSize()) {
                foundSep = false;
                // reads character from the chracter Array.
                int actualChar = fillData.getCharacterArr()[fillData.getActPos()];
                // if actChar > 0 then it's no EOF.
                if (actualChar > 0) {
                    // The string delimiter is tested first. While isFirstQuotation is true, column
                    // and row separators are not tested and become cell text.
                    if (actualChar == quote)                   foundSep = testStringDelimiter (fillData);
                    // foundSep keeps actualChar from being acted on again after a delimiter test
                    // has already moved actPos past it.
                    if ((actualChar == newCol) && (fillData.getActPos() < fillData.getMaxSize()) && !fillData.isFirstQuotation() && !foundSep) {
                        foundSep = testColumnDelimiter (fillData, csvData);
                        if (foundSep)
                            // append the cell content to csvData, clear Cell content and increase the actual column.
                            saveColumnField (csvData, fillData);
                    }
                    if ((actualChar == newRow) && (fillData.getActPos() < fillData.getMaxSize()) && !fillData.isFirstQuotation() && !foundSep) {
                        foundSep = testRowDelimiter (fillData, csvData);
                        if (foundSep)
                            // append the cell content to csvData, clear Cell content and increase the actual row, set column to 0.
                            saveRow (csvData, fillData);
                    }
                    // Characters consumed as a separator or string delimiter are not added to the
                    // cell.
                    if ((fillData.getActPos() < fillData.getMaxSize()) && !foundSep) {
                        fillData.setCellContent(fillData.getCellContent() + (char) actualChar);
                        fillData.setActPos(fillData.getActPos()+1);
                    }
                }
                // if EOF the cellContent will saved and the actPos will be set to the end if the array.
                else {
                    // A 0 char ends the data, whether it comes from the cleared buffer or from the
                    // file itself. Only a non-empty cell is saved, so a trailing empty field or an
                    // empty last line adds nothing.
                    if (fillData.getCellContent().length() > 0)
                        saveColumnField (csvData, fillData);
                    // Setting actPos to maxSize ends the loop.
                    fillData.setActPos(fillData.getMaxSize());
                }
            }
            // moves the not yet parsed rest of the array to its beginning.
            int g = 0;
            // actPos may pass maxSize when a separator near the end is skipped. Example: actPos
            // 994 with a two-char separator becomes 996, and 1000 - 996 = 4 chars are carried.
            int max = fillData.getTreatmentSection() - fillData.getActPos();
            while (g < max) {
                // The copy ascends from index 0 and each source index lies ahead of its target, so
                // no uncopied character is overwritten.
                fillData.setEntryToCharacterArr(fillData.getCharacterArr()[fillData.getActPos()+g], g);
                g++;
            }
            // override tells the next read and clearCharacterArr where the carried-over characters
            // end.
            fillData.setOverride(g);
        }
        catch (OutOfMemoryError e) {
            throw new OutOfMemoryError (classId+e.getMessage());
        }
    }

    /**
     * Saves the field to the csvData, sets the cell content of the container back to "".
     * Increas the colum output variabel in this and the trickle mark in the characterArray.
     *
     * @param csvData         Object to store the File Data.
     */
    private static void saveColumnField (CsvFileData csvData, CsvDataContainer fillData) {
        // append the cell content to csvData list,
        csvData.addField(fillData.getCellContent(), fillData.getColumn(), fillData.getRow());
        // clear cell content
        fillData.setCellContent("");
        // increase the colum variabel by one.
        fillData.setColumn(fillData.getColumn()+1);
        // sets the trickle mark.
        fillData.setActPos(fillData.getActPos()+fillData.getArrColSep().length);
    }

    /**
     * Saves the field to the csvData and increase the row output variabel in this instance.
     *
     * @param csvData         Object to store the File Data.
     */
    private static void saveRow(CsvFileData csvData, CsvDataContainer fillData) {
        // append the cell content to csvData list,
        csvData.addField(fillData.getCellContent(), fillData.getColumn(), fillData.getRow());
        // clear cell content
        fillData.setCellContent("");
        // set colum variabel to 0.
        fillData.setColumn(0);
        // increase the row variabel by one.
        fillData.setRow(fillData.getRow()+1);
        // sets the trickle mark.
        fillData.setActPos(fillData.getActPos()+fillData.getArrRowSep().length);
    }

    /**
     * Tests if the column separator matches with the next chars.
     *
     * Returns true if it's confirmed to be that.
     *
     * @param fillData    Container of the raw data of the csv file.
     * @param csvData     Object to store the file data.
     */
    private static boolean testColumnDelimiter (CsvDataContainer fillData, CsvFileData csvData) {
        // The caller already matched index 0, so only the remaining characters are compared.
        for (int col = 1; col < fillData.getArrColSep().length; col++) {
            if (fillData.getCharacterArr()[fillData.getActPos()+col] != fillData.getArrColSep()[col])
                return false;
        }
        return true;
    }

    /**
     * Tests if the row separator matches with the next chars.
     *
     * Returns true if it's confirmed to be that.
     *
     * @param fillData    Container of the raw data of the csv file.
     * @param csvData     Object to store the file data.
     */
    private static boolean testRowDelimiter (CsvDataContainer fillData, CsvFileData csvData) {
        // As in testColumnDelimiter, index 0 was already matched by the caller.
        for (int row = 1; row < fillData.getArrRowSep().length; row++) {
            if (fillData.getCharacterArr()[fillData.getActPos()+row] != fillData.getArrRowSep()[row])
                return false;
        }
        return true;
    }

    /**
     * Tests if the StringDelimiter matches with the next chars and manages it.
     *
     * Returns true if it's the StringDelimiter.
     *
     * @param fillData    Container of the raw data of the csv file.
     */
    private static boolean testStringDelimiter (CsvDataContainer fillData) {
        // Starts true because the caller matched the first character.
        boolean sepaFound = true;
        for (int str = 1; str < fillData.getArrStringBound().length; str++) {
            if (fillData.getCharacterArr()[fillData.getActPos()+str] != fillData.getArrStringBound()[str]) {
                sepaFound = false;
                break;
            }
        }
        // if it is found a string quotation, the variabel firstQuotation will set true. If there is a next quotation
        // in the string, it_s check if there is a backslash in the string. If not the first quotation is empty. That means it's =""".
        if (sepaFound && fillData.isFirstQuotation()) {
            // test the word until now used for a slash in it's last character
            if (fillData.getCellContent().length() > 0) {
                // Inside a quoted cell, a delimiter right after a backslash or slash does not
                // count as a delimiter. parseCharArray then appends it as text and the escape
                // character stays in the cell. Example: "a\"b" yields a\"b.
                String testSlash = fillData.getCellContent().substring(fillData.getCellContent().length() - 1);
                if ((testSlash.endsWith("\\")) || (testSlash.endsWith("/")))
                    sepaFound = false;
            }
            // a doubled StringDelimiter stands for one StringDelimiter in the string.
            if (sepaFound &&
                    (fillData.getCharacterArr()[(fillData.getActPos()+fillData.getArrStringBound().length)] == fillData.getArrStringBound()[0])) {
                // A doubled delimiter inside a quoted cell adds one delimiter to the text, skips
                // both and keeps the cell quoted. Example: "a""b" yields a"b. Only the first
                // character of the second delimiter is compared.
                fillData.setCellContent(fillData.getCellContent()
                        + new String(fillData.getCharacterArr(), fillData.getActPos(), fillData.getArrStringBound().length));
                fillData.setActPos(fillData.getActPos()+2*fillData.getArrStringBound().length);
                return true;
            }
            // tests if there is the end of the raw but without a linebreak set. For example if the raw looks like this
            // "aslkfj, "aslkfjlsk, asldkfjlsk" ". If there is a "" and then one or more separator followed by a "" then there is a open string
            // bound ahead and the actual string bound is ignored.
            if (sepaFound)
                sepaFound = CsvImport.isNextCharSeparator(fillData, fillData.getActPos()+fillData.getArrStringBound().length-1);
        }
        // Opening or closing toggles the quoted state, and the delimiter itself is skipped, not
        // stored. An opening delimiter is accepted anywhere in a cell, not only at its start.
        if (sepaFound) {
            fillData.setFirstQuotation(!fillData.isFirstQuotation());
            fillData.setActPos(fillData.getActPos()+fillData.getArrStringBound().length);
        }
        return sepaFound;
    }

    /**
     * Validates the necessary parameters of the given config object.
     *
     * Throws an Exception if the necessariy objects for an import of a csv file are missing or invalid.
     *
     * @param config     Object to configurate the imported csv file.
     */
    private static void validateCsvConfig (CsvConfig config) throws Exception {
        // The string delimiter is not required. An empty one turns quoting off.
        ArrayList<String> missingParams = new ArrayList<String>();
        String aktParamsMiss = "";
        if ((config.getCsvPath() == null) || (config.getCsvPath().length() == 0))
            missingParams.add("csv Path");
        if ((config.getColumnDelimiter() == null) || (config.getColumnDelimiter().length() == 0))
            missingParams.add("column delimiter");
        if ((config.getLineDelimiter() == null) || (config.getLineDelimiter().length() == 0))
            missingParams.add("line delimiter");
        // Example with two gaps: "The parameters csv Path, line delimiter are missing."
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
    }
}
