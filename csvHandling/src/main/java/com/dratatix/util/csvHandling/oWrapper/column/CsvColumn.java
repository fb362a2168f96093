/*
 * Keeps one typed column of a CSV table as a list indexed by row, where a row without a value
 * holds null. addField grows the list on demand, while setField, getField, removeRow and
 * addRow(int) only reach rows that already exist, logging a bad index with the class prefix before
 * throwing IndexOutOfBoundsException. Each subclass fixes E and the ColumnType together.
 */
package com.dratatix.util.csvHandling.oWrapper.column;

import com.dratatix.util.logging.PluginLog;

import java.util.ArrayList;

/**
 * Data class for columns with Objects of type E.
 *
 * @param <E> Type of the Object like Double, String, etc...
 */
public class CsvColumn<E> {

    //********************
    // Logging Information
    //********************

    private static final String className = CsvColumn.class.getSimpleName();
    /**
     * Prefix put in front of every log and exception message, e.g. "CSVH-CsvColumn: ".
     */
    private static final String classId = "CSVH-" + className + ": ";

    //***********
    // Attributes
    //***********

    private ColumnType columnType = null;
    private String name = "";

    /**
     * The list index is the row number and null marks an empty cell, so the size is the row count
     * of this column.
     */
    private ArrayList<E> column = new ArrayList<>();        //column['row']

    //***********
    // Constructs
    //***********

    CsvColumn(ColumnType columnType) {
        // Package-private, so outside code gets a column only through the public subclass
        // constructors, which pick the type.
        this.setColumnType(columnType);
        // Default name is the type plus "Column", e.g. "DoubleColumn", so columns of the same type
        // share a name until renamed.
        this.setName(columnType.toString() + "Column");
    }

    //**********************
    // BusinessLogic Methods
    //**********************

    public void addField(E value, int row) {
        // Pads with nulls until the row exists: a column of size 1 given row 3 gets nulls at rows
        // 1 to 3, then row 3 is set. A negative row skips the loop and fails in ArrayList.set.
        while (this.column.size() <= row) {
            this.column.add(null);
        }

        this.column.set(row, value);
    }

    public void addRows(int number) {
        for (int i = 0; i < number; i++) {
            this.column.add(null);
        }
    }

    public E getField(int row) throws IndexOutOfBoundsException {
        try {
            return this.column.get(row);
        } catch (IndexOutOfBoundsException e) {
            // The rethrown exception keeps the list's message but adds the class prefix so the log
            // shows where it came from.
            String errorMessage = classId + e.getMessage();

            PluginLog.error(errorMessage);
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    //*********************
    // Getters and Setters
    //*********************

    public String getName() {
        return name;
    }

    public int getNumberOfRows() {
        return this.column.size();
    }

    public void setField(E value, int row) throws Exception {
        // Only existing rows can be overwritten; a negative row passes this check and is rejected
        // by ArrayList.set itself.
        if (row >= this.column.size()) {
            String errorMessage = classId + "wanted row: " + row + " max existing row: " + this.column.size();

            PluginLog.error(errorMessage);
            throw new IndexOutOfBoundsException(errorMessage);
        }

        this.column.set(row, value);
    }

    public void setName(String name) {
        this.name = name;
    }

    void setColumnType(ColumnType columnType) {
        this.columnType = columnType;
    }

    public ColumnType getColumnType() {
        return this.columnType;
    }

    public void removeRow(int row) throws IndexOutOfBoundsException {
        if (row >= this.column.size()) {
            String errorMessage =
                    classId + "It is not possible to delete the row " + row + ". The max number of rows in this column is " + this.column.size() + ".";

            PluginLog.error(errorMessage);
            throw new IndexOutOfBoundsException(errorMessage);
        }

        // Later rows move up by one, so their indexes drop by one.
        this.column.remove(row);
    }

    public void addRow(int row) {
        // A row equal to the size is allowed and appends at the end; a smaller row inserts a null
        // there and shifts the later rows down by one.
        if (row > this.column.size()) {
            String errorMessage =
                    classId + "Max rows of the column is " + this.column.size() + ". New row can't be higher than this.";

            PluginLog.error(errorMessage);
            throw new IndexOutOfBoundsException(errorMessage);
        }

        this.column.add(row, null);
    }

    public void addRow() {
        this.column.add(null);
    }
}
