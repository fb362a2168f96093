/*
 * Column holding Double values and reporting ColumnType.Double as its type.
 */
package com.dratatix.util.csvHandling.oWrapper.column;

public class CsvColumnDouble extends CsvColumn<Double> {

    public CsvColumnDouble() {
        super(ColumnType.Double);
    }
}
