/*
 * Holds a table of typed CsvColumn objects in column order, addressed by zero-based column index
 * or by column name. A name lookup for reading uses the first column with that name, while
 * addValue and setValue by name write to every column that has it. Columns may differ in length;
 * the row methods act on each column in turn, and getNumRows only answers when all lengths agree.
 * Values given to addValue and setValue are checked against the column's class first, and addValue
 * can create the next column with a type inferred from the value. getTable copies the whole
 * structure into a new platform Table.
 */
package com.dratatix.util.csvHandling.oWrapper.dataObjects;

import com.olf.openjvs.ODateTime;
import com.olf.openjvs.OException;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import com.dratatix.util.csvHandling.oWrapper.OCsvUtil;
import com.dratatix.util.csvHandling.oWrapper.column.ColumnType;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumn;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnBoolean;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnDate;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnDouble;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnInteger;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnODate;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnODateTime;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnString;
import com.dratatix.util.logging.PluginLog;

import java.util.ArrayList;
import java.util.Date;

import javax.naming.NamingException;

/**
 * Handles the Objects of the type CsvColumn in a Collection. The given indexes start at 0.
 *
 */
public class CsvParsedData {

    //********************
    // Logging Information
    //********************

    private static final String className = CsvParsedData.class.getSimpleName();
    /**
     * Prefix put in front of every log and exception message of this class.
     */
    private static final String classId = "CSVH-" + className + ": ";

    //*********
    // Variable
    //*********

    ArrayList<Object> columns = new ArrayList<>();

    //*****************
    // Getters - Setters
    //*****************

    public void addColumn(String columnName, ColumnType columnType) {
        // Relies on the new column being appended last, so the lookup below reads the column just
        // created.
        addColumn(columnType);

        CsvColumn<?> actColumn = null;
        actColumn = (CsvColumn<?>) this.columns.get(this.columns.size() - 1);
        actColumn.setName(columnName);
    }

    public <E> void setColumn(CsvColumn<E> newColumn, int column) throws Exception {
        if (column < this.columns.size()) {
            // Replaces the column without a type check; the new column keeps its own name and
            // type.
            this.columns.set(column, newColumn);
        } else {
            String errorMessage = classId + "Can't replace set the column. The wanted column doesn't exists.";

            PluginLog.error(errorMessage);
            throw new Exception(errorMessage);
        }
    }

    public ColumnType getColumnType(int column) throws Exception {
        if (column >= this.getNumCols()) {
            String errorMessage = classId + "Can't return the Column Type. The column " + column + " doesn't exist.";

            PluginLog.error(errorMessage);
            throw new Exception(errorMessage);
        }

        // Reports the column's own ColumnType, so an ODate column says ODate even though it stores
        // Integer values.
        return ((CsvColumn<?>) this.columns.get(column)).getColumnType();
    }

    public void addColumn(ColumnType columnType) {
        // A type that matches no branch, such as null, adds no column.
        if (columnType == ColumnType.Boolean)
            addColumn(new CsvColumnBoolean());
        else if (columnType == ColumnType.Date)
            addColumn(new CsvColumnDate());
        else if (columnType == ColumnType.Double)
            addColumn(new CsvColumnDouble());
        else if (columnType == ColumnType.Integer)
            addColumn(new CsvColumnInteger());
        else if (columnType == ColumnType.ODate)
            addColumn(new CsvColumnODate());
        else if (columnType == ColumnType.ODateTime)
            addColumn(new CsvColumnODateTime());
        else if (columnType == ColumnType.String)
            addColumn(new CsvColumnString());
    }

    public <E> void addColumn(CsvColumn<E> newColumn) {
        this.columns.add(newColumn);
    }


    /**
     * Creates a column whose type follows the value's runtime class and puts the value at the
     * given row, with nulls above it: addColumn(2, "x") makes a String column null, null, "x". An
     * Integer always gives an Integer column, never an ODate one, and a null value throws
     * IllegalArgumentException.
     */
    public <E> void addColumn(int row, E value) throws IllegalArgumentException {
        if (value instanceof Boolean) {
            CsvColumnBoolean column = new CsvColumnBoolean();
            column.addField((Boolean) value, row);
            this.columns.add(column);
        } else if (value instanceof Date) {
            CsvColumnDate column = new CsvColumnDate();
            column.addField((Date) value, row);
            this.columns.add(column);
        } else if (value instanceof Double) {
            CsvColumnDouble column = new CsvColumnDouble();
            column.addField((Double) value, row);
            this.columns.add(column);
        } else if (value instanceof Integer) {
            CsvColumnInteger column = new CsvColumnInteger();
            column.addField((Integer) value, row);
            this.columns.add(column);
        } else if (value instanceof ODateTime) {
            CsvColumnODateTime column = new CsvColumnODateTime();
            column.addField((ODateTime) value, row);
            this.columns.add(column);
        } else if (value instanceof String) {
            CsvColumnString column = new CsvColumnString();
            column.addField((String) value, row);
            this.columns.add(column);
        } else {
            String errorMessage =
                    classId + "The given value is not a instance of the allowed types. " + "No new column to be added can be created.";

            PluginLog.error(errorMessage);
            throw new IllegalArgumentException(errorMessage);
        }
    }

