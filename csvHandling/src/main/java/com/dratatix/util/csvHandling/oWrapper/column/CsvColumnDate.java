/*
 * Column holding java.util.Date values and reporting ColumnType.Date as its type.
 */
package com.dratatix.util.csvHandling.oWrapper.column;

import java.util.Date;

public class CsvColumnDate extends CsvColumn<Date> {

    public CsvColumnDate() {
        super(ColumnType.Date);
    }
}
