/*
 * Column holding Integer values while reporting ColumnType.ODate as its type.
 */
package com.dratatix.util.csvHandling.oWrapper.column;

public class CsvColumnODate extends CsvColumn<Integer> {

    public CsvColumnODate() {
        super(ColumnType.ODate);
    }
}
