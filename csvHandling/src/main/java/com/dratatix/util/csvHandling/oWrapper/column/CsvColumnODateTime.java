/*
 * Column holding platform ODateTime values, reporting ColumnType.ODateTime as its type.
 */
package com.dratatix.util.csvHandling.oWrapper.column;

import com.olf.openjvs.ODateTime;

public class CsvColumnODateTime extends CsvColumn<ODateTime> {

    public CsvColumnODateTime() {
        super(ColumnType.ODateTime);
    }
}
