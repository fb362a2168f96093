package com.dratatix.util.csvHandling.csvImport;

import com.dratatix.util.csvHandling.CsvConfig;

/**
 * Holds the state of the parser while a csv file is read in sections of characters.
 *
 */
class CsvDataContainer {
    private final static String className = CsvDataContainer.class.getSimpleName();
    private final static String classId = "CSVH-"+className+": ";

    /**
     * Size of the character buffer that each read pass fills and parses; characterArr has exactly
     * this length.
     */
    private final int treatmentSection  = 1000;

    private char[] characterArr;
    /**
     * Index of the next character to parse in characterArr. It is reset to 0 at the start of each
     * pass.
     */
    private int actPos;
    /**
     * Count of unparsed characters moved to the front of characterArr by the previous pass. The
     * next read writes after them, and clearCharacterArr zeroes only from here on.
     */
    private int override;
    private int[]  arrColSep;
    private int[]  arrRowSep;
    private int[]  arrStringBound;
    private int longestSep;
    private int maxSize;
    /**
     * The cell text and the quoted state survive between passes, so a cell may start in one buffer
     * fill and end in the next.
     */
    private String cellContent;
    private int column;
    private int row;
    private boolean firstQuotation;

    /**
     * CsvDataContainer Constructor.
     */
    CsvDataContainer (CsvConfig config) {
        // The parser reads a char value 0 in this array as end of data.
        this.characterArr = new char[this.getTreatmentSection()];
        this.actPos        = 0;
        this.override      = 0;
        this.arrColSep     = new int[0];
        this.arrRowSep     = new int[0];
        this.arrStringBound = new int[0];
        this.cellContent   = "";
        this.column        = 0;
        this.row           = 0;
        this.firstQuotation = false;
        this.createSeperatorArrLists(config);
        this.setLongestSeparator();
        // Parsing stops before maxSize so that look-ahead over separators stays inside the array.
        // With "/r/n" as the longest separator: 1000 - 2*2 - 1 = 995, and the furthest look-ahead
        // from position 994 reaches index 997.
        this.setMaxSize(this.getTreatmentSection()-(this.getLongestSep()*2)-1);
    }

    /**
     * Saves the characters of the separator into an int Array, "/n" and "/r" are translated to linefeed and carriage return.
     */
    int[] changeSeparatorToArray(String separator) {
        // "/n" and "/r" each shrink to one character, so the string length is an upper bound for
        // the array. Example: "/r/n" gives {'\r', '\n'} with length 2. A '/' followed by any other
        // character, or standing last, is kept as a literal '/'.
        int countCharNeeded   = separator.length();
        int[] separatorTempArr = new int[countCharNeeded];
        int countActualChar    = 0;
        for (int i = 0; i < separator.length(); i++) {
            if (separator.charAt(i) == '/' && i + 1 < separator.length()) {
                if (separator.charAt(i+1) == 'n') {
                    separatorTempArr[countActualChar] = '\n';
                    countActualChar++;
                    i++;
                }
                else if (separator.charAt(i+1) == 'r') {
                    separatorTempArr[countActualChar] = '\r';
                    countActualChar++;
                    i++;
                }
                else {
                    separatorTempArr[countActualChar] = separator.charAt(i);
                    countActualChar++;
                }
            }
            else {
                separatorTempArr[countActualChar] = separator.charAt(i);
                countActualChar++;
            }
        }
        // Trims to the characters actually written, because callers use the array length as the
        // separator length.
        int[] separatorArr = new int[countActualChar];
        for (int i = 0; i < separatorArr.length; i++)
            separatorArr[i] = separatorTempArr[i];
        return separatorArr;
    }

    /**
     * Creates the int arrays of the seperators of the config object.
     */
    private void createSeperatorArrLists(CsvConfig config) {
        this.setArrColSep (this.changeSeparatorToArray (config.getColumnDelimiter()));
        this.setArrRowSep (this.changeSeparatorToArray (config.getLineDelimiter()));
        this.setArrStringBound(this.changeSeparatorToArray(config.getStringDelimiter()));
    }

