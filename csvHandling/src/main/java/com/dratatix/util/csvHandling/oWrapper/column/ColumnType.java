package com.dratatix.util.csvHandling.oWrapper.column;

/**
 * Enum to manage the column type of a CsvColumn.
 *
 */
public enum ColumnType {
    //**************************
    // Fixed Values of this Enum
    //**************************

    Boolean, Date, Double, Integer, ODate, ODateTime, String
}
