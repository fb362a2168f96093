package com.dratatix.util.csvHandling.csvAnalyze;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Analyze the line delimiter of an CSV file.
 * 
 */

public class CsvAnalyzeLineDelimiter {
  private static final String className = "CsvAnalyzeLineDelimiter";
  private static final String classId = "CSVH-CsvAnalyzeLineDelimiter: ";

  private static void analyzeDelimiters(CsvAnalyzeData data) throws Exception{
    ArrayList<String> suggestedDelimiterList = new ArrayList<>();

    // The highest count wins. The strict comparison keeps the earlier kind on a tie, but ties are
    // rejected below anyway.
    if (data.getCountSuggestedDelimiter() < data.getDelimiterN()) {
      data.setCountSuggestedDelimiter(data.getDelimiterN());
      data.setSuggestedDelimiter("\n");
    }
    if (data.getCountSuggestedDelimiter() < data.getDelimiterNR()) {
      data.setCountSuggestedDelimiter(data.getDelimiterNR());
      data.setSuggestedDelimiter("\n\r");
    }
    if (data.getCountSuggestedDelimiter() < data.getDelimiterR()) {
      data.setCountSuggestedDelimiter(data.getDelimiterR());
      data.setSuggestedDelimiter("\r");
    }
    if (data.getCountSuggestedDelimiter() < data.getDelimiterRN()) {
      data.setCountSuggestedDelimiter(data.getDelimiterRN());
      data.setSuggestedDelimiter("\r\n");
    }

    // A file without any line break has no delimiter to suggest.
    if (data.getCountSuggestedDelimiter() == 0)
      throw new Exception(classId + "No separator have been found.");

    if (data.getCountSuggestedDelimiter() == data.getDelimiterN())
      suggestedDelimiterList.add("\n");

    if (data.getCountSuggestedDelimiter() == data.getDelimiterNR())
      suggestedDelimiterList.add("\n\r");

    if (data.getCountSuggestedDelimiter() == data.getDelimiterR())
      suggestedDelimiterList.add("\r");

    if (data.getCountSuggestedDelimiter() == data.getDelimiterRN())
      suggestedDelimiterList.add("\r\n");

    // For example, three "\n" and three "\r" tie at the top, so no single delimiter can be chosen.
    if (suggestedDelimiterList.size() > 1) {
      String collectionOfDelimiters = "";
      
      for (int i = 0; i < suggestedDelimiterList.size(); i++) {
        collectionOfDelimiters = collectionOfDelimiters.concat(suggestedDelimiterList.get(i));
      }
      throw new Exception(classId + "More than one possible separator has been found(" + collectionOfDelimiters + ").");
    }
  }

  /**
   * The CSV file will be automatically analyzed for the relevant parts.
   * 
   * @param csvFilePath
   *            Path and file name of the CSV file
   * @return the analysis result with the suggested line delimiter
   * @throws FileNotFoundException
   * @throws OutOfMemoryError
   * @throws IOException
   */
  public static CsvAnalyzeData execute(String csvFilePath) throws FileNotFoundException, OutOfMemoryError, IOException, Exception {
    CsvAnalyzeData csvAnalyzeData = new CsvAnalyzeData();

    extractCsvFile(csvFilePath, csvAnalyzeData);
    analyzeDelimiters(csvAnalyzeData);
    return csvAnalyzeData;
  }

  private static void extractCsvFile(String csvFilePath, CsvAnalyzeData csvAnalyzeData) throws FileNotFoundException, IOException, OutOfMemoryError, Exception {
    int charsRead = 0;
    FileReader fileObj = null;

    try {
      fileObj = new FileReader(csvFilePath);

      do {
        // clear what the last read left behind the moved rest, as CsvImport does
        java.util.Arrays.fill(csvAnalyzeData.getCharacterArr(), csvAnalyzeData.getOverride(), csvAnalyzeData.getTreatmentSection(), (char) 0);
        // Reads after the carried tail. At end of file read returns -1, and the loop still parses
        // once more so the tail is counted.
        charsRead = fileObj.read(csvAnalyzeData.getCharacterArr(), csvAnalyzeData.getOverride(),
            csvAnalyzeData.getTreatmentSection() - csvAnalyzeData.getOverride());

        parseCharArray(csvAnalyzeData);
      } while (charsRead >= 0);
    } catch (FileNotFoundException e) {
      throw new FileNotFoundException(classId + e.getMessage());
    } catch (IOException e) {
      throw new IOException(classId + e.getMessage());
    } finally {
      if (fileObj != null)
        fileObj.close();
    }
  }

  private static void parseCharArray(CsvAnalyzeData csvAnalyzeData) throws OutOfMemoryError, Exception {

    int jCol = 0;

    try {
      do {

        char c = csvAnalyzeData.getCharacterArr()[jCol];

        // Test delimiter
        if (c == '\n') // Check the next char for a two-char delimiter.
        {
          // A "\n\r" pair is skipped as one unit, so its "\r" is not counted again.
          if (csvAnalyzeData.getCharacterArr()[jCol + 1] == '\r') {
            csvAnalyzeData.setDelimiterNR(csvAnalyzeData.getDelimiterNR()+1);
            jCol = jCol + 1;
          } else {
            csvAnalyzeData.setDelimiterN(csvAnalyzeData.getDelimiterN()+1);             
          }
        } else if (c == '\r') {
          if (csvAnalyzeData.getCharacterArr()[jCol + 1] == '\n') {
            csvAnalyzeData.setDelimiterRN(csvAnalyzeData.getDelimiterRN()+1);
            jCol = jCol + 1;
          } else {
            csvAnalyzeData.setDelimiterR(csvAnalyzeData.getDelimiterR()+1);
          }
        }
        // Stops at maxSize, not at the number of chars read; unread positions are zero and never
        // match a delimiter.
        jCol++;
        // Check if the maximum value is reached and if the actual char block hasn't
        // been fully worked off yet.
      } while (jCol < csvAnalyzeData.getMaxSize());

      // Move the unparsed rest of the block to the start of the array
      for (int k = 0; k < (csvAnalyzeData.getTreatmentSection() - jCol); k++) {
        // Copies the 4 or 5 chars left after the scan to the start of the block.
        csvAnalyzeData.setEntryToCharacterArr(csvAnalyzeData.getCharacterArr()[jCol + k], k);
      }
      csvAnalyzeData.setOverride(csvAnalyzeData.getTreatmentSection() - jCol);
    } catch (OutOfMemoryError e) {
      throw new OutOfMemoryError(classId + e.getMessage());
    }
  }
}