    public <E> E getColumn(int column) throws IndexOutOfBoundsException {
        // Negative indexes pass this check and are rejected by ArrayList.get with its own
        // IndexOutOfBoundsException.
        if (column >= this.columns.size()) {
            String errorMessage = classId + "The wanted column " + column + " does not exists in the CsvParsedData Object.";

            PluginLog.error(errorMessage);
            throw new IndexOutOfBoundsException(errorMessage);
        }

        // Unchecked cast: the caller's target type decides E, so a wrong type fails with
        // ClassCastException where the result is assigned.
        return (E) this.columns.get(column);
    }

    public <E> E getValue(int column, int row) throws IndexOutOfBoundsException {
        if (column >= this.columns.size()) {
            String errorMessage = classId + "The wanted column " + column + " in the CsvParsedObject does not exist.";

            PluginLog.error(errorMessage);
            throw new IndexOutOfBoundsException(errorMessage);
        }

        // The row is checked by CsvColumn.getField, which logs and throws its own
        // IndexOutOfBoundsException.
        CsvColumn<? extends E> tempColumn = (CsvColumn<? extends E>) this.columns.get(column);
        return tempColumn.getField(row);
    }

    public <E> E getValue(String columnName, int row) throws Exception {
        CsvColumn<? extends E> tempColumn = null;

        for (CsvColumn<?> colIterator : (ArrayList<CsvColumn<?>>) (ArrayList<?>) this.columns) {
            // The first column with the name wins; columns sharing a name, like two default
            // "StringColumn" names, hide the later ones.
            if (colIterator.getName().equals(columnName)) {
                tempColumn = (CsvColumn<? extends E>) colIterator;
                return tempColumn.getField(row);
            }
        }

        String errorMessage = classId + "A column with the name " + columnName + " does not exist.";

        PluginLog.error(errorMessage);
        // NamingException passes through the declared throws Exception.
        throw new NamingException(errorMessage);
    }

    public void setColumnName(int column, String columnName) throws Exception {
        // Only renames; type and values of the column stay as they are.
        if (column < this.columns.size()) {
            CsvColumn<?> actColumn = null;
            actColumn = (CsvColumn<?>) this.columns.get(column);
            actColumn.setName(columnName);
        } else {
            String errorMessage = classId + "Can't set the value. The wanted column doesn't exists.";

            PluginLog.error(errorMessage);
            throw new Exception(errorMessage);
        }
    }

    public String getColumnName(int column) throws IndexOutOfBoundsException {
        if (column < this.columns.size()) {
            CsvColumn<?> actColumn = null;
            actColumn = (CsvColumn<?>) this.columns.get(column);
            return actColumn.getName();
        }

        String errorMessage = classId + "Can't get the column name. The wanted column doesn't exists.";

        PluginLog.error(errorMessage);
        throw new IndexOutOfBoundsException(errorMessage);
    }

    public <E> void addValue(int column, int row, E value) throws Exception {
        // An existing column gets the value after a type check, with the column growing to reach
        // the row if needed.
        if (column < this.columns.size()) {
            testValueInstanceOfColumn(column, value);
            @SuppressWarnings("unchecked")
            CsvColumn<E> actColumn = (CsvColumn<E>) this.columns.get(column);
            actColumn.addField(value, row);
        } else if (column == this.columns.size()) {
            addColumn(row, value);
        } else {
            String errorMessage = classId + "Can't add the value or create a new column. " +
                    " The wanted column doesn't exists and in from if it no other column exists.";

            PluginLog.error(errorMessage);
            throw new Exception(errorMessage);
        }
    }

    public <E> void addValue(String columnName, int row, E value) throws Exception {
        CsvColumn<E> actColumn = null;
        boolean existsColumn = false;
        int columnIndex = -1;

        // The loop does not stop at a match: every column with this name gets the value, and a
        // type mismatch in a later one throws after earlier ones are already written.
        for (int i = 0; i < this.columns.size(); i++) {
            actColumn = (CsvColumn<E>) this.columns.get(i);

            if (actColumn.getName().equals(columnName)) {
                testValueInstanceOfColumn(i, value);
                existsColumn = true;
                columnIndex = i;
                actColumn.addField(value, row);
            }

        }

        if (!existsColumn) {
            // The new column will be appended, so its index equals the current size, which lets
            // the column be fetched right after and renamed.
            columnIndex = this.columns.size();
            // A null value throws here, since no column type can be inferred from it.
            addColumn(row, value);
            actColumn = (CsvColumn<E>) this.columns.get(columnIndex);
            actColumn.setName(columnName);
        }

    }