    /**
     * Returns the actual position in the characterArr.
     */
    int getActPos() { return this.actPos; }

    /**
     * Returns the arrColSep Integer Array.
     */
    int[] getArrColSep () { return this.arrColSep; }

    /**
     * Returns the arrRowSep Integer Array.
     */
    int[] getArrRowSep () { return this.arrRowSep; }

    /**
     * Returns the arrStringBound Integer Array.
     */
    int[] getArrStringBound() { return this.arrStringBound; }

    /**
     * Returns the Content of the Cell, which has be delivered until now.
     */
    String  getCellContent() { return this.cellContent; }

    /**
     * Returns the character array with the csv file content.
     */
    char[]  getCharacterArr() { return this.characterArr; }

    /**
     * Clears the characterArr from the override position to its end.
     */
    void clearCharacterArr() {
        // Zeroes everything behind the carried-over characters. When read delivers less than
        // requested, the parser then meets 0 instead of leftovers from the previous pass.
        int maxIndex = this.characterArr.length;
        for (int i = this.getOverride(); i < maxIndex; i++)
            this.characterArr[i] = (char) 0;
    }

    /**
     * Gets the actual output Column
     */
    int getColumn() { return this.column; }

    /**
     * Gets the longest Separator
     */
    int getLongestSep() { return this.longestSep; }

    /**
     * Gets the maxMarker
     */
    int getMaxSize() { return this.maxSize; }

    /**
     * Gets the ovveride position in the characterArr
     */
    int getOverride() { return this.override; }

    /**
     * Gets the actual output Row
     */
    int getRow() { return this.row; }

    /**
     * Gets the treatmentSection
     */
    int getTreatmentSection() { return this.treatmentSection; }

    /**
     * Test if it's the first quotation in this column.
     */
    boolean isFirstQuotation () { return this.firstQuotation; }

    /**
     * Sets the actPos
     */
    void setActPos(int newActPos) { this.actPos = newActPos; }

    /**
     * Sets the new arrColSep
     */
    void setArrColSep(int[] Sep) { this.arrColSep = Sep; }

    /**
     * Sets the new arrRowSep
     */
    void setArrRowSep(int[] Sep) { this.arrRowSep = Sep; }

    /**
     * Sets the new arrStringBound
     */
    void setArrStringBound(int[] Sep) { this.arrStringBound = Sep; }


    /**
     * Sets cellContent
     */
    void setCellContent(String cont) { this.cellContent = cont; }

    /**
     * Sets the characterArr
     */
    void setCharacterArr(char[] charArr) { this.characterArr = charArr; }

    /**
     * Sets Column
     */
    void setColumn(int newCol) { this.column = newCol; }

    /**
     * Sets one char on a defined position in the characterArr
     */
    void setEntryToCharacterArr(char entry, int position) throws Exception {
        // An index outside the array is rethrown as a plain Exception carrying the class prefix.
        try { this.characterArr[position] = entry; }
        catch (Exception e) { throw new Exception(classId+e.getMessage()); }
    }

    /**
     * Test if it's the first quotation in this column and writes it to the variable quotation.
     */
    void setFirstQuotation (boolean test) { this.firstQuotation = test; }

    /**
     * Sets the new longestSep
     */
    void setLongestSep(int newLongSep) { this.longestSep = newLongSep; }

    /**
     * Sets the longest Separator
     */
    private void setLongestSeparator() {
        // The longest of the three separators sizes the margin used for maxSize. An empty string
        // delimiter contributes 0.
        this.setLongestSep(this.getArrRowSep().length);
        if (this.getLongestSep() < this.getArrColSep().length)
            this.setLongestSep(this.getArrColSep().length);
        if (this.getLongestSep() < this.getArrStringBound().length)
            this.setLongestSep(this.getArrStringBound().length);
    }

    /**
     * Sets the new maxMarker
     */
    void setMaxSize(int newMaxSize) { this.maxSize = newMaxSize; }

    /**
     * Sets the new override position in the characterArr
     */
    void setOverride(int newOveride) { this.override = newOveride; }

    /**
     * Sets Row
     */
    void setRow(int newRow) { this.row = newRow; }
}
