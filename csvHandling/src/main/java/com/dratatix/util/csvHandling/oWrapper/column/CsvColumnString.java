/*
 * Column holding String values and reporting ColumnType.String as its type.
 */
package com.dratatix.util.csvHandling.oWrapper.column;

public class CsvColumnString extends CsvColumn<String> {

    public CsvColumnString() {
        super(ColumnType.String);
    }
}