    public <E> void setValue(int column, int row, E value) throws Exception {
        // setValue never grows a column; rows past the end are rejected by CsvColumn.setField.
        if (column < this.columns.size()) {
            testValueInstanceOfColumn(column, value);
            @SuppressWarnings("unchecked")
            CsvColumn<E> actColumn = (CsvColumn<E>) this.columns.get(column);
            actColumn.setField(value, row);
        } else {
            String errorMessage = classId + "Can't set the value. The wanted column doesn't exists.";

            PluginLog.error(errorMessage);
            throw new Exception(errorMessage);
        }
    }

    public <E> void setValue(String columnName, int row, E value) throws Exception {
        CsvColumn<E> actColumn = null;
        boolean existsColumn = false;

        // As in addValue by name, every matching column is written, and a failure in a later one
        // leaves earlier ones already changed.
        for (int i = 0; i < this.columns.size(); i++) {
            actColumn = (CsvColumn<E>) this.columns.get(i);

            if (actColumn.getName().equals(columnName)) {
                testValueInstanceOfColumn(i, value);
                existsColumn = true;
                actColumn.setField(value, row);
            }

        }

        if (!existsColumn) {
            String errorMessage = classId + "Can't set the value. The wanted column doesn't exists.";

            PluginLog.error(errorMessage);
            throw new Exception(errorMessage);
        }
    }

    @SuppressWarnings("unchecked")
    private <E> void testValueInstanceOfColumn(int column, E value) throws OException {
        // Null is accepted for any column, so empty cells can be written anywhere.
        if (value != null) {
            // Each column class accepts exactly one value class, with ODate columns taking
            // Integer.
            if ((this.columns.get(column) instanceof CsvColumnBoolean && value instanceof Boolean)
                    || (this.columns.get(column) instanceof CsvColumnDate && value instanceof Date)
                    || (this.columns.get(column) instanceof CsvColumnDouble && value instanceof Double)
                    || (this.columns.get(column) instanceof CsvColumnInteger && value instanceof Integer)
                    || (this.columns.get(column) instanceof CsvColumnODate && value instanceof Integer)
                    || (this.columns.get(column) instanceof CsvColumnODateTime && value instanceof ODateTime)
                    || (this.columns.get(column) instanceof CsvColumnString && value instanceof String)) {
                // Does nothing.
            } else {
                String errorMessage = classId + "The given value of the type " + value.getClass().toString() +
                        " is not compatible with the CsvColumn of the type " + this.columns.get(column).getClass().toString();

                PluginLog.error(errorMessage);
                throw new OException(errorMessage);
            }
        }
    }

    //*********************************************
    // Getters - Setters specific to a rectangle CSV
    //*********************************************

    public boolean isRectangleStructure() {
        // No columns counts as rectangular, matching getNumRows returning 0.
        if (this.columns.size() == 0) return true;

        // Compares every column with the first: sizes 3, 3, 2 give false at the third column.
        int numberFields = ((CsvColumn<?>) this.columns.get(0)).getNumberOfRows();

        for (int i = 1; i < this.columns.size(); i++) {
            if (numberFields != ((CsvColumn<?>) this.columns.get(i)).getNumberOfRows()) return false;
        }

        return true;
    }

    public int getNumCols() {
        return this.columns.size();
    }

    public int getNumRows() throws IndexOutOfBoundsException {
        // An empty structure has 0 rows instead of throwing.
        if (this.columns.size() == 0) {
            return 0;
        }

        int numberFields = ((CsvColumn<?>) this.columns.get(0)).getNumberOfRows();

        for (int i = 1; i < this.columns.size(); i++) {
            if (numberFields != ((CsvColumn<?>) this.columns.get(i)).getNumberOfRows()) {
                // The message counts columns from 1 while every index in the API starts at 0.
                String errorMessage = classId + "The column " + (i + 1) + " has not the same number of " +
                        "rows (" + ((CsvColumn<?>) this.columns.get(i)).getNumberOfRows() + ") like the first column (" + numberFields + ").";
                PluginLog.error(errorMessage);
                throw new IndexOutOfBoundsException(errorMessage);
            }
        }

        return numberFields;
    }

