/*
 * Column holding Integer values and reporting ColumnType.Integer as its type.
 */
package com.dratatix.util.csvHandling.oWrapper.column;

public class CsvColumnInteger extends CsvColumn<Integer> {

    public CsvColumnInteger() {
        super(ColumnType.Integer);
    }
}
