/* Stand-in for Endur's Java API (com.olf.openjvs), which cannot be had here: only the members this library calls. */
package com.olf.openjvs;

import com.olf.openjvs.enums.COL_TYPE_ENUM;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** An in-memory table of typed columns; columns and rows count from 1. */
public class Table implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final int SUCCEED = 1;
	private static final int FAILURE = 0;

	private static final class Column implements Serializable {
		private static final long serialVersionUID = 1L;
		String name;
		String title;
		final int type;
		final List<Object> values = new ArrayList<Object>();

		Column(String name, int type) {
			this.name = name;
			this.type = type;
		}
	}

	private String name;
	private boolean destroyed;
	private final List<Column> columns = new ArrayList<Column>();
	private int numRows;
	private final List<String> groupCols = new ArrayList<String>();

	public static Table tableNew() {
		return tableNew("");
	}

	public static Table tableNew(String name) {
		Table table = new Table();
		table.name = name;
		return table;
	}

	public static int isTableValid(Table table) {
		return table != null && !table.destroyed ? 1 : 0;
	}

	public void destroy() {
		columns.clear();
		numRows = 0;
		destroyed = true;
	}

	public String getTableName() {
		return name;
	}

	public void setTableName(String name) {
		this.name = name;
	}

	// ----- columns -----

	public int addCol(String colName, COL_TYPE_ENUM type) {
		Column column = new Column(colName, type.toInt());
		for (int row = 0; row < numRows; row++) {
			column.values.add(defaultValue(column.type));
		}
		columns.add(column);
		return SUCCEED;
	}

	/** Adds the columns of a definition such as "I(a) F(b) S(c)". */
	public int addCols(String definition) {
		Matcher m = Pattern.compile("([IFS])\\(([^)]*)\\)").matcher(definition);
		while (m.find()) {
			COL_TYPE_ENUM type = m.group(1).equals("I") ? COL_TYPE_ENUM.COL_INT
					: m.group(1).equals("F") ? COL_TYPE_ENUM.COL_DOUBLE : COL_TYPE_ENUM.COL_STRING;
			addCol(m.group(2).trim(), type);
		}
		return SUCCEED;
	}

	public int insertCol(String colName, String beforeName, COL_TYPE_ENUM type) throws OException {
		return insertCol(colName, colIndex(beforeName) + 1, type);
	}

	public int insertCol(String colName, int beforePos, COL_TYPE_ENUM type) throws OException {
		if (beforePos < 1 || beforePos > columns.size() + 1) {
			throw new OException("Invalid column position " + beforePos);
		}
		addCol(colName, type);
		columns.add(beforePos - 1, columns.remove(columns.size() - 1));
		return SUCCEED;
	}

	public int delCol(String colName) throws OException {
		return delCol(colIndex(colName) + 1);
	}

	public int delCol(int colPos) throws OException {
		columns.remove(column(colPos));
		return SUCCEED;
	}

	public int getNumCols() throws OException {
		return columns.size();
	}

	/** @return the position of the column, -1 where there is none */
	public int getColNum(String colName) throws OException {
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).name.equals(colName)) {
				return i + 1;
			}
		}
		return -1;
	}

	public String getColName(int colPos) throws OException {
		return column(colPos).name;
	}

	public int setColName(String colName, String newName) throws OException {
		column(colName).name = newName;
		return SUCCEED;
	}

	public int setColName(int colPos, String newName) throws OException {
		column(colPos).name = newName;
		return SUCCEED;
	}

	public int getColType(String colName) throws OException {
		return column(colName).type;
	}

	public int getColType(int colPos) throws OException {
		return column(colPos).type;
	}

	public int setColTitle(String colName, String title) throws OException {
		column(colName).title = title;
		return SUCCEED;
	}

	public int setColTitle(int colPos, String title) throws OException {
		column(colPos).title = title;
		return SUCCEED;
	}

	public String getColTitle(int colPos) throws OException {
		Column column = column(colPos);
		return column.title == null ? column.name : column.title;
	}

	public String getColTitle(String colName) throws OException {
		return getColTitle(colIndex(colName) + 1);
	}

	/** The stand-in keeps no display formats. */
	public int copyColFormat(String colName, Table dest, String destColName) throws OException {
		column(colName);
		dest.column(destColName);
		return SUCCEED;
	}

	// ----- rows -----

	public int addRow() {
		for (Column column : columns) {
			column.values.add(defaultValue(column.type));
		}
		return ++numRows;
	}

	public int addNumRows(int count) {
		for (int i = 0; i < count; i++) {
			addRow();
		}
		return SUCCEED;
	}

	public int insertRowAfter(int row) throws OException {
		checkRow(row);
		for (Column column : columns) {
			column.values.add(row, defaultValue(column.type));
		}
		numRows++;
		return SUCCEED;
	}

	public int delRow(int row) throws OException {
		checkRow(row);
		for (Column column : columns) {
			column.values.remove(row - 1);
		}
		numRows--;
		return SUCCEED;
	}

	public int clearRows() {
		for (Column column : columns) {
			column.values.clear();
		}
		numRows = 0;
		return SUCCEED;
	}

	public int clearDataRows() {
		return clearRows();
	}

	public int getNumRows() throws OException {
		return numRows;
	}

	// ----- cells -----

	public int getInt(String colName, int row) throws OException {
		return (Integer) get(column(colName), row, COL_TYPE_ENUM.COL_INT, COL_TYPE_ENUM.COL_DATE);
	}

	public int getInt(int colPos, int row) throws OException {
		return (Integer) get(column(colPos), row, COL_TYPE_ENUM.COL_INT, COL_TYPE_ENUM.COL_DATE);
	}

	public double getDouble(String colName, int row) throws OException {
		return (Double) get(column(colName), row, COL_TYPE_ENUM.COL_DOUBLE);
	}

	public double getDouble(int colPos, int row) throws OException {
		return (Double) get(column(colPos), row, COL_TYPE_ENUM.COL_DOUBLE);
	}

	public String getString(String colName, int row) throws OException {
		return (String) get(column(colName), row, COL_TYPE_ENUM.COL_STRING);
	}

	public String getString(int colPos, int row) throws OException {
		return (String) get(column(colPos), row, COL_TYPE_ENUM.COL_STRING);
	}

	public ODateTime getDateTime(String colName, int row) throws OException {
		return ((ODateTime) get(column(colName), row, COL_TYPE_ENUM.COL_DATE_TIME)).copy();
	}

	public ODateTime getDateTime(int colPos, int row) throws OException {
		return ((ODateTime) get(column(colPos), row, COL_TYPE_ENUM.COL_DATE_TIME)).copy();
	}

	public Table getTable(String colName, int row) throws OException {
		return (Table) get(column(colName), row, COL_TYPE_ENUM.COL_TABLE);
	}

	public Table getTable(int colPos, int row) throws OException {
		return (Table) get(column(colPos), row, COL_TYPE_ENUM.COL_TABLE);
	}

	public int setInt(String colName, int row, int value) throws OException {
		return set(column(colName), row, value, COL_TYPE_ENUM.COL_INT, COL_TYPE_ENUM.COL_DATE);
	}

	public int setInt(int colPos, int row, int value) throws OException {
		return set(column(colPos), row, value, COL_TYPE_ENUM.COL_INT, COL_TYPE_ENUM.COL_DATE);
	}

	public int setDouble(String colName, int row, double value) throws OException {
		return set(column(colName), row, value, COL_TYPE_ENUM.COL_DOUBLE);
	}

	public int setDouble(int colPos, int row, double value) throws OException {
		return set(column(colPos), row, value, COL_TYPE_ENUM.COL_DOUBLE);
	}

	public int setString(String colName, int row, String value) throws OException {
		return set(column(colName), row, value == null ? "" : value, COL_TYPE_ENUM.COL_STRING);
	}

	public int setString(int colPos, int row, String value) throws OException {
		return set(column(colPos), row, value == null ? "" : value, COL_TYPE_ENUM.COL_STRING);
	}

	public int setDateTime(String colName, int row, ODateTime value) throws OException {
		return set(column(colName), row, value.copy(), COL_TYPE_ENUM.COL_DATE_TIME);
	}

	public int setDateTime(int colPos, int row, ODateTime value) throws OException {
		return set(column(colPos), row, value.copy(), COL_TYPE_ENUM.COL_DATE_TIME);
	}

	/** called by the tests only, to build nested tables as their input */
	public int setTable(String colName, int row, Table value) throws OException {
		return set(column(colName), row, value, COL_TYPE_ENUM.COL_TABLE);
	}

	public int setColValInt(String colName, int value) throws OException {
		for (int row = 1; row <= numRows; row++) {
			setInt(colName, row, value);
		}
		return SUCCEED;
	}

	public int setColValDouble(String colName, double value) throws OException {
		for (int row = 1; row <= numRows; row++) {
			setDouble(colName, row, value);
		}
		return SUCCEED;
	}

	public int setColValString(String colName, String value) throws OException {
		for (int row = 1; row <= numRows; row++) {
			setString(colName, row, value);
		}
		return SUCCEED;
	}

	public int setColIncrementInt(String colName, int start, int step) throws OException {
		for (int row = 1; row <= numRows; row++) {
			setInt(colName, row, start + (row - 1) * step);
		}
		return SUCCEED;
	}

	// ----- copies -----

	/** @return a copy of the table with all its columns and rows */
	public Table copyTable() throws OException {
		Table copy = cloneTable();
		copyRowAddRange(1, numRows, copy);
		return copy;
	}

	/** @return a table with the same columns and no rows */
	public Table cloneTable() throws OException {
		Table clone = tableNew(name);
		for (Column column : columns) {
			Column copy = new Column(column.name, column.type);
			copy.title = column.title;
			clone.columns.add(copy);
		}
		return clone;
	}

	/** Copies the column's values into the destination column, adding rows as needed. */
	public int copyCol(String colName, Table dest, String destColName) throws OException {
		Column source = column(colName);
		Column target = dest.column(destColName);
		while (dest.numRows < numRows) {
			dest.addRow();
		}
		for (int row = 0; row < numRows; row++) {
			target.values.set(row, convert(source.values.get(row), target.type));
		}
		return SUCCEED;
	}

	/** Copies the distinct values of a column into the destination column from its first row on. */
	public int copyColDistinct(int colPos, Table dest, int destColPos) throws OException {
		Column target = dest.column(destColPos);
		int row = 0;
		for (Object value : new java.util.LinkedHashSet<Object>(column(colPos).values)) {
			if (++row > dest.numRows) {
				dest.addRow();
			}
			target.values.set(row - 1, convert(value, target.type));
		}
		return SUCCEED;
	}

	/** Copies a row into an existing row of the destination, column by column position. */
	public int copyRow(int row, Table dest, int destRow) throws OException {
		checkRow(row);
		dest.checkRow(destRow);
		int count = Math.min(columns.size(), dest.columns.size());
		for (int i = 0; i < count; i++) {
			Column target = dest.columns.get(i);
			target.values.set(destRow - 1, convert(columns.get(i).values.get(row - 1), target.type));
		}
		return SUCCEED;
	}

	public int copyRowAdd(int row, Table dest) throws OException {
		checkRow(row);
		return copyRow(row, dest, dest.addRow());
	}

	public int copyRowAddAll(Table dest) throws OException {
		return copyRowAddRange(1, numRows, dest);
	}

	public int copyRowAddRange(int firstRow, int lastRow, Table dest) throws OException {
		for (int row = firstRow; row <= lastRow; row++) {
			copyRowAdd(row, dest);
		}
		return SUCCEED;
	}

	/** Adds a row to the destination with the values of the columns of the same name. */
	public int copyRowAddByColName(int row, Table dest) throws OException {
		checkRow(row);
		int destRow = dest.addRow();
		for (Column target : dest.columns) {
			int source = getColNum(target.name);
			if (source > 0) {
				target.values.set(destRow - 1, convert(columns.get(source - 1).values.get(row - 1), target.type));
			}
		}
		return SUCCEED;
	}

	public int copyRowAddAllByColName(Table dest) throws OException {
		for (int row = 1; row <= numRows; row++) {
			copyRowAddByColName(row, dest);
		}
		return SUCCEED;
	}

	// ----- searches and arithmetic -----

	public int deleteWhereValue(String colName, int value) throws OException {
		Column column = column(colName);
		for (int row = numRows; row >= 1; row--) {
			if (((Integer) column.values.get(row - 1)) == value) {
				delRow(row);
			}
		}
		return SUCCEED;
	}

	/** @return the first row holding the value, -1 where there is none */
	public int unsortedFindInt(String colName, int value) throws OException {
		Column column = column(colName);
		for (int row = 1; row <= numRows; row++) {
			if (((Integer) column.values.get(row - 1)) == value) {
				return row;
			}
		}
		return -1;
	}

	public int mathMultCol(String colName1, String colName2, String destColName) throws OException {
		Column a = column(colName1), b = column(colName2), dest = column(destColName);
		for (int row = 0; row < numRows; row++) {
			dest.values.set(row, convert(number(a.values.get(row)) * number(b.values.get(row)), dest.type));
		}
		return SUCCEED;
	}

	public int mathDivCol(String colName1, String colName2, String destColName) throws OException {
		Column a = column(colName1), b = column(colName2), dest = column(destColName);
		for (int row = 0; row < numRows; row++) {
			dest.values.set(row, convert(number(a.values.get(row)) / number(b.values.get(row)), dest.type));
		}
		return SUCCEED;
	}

	/** Stand-in tables have no formula columns. */
	public int calculateAllFormulaColumns() {
		return SUCCEED;
	}

	// ----- sorting and grouping -----

	/** Sorts the rows ascending by the column, keeping the order of equal rows. */
	public int sortCol(String colName) throws OException {
		if (getColNum(colName) < 1) {
			return FAILURE;
		}
		sort(Arrays.asList(column(colName)));
		return SUCCEED;
	}

	/** Sorts the rows by the comma separated columns and remembers them as the group columns. */
	public int group(String colNames) throws OException {
		List<Column> keys = new ArrayList<Column>();
		List<String> names = new ArrayList<String>();
		for (String colName : colNames.split(",")) {
			if (colName.trim().length() == 0) {
				continue;
			}
			if (getColNum(colName.trim()) < 1) {
				return FAILURE;
			}
			keys.add(column(colName.trim()));
			names.add(colName.trim());
		}
		sort(keys);
		groupCols.clear();
		groupCols.addAll(names);
		return SUCCEED;
	}

	/** @return the position of the i-th group column counting from 0, 0 past the last */
	public int getGroupCol(int i) throws OException {
		return i < groupCols.size() ? Math.max(getColNum(groupCols.get(i)), 0) : 0;
	}

	/** @return the last row of the run of equal values starting at the row, 0 past the end */
	public int findGroupEndByGroups(int colPos, int startRow) throws OException {
		if (startRow < 1 || startRow > numRows) {
			return 0;
		}
		Column column = column(colPos);
		int row = startRow;
		while (row < numRows && compare(column.values.get(row), column.values.get(startRow - 1)) == 0) {
			row++;
		}
		return row;
	}

	// ----- select -----

	/**
	 * Copies the columns named in what ("*", or a comma list led by an optional "DISTINCT,") from the
	 * source rows that meet the where clause ("col OP value" joined by AND, OP one of EQ NE GT GE LT LE,
	 * value a number, a word or $destCol). Without $ the matching rows are appended; with $ each row of
	 * this table takes the values of its first match and one more row is added for each further match.
	 */
	public int select(Table source, String what, String where) throws OException {
		List<String> names = new ArrayList<String>();
		boolean distinct = false;
		for (String part : what.split(",")) {
			String colName = part.trim();
			if (colName.equalsIgnoreCase("DISTINCT")) {
				distinct = true;
			} else if (colName.equals("*")) {
				for (Column column : source.columns) {
					names.add(column.name);
				}
			} else if (colName.length() > 0) {
				if (source.getColNum(colName) < 1) {
					return FAILURE;
				}
				names.add(colName);
			}
		}
		List<String[]> clauses = new ArrayList<String[]>();
		boolean join = false;
		for (String clause : where.trim().split("\\s+AND\\s+")) {
			String[] parts = clause.trim().split("\\s+");
			if (parts.length != 3 || !Arrays.asList("EQ", "NE", "GT", "GE", "LT", "LE").contains(parts[1])
					|| source.getColNum(parts[0]) < 1
					|| (parts[2].startsWith("$") && getColNum(parts[2].substring(1)) < 1)) {
				return FAILURE;
			}
			join |= parts[2].startsWith("$");
			clauses.add(parts);
		}
		for (String colName : names) {
			if (getColNum(colName) < 1) {
				addCol(colName, COL_TYPE_ENUM.fromInt(source.getColType(colName)));
			}
		}
		if (!join) {
			Set<List<Object>> seen = new HashSet<List<Object>>();
			for (int row = 1; row <= source.numRows; row++) {
				if (source.matches(row, clauses, this, 0)
						&& (!distinct || seen.add(source.rowValues(row, names)))) {
					setValues(addRow(), source, row, names);
				}
			}
			return SUCCEED;
		}
		int ownRows = numRows;
		for (int destRow = 1; destRow <= ownRows; destRow++) {
			boolean first = true;
			for (int row = 1; row <= source.numRows; row++) {
				if (source.matches(row, clauses, this, destRow)) {
					int target = destRow;
					if (!first) {
						target = addRow();
						copyRow(destRow, this, target);
					}
					setValues(target, source, row, names);
					first = false;
				}
			}
		}
		return SUCCEED;
	}

	private boolean matches(int row, List<String[]> clauses, Table dest, int destRow) throws OException {
		for (String[] clause : clauses) {
			Object left = column(clause[0]).values.get(row - 1);
			Object right = clause[2].startsWith("$")
					? dest.column(clause[2].substring(1)).values.get(destRow - 1)
					: clause[2];
			int c = compare(left, right);
			boolean ok;
			switch (clause[1]) {
			case "EQ": ok = c == 0; break;
			case "NE": ok = c != 0; break;
			case "GT": ok = c > 0; break;
			case "GE": ok = c >= 0; break;
			case "LT": ok = c < 0; break;
			default: ok = c <= 0; break;
			}
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	private List<Object> rowValues(int row, List<String> names) throws OException {
		List<Object> values = new ArrayList<Object>();
		for (String colName : names) {
			Object value = column(colName).values.get(row - 1);
			values.add(value instanceof ODateTime ? ((ODateTime) value).formatForDbAccess() : value);
		}
		return values;
	}

	private void setValues(int row, Table source, int sourceRow, List<String> names) throws OException {
		for (String colName : names) {
			Column target = column(colName);
			target.values.set(row - 1, convert(source.column(colName).values.get(sourceRow - 1), target.type));
		}
	}

	// ----- helpers -----

	private void sort(final List<Column> keys) {
		Integer[] order = new Integer[numRows];
		for (int i = 0; i < numRows; i++) {
			order[i] = i;
		}
		Arrays.sort(order, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				for (Column key : keys) {
					int c = Table.compare(key.values.get(a), key.values.get(b));
					if (c != 0) {
						return c;
					}
				}
				return 0;
			}
		});
		for (Column column : columns) {
			List<Object> old = new ArrayList<Object>(column.values);
			for (int i = 0; i < numRows; i++) {
				column.values.set(i, old.get(order[i]));
			}
		}
	}

	/** Compares two cell values, or a cell value with a word of a where clause. */
	static int compare(Object a, Object b) {
		if (a instanceof ODateTime && b instanceof ODateTime) {
			ODateTime x = (ODateTime) a, y = (ODateTime) b;
			return x.getDate() != y.getDate() ? Integer.compare(x.getDate(), y.getDate())
					: Integer.compare(x.getTime(), y.getTime());
		}
		if (a instanceof Number && b instanceof String) {
			try {
				b = Double.valueOf((String) b);
			} catch (NumberFormatException e) {
				return String.valueOf(a).compareTo((String) b);
			}
		}
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		if (a == null || b == null) {
			return a == b ? 0 : a == null ? -1 : 1;
		}
		return String.valueOf(a).compareTo(String.valueOf(b));
	}

	private static double number(Object value) {
		return ((Number) value).doubleValue();
	}

	static Object defaultValue(int type) {
		if (type == COL_TYPE_ENUM.COL_INT.toInt() || type == COL_TYPE_ENUM.COL_DATE.toInt()) {
			return 0;
		}
		if (type == COL_TYPE_ENUM.COL_DOUBLE.toInt()) {
			return 0.0;
		}
		if (type == COL_TYPE_ENUM.COL_STRING.toInt()) {
			return "";
		}
		if (type == COL_TYPE_ENUM.COL_DATE_TIME.toInt()) {
			return new ODateTime();
		}
		return null;
	}

	/** Converts a value into one of the column type, copying date-times and tables. */
	static Object convert(Object value, int type) throws OException {
		if (value == null) {
			return defaultValue(type);
		}
		if (type == COL_TYPE_ENUM.COL_INT.toInt() || type == COL_TYPE_ENUM.COL_DATE.toInt()) {
			return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
		}
		if (type == COL_TYPE_ENUM.COL_DOUBLE.toInt()) {
			return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
		}
		if (type == COL_TYPE_ENUM.COL_STRING.toInt()) {
			return value.toString();
		}
		if (value instanceof ODateTime) {
			return ((ODateTime) value).copy();
		}
		if (value instanceof Table) {
			return ((Table) value).copyTable();
		}
		throw new OException("Cannot convert '" + value + "' into a column of type " + COL_TYPE_ENUM.fromInt(type));
	}

	private Object get(Column column, int row, COL_TYPE_ENUM... types) throws OException {
		checkType(column, types);
		checkRow(row);
		return column.values.get(row - 1);
	}

	private int set(Column column, int row, Object value, COL_TYPE_ENUM... types) throws OException {
		checkType(column, types);
		checkRow(row);
		column.values.set(row - 1, value);
		return SUCCEED;
	}

	private static void checkType(Column column, COL_TYPE_ENUM... types) throws OException {
		for (COL_TYPE_ENUM type : types) {
			if (column.type == type.toInt()) {
				return;
			}
		}
		throw new OException("Column '" + column.name + "' is of type " + COL_TYPE_ENUM.fromInt(column.type)
				+ ", not " + types[0]);
	}

	private void checkRow(int row) throws OException {
		if (row < 1 || row > numRows) {
			throw new OException("Invalid row " + row + " of table '" + name + "' with " + numRows + " rows");
		}
	}

	private int colIndex(String colName) throws OException {
		int pos = getColNum(colName);
		if (pos < 1) {
			throw new OException("Table '" + name + "' has no column '" + colName + "'");
		}
		return pos - 1;
	}

	private Column column(String colName) throws OException {
		return columns.get(colIndex(colName));
	}

	private Column column(int colPos) throws OException {
		if (colPos < 1 || colPos > columns.size()) {
			throw new OException("Table '" + name + "' has no column " + colPos);
		}
		return columns.get(colPos - 1);
	}

	// ----- used by the database part of the stand-in -----

	List<String> colNames() {
		List<String> names = new ArrayList<String>();
		for (Column column : columns) {
			names.add(column.name);
		}
		return names;
	}

	Object value(int colPos, int row) {
		return columns.get(colPos - 1).values.get(row - 1);
	}

	void setValue(int colPos, int row, Object value) throws OException {
		Column column = columns.get(colPos - 1);
		column.values.set(row - 1, convert(value, column.type));
	}
}