    public int getNumRowsForColumn(int column) {
        if (column >= this.columns.size()) {
            String errorMessage = classId + "Can not return the number of rows in the column " + column + ". " +
                    "The Column doesn't exists. The max number of columns is " + this.columns.size() + ".";

            PluginLog.error(errorMessage);
            throw new IndexOutOfBoundsException(errorMessage);
        }

        return ((CsvColumn<?>) this.columns.get(column)).getNumberOfRows();
    }

    public int getNumRowsForColumn(String columnName) throws NamingException {
        for (CsvColumn<?> colIterator : (ArrayList<CsvColumn<?>>) (ArrayList<?>) this.columns) {
            // Returns the length of the first column with this name only.
            if (colIterator.getName().equals(columnName)) return colIterator.getNumberOfRows();
        }

        String errorMessage = classId + "Can not find a column with the given name " + columnName + ".";

        PluginLog.error(errorMessage);
        throw new NamingException(errorMessage);
    }

    public void removeColumn(int column) {
        // Later columns move left by one, so their indexes change; an index out of range gets
        // ArrayList's own exception.
        this.columns.remove(column);
    }

    public void removeRow(int row) throws IndexOutOfBoundsException {
        // Each column removes the row in turn, so when a shorter column throws, the columns before
        // it have already lost that row.
        for (CsvColumn<?> colIterator : (ArrayList<CsvColumn<?>>) (ArrayList<?>) this.columns) {
            colIterator.removeRow(row);
        }
    }

    public void addRow(int row) throws IndexOutOfBoundsException {
        // Inserts a null row at the same index in each column; a column shorter than row throws
        // after earlier columns were already changed.
        for (CsvColumn<?> colIterator : (ArrayList<CsvColumn<?>>) (ArrayList<?>) this.columns) {
            colIterator.addRow(row);
        }
    }

    public void addRow() {
        // Appends one null row to each column, keeping their lengths' differences as they were.
        for (CsvColumn<?> colIterator : (ArrayList<CsvColumn<?>>) (ArrayList<?>) this.columns) {
            colIterator.addRow();
        }
    }

    /**
     * A zero or negative number adds nothing.
     */
    public void addRows(int number) {
        for (CsvColumn<?> colIterator : (ArrayList<CsvColumn<?>>) (ArrayList<?>) this.columns) {
            colIterator.addRows(number);
        }
    }

    //*************
    // BusinessLogic
    //*************

    public static Table getTable(CsvParsedData inputData) throws OException, Exception {
        PluginLog.debug(classId + "Start putting data from a given CsvParsedData into a return Table.");

        // The new Table is destroyed in the catch below if anything fails, so the caller only ever
        // receives a finished table and takes it on afterwards.
        Table returnTable = Table.tableNew();
        ColumnType colType = null;
        boolean fillColumnNames = true;

        try {
            int numberCols = inputData.getNumCols();

            //Creates the columns with the fitting column type.
            for (int col = 0; col < numberCols; col++) {
                colType = inputData.getColumnType(col);     //Could throw an Exception.

                // Both Date and ODateTime become date-time columns, ODate becomes a date column,
                // and both Integer and Boolean become int columns.
                if (colType == ColumnType.ODateTime)
                    returnTable.addCol("column", COL_TYPE_ENUM.COL_DATE_TIME);
                else if (colType == ColumnType.ODate)
                    returnTable.addCol("column", COL_TYPE_ENUM.COL_DATE);
                else if (colType == ColumnType.Double)
                    returnTable.addCol("column", COL_TYPE_ENUM.COL_DOUBLE);
                else if (colType == ColumnType.Integer)
                    returnTable.addCol("column", COL_TYPE_ENUM.COL_INT);
                else if (colType == ColumnType.String)
                    returnTable.addCol("column", COL_TYPE_ENUM.COL_STRING);
                else if (colType == ColumnType.Date)
                    returnTable.addCol("column", COL_TYPE_ENUM.COL_DATE_TIME);
                else if (colType == ColumnType.Boolean)
                    returnTable.addCol("column", COL_TYPE_ENUM.COL_INT);
                else {
                    String errorMessage = classId + "The type of the column " + col + " could not be recionized. " +
                            "The found type is " + colType.toString() + ".";

                    PluginLog.error(errorMessage);
                    throw new OException(errorMessage);
                }

            }

            // The Table's columns all carry the placeholder name "column" at this point; the true
            // flag is passed so fillTable also handles column names.
            OCsvUtil.fillTable(returnTable, inputData, fillColumnNames);
        } catch (Exception e) {
            // Rethrows the same exception after freeing the Table, so the caller sees the original
            // failure.
            returnTable.destroy();
            throw e;
        }

        PluginLog.debug(classId + "Finish putting data from a given CsvParsedData into a return Table.");
        return returnTable;
    }

}
