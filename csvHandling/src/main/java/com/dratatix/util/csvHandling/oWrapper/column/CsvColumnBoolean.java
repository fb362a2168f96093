/*
 * Column holding Boolean values and reporting ColumnType.Boolean as its type.
 */
package com.dratatix.util.csvHandling.oWrapper.column;

public class CsvColumnBoolean extends CsvColumn<Boolean> {

    public CsvColumnBoolean() {
        super(ColumnType.Boolean);
    }
}
