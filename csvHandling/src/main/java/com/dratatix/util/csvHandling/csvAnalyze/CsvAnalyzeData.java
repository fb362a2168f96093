/*
 * Holds the state of a scan for the line delimiter. It counts each kind of line break and keeps a
 * 1000-char buffer with the number of chars carried over between reads. Package-private setters
 * let CsvAnalyzeLineDelimiter update the counts, and the public getters expose the counts and the
 * chosen delimiter.
 */
package com.dratatix.util.csvHandling.csvAnalyze;

public class CsvAnalyzeData {

  private static final String className = "CsvAnalyzeData";
  private static final String classId = "CSVH-CsvAnalyzeData: ";

  /**
   * These count lone CR, CR LF, lone LF and LF CR breaks.
   */
  private int delimiterR = 0;
  private int delimiterRN = 0;
  private int delimiterN = 0;
  private int delimiterNR = 0;
  private int countSuggestedDelimiter = 0;
  private String suggestedDelimiter = "";
  private String suggestedDelimiterReadable = "";

  private final int treatmentSection = 1000;
  private char[] characterArr = new char[treatmentSection];
  /**
   * Number of unparsed chars moved to the array start; the next read fills the array after them.
   */
  private int override = 0;
  /**
   * Scanning stops at index 995, which keeps the one-char lookahead of a pair inside the array.
   */
  private int maxSize = treatmentSection - 5;

  public CsvAnalyzeData() {
  }

  char[] getCharacterArr() {
    return characterArr;
  }

  public int getCountSuggestedDelimiter() {
    return countSuggestedDelimiter;
  }

  public int getDelimiterN() {
    return delimiterN;
  }

  public int getDelimiterNR() {
    return delimiterNR;
  }

  public int getDelimiterR() {
    return delimiterR;
  }

  public int getDelimiterRN() {
    return delimiterRN;
  }

  int getMaxSize() {
    return maxSize;
  }

  int getOverride() {
    return override;
  }

  public String getSuggestedDelimiter() {
    return suggestedDelimiter;
  }

  public String getSuggestedDelimiterReadable() {
    return suggestedDelimiterReadable;
  }

  int getTreatmentSection() {
    return treatmentSection;
  }

  void setCountSuggestedDelimiter(int countSuggestedDelimiter) {
    this.countSuggestedDelimiter = countSuggestedDelimiter;
  }

  void setDelimiterN(int delimiterN) {
    this.delimiterN = delimiterN;
  }


  void setDelimiterNR(int delimiterNR) {
    this.delimiterNR = delimiterNR;
  }

  void setDelimiterR(int delimiterR) {
    this.delimiterR = delimiterR;
  }

  void setDelimiterRN(int delimiterRN) {
    this.delimiterRN = delimiterRN;
  }

  /**
   * Errors such as an index outside the 1000-char array are rethrown with the class prefix.
   */
  void setEntryToCharacterArr(char value, int jCol) throws Exception {
    try {
      this.characterArr[jCol] = value;
    } catch (Exception e) {
      throw new Exception(classId + e.getMessage());
    }
  }

  void setOverride(int position) {
    override = position;

  }

  void setSuggestedDelimiter(String suggestedDelimiter) {

    this.suggestedDelimiter = suggestedDelimiter;
    // CR and LF become visible escape text, so CR LF turns into backslash r backslash n.
    this.suggestedDelimiterReadable = suggestedDelimiter.replace("\n", "\\n").replace("\r", "\\r");
  }

}
