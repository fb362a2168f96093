/* Stand-in for Endur's Java API (com.olf.openjvs), which cannot be had here: only the members this library calls. */
package com.olf.openjvs;

import com.olf.openjvs.enums.COL_TYPE_ENUM;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Enumeration;
import java.util.List;

/**
 * The stand-in's database: H2 at the URL of the system property openjvs.db.url (in memory by default).
 * When it first opens it creates the host tables (openjvs_host_tables.sql) and runs each module's
 * user-table schema found on the class path (user_tables.sql).
 */
final class Database {

	static final int SUCCEED = 1;
	static final int FAILURE = 0;

	private static Connection connection;
	private static String lastError = "";

	private Database() {
	}

	static synchronized Connection connection() throws SQLException {
		if (connection == null) {
			String url = System.getProperty("openjvs.db.url",
					"jdbc:h2:mem:openjvs;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
			Connection opened = DriverManager.getConnection(url);
			runScript(opened, Database.class.getResource("/openjvs_host_tables.sql"));
			try {
				Enumeration<URL> schemas = Database.class.getClassLoader().getResources("user_tables.sql");
				while (schemas.hasMoreElements()) {
					runScript(opened, schemas.nextElement());
				}
			} catch (java.io.IOException e) {
				throw new SQLException(e);
			}
			connection = opened;
		}
		return connection;
	}

	private static void runScript(Connection opened, URL script) throws SQLException {
		try (InputStream in = script.openStream(); Statement st = opened.createStatement()) {
			for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
				if (sql.trim().length() > 0) {
					st.execute(sql);
				}
			}
		} catch (java.io.IOException e) {
			throw new SQLException(e);
		}
	}

	static int failed(Exception e) {
		lastError = e.getMessage();
		return FAILURE;
	}

	static String lastError() {
		return lastError;
	}

	/** @return the identifier quoted, in lower case as the database keeps its names */
	static String quote(String name) {
		return "\"" + name.toLowerCase().replace("\"", "\"\"") + "\"";
	}

	/** Runs a query and fills the table with its columns (where missing) and rows. */
	static void fill(Table table, String sql, boolean withRows, Object... params) throws SQLException, OException {
		try (PreparedStatement st = connection().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				st.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = st.executeQuery()) {
				ResultSetMetaData meta = rs.getMetaData();
				int[] pos = new int[meta.getColumnCount() + 1];
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					String colName = meta.getColumnLabel(i).toLowerCase();
					pos[i] = table.getColNum(colName);
					if (pos[i] < 1) {
						table.addCol(colName, colType(meta.getColumnType(i)));
						pos[i] = table.getNumCols();
					}
				}
				while (withRows && rs.next()) {
					int row = table.addRow();
					for (int i = 1; i < pos.length; i++) {
						table.setValue(pos[i], row, fromDb(rs.getObject(i)));
					}
				}
			}
		}
	}

	/** Runs an update for each row of the table, with the values of the given columns as parameters. */
	static void update(String sql, Table table, List<String> cols) throws SQLException, OException {
		try (PreparedStatement st = connection().prepareStatement(sql)) {
			for (int row = 1; row <= table.getNumRows(); row++) {
				for (int i = 0; i < cols.size(); i++) {
					int pos = table.getColNum(cols.get(i));
					st.setObject(i + 1, toDb(table.value(pos, row), table.getColType(pos)));
				}
				st.executeUpdate();
			}
		}
	}

	static void execute(String sql) throws SQLException {
		try (Statement st = connection().createStatement()) {
			st.execute(sql);
		}
	}

	static COL_TYPE_ENUM colType(int sqlType) {
		switch (sqlType) {
		case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: case Types.BIGINT: case Types.BOOLEAN:
			return COL_TYPE_ENUM.COL_INT;
		case Types.DECIMAL: case Types.NUMERIC: case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
			return COL_TYPE_ENUM.COL_DOUBLE;
		case Types.DATE:
			return COL_TYPE_ENUM.COL_DATE;
		case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
			return COL_TYPE_ENUM.COL_DATE_TIME;
		default:
			return COL_TYPE_ENUM.COL_STRING;
		}
	}

	static String sqlType(int colType) throws OException {
		switch (COL_TYPE_ENUM.fromInt(colType)) {
		case COL_INT: return "INT";
		case COL_DOUBLE: return "DOUBLE PRECISION";
		case COL_STRING: return "VARCHAR";
		case COL_DATE: return "DATE";
		case COL_DATE_TIME: return "TIMESTAMP";
		default: throw new OException("Columns of type " + COL_TYPE_ENUM.fromInt(colType) + " cannot be stored");
		}
	}

	private static Object fromDb(Object value) {
		if (value instanceof java.sql.Date) {
			return OCalendar.fromLocalDate(((java.sql.Date) value).toLocalDate());
		}
		if (value instanceof Timestamp) {
			LocalDateTime dt = ((Timestamp) value).toLocalDateTime();
			ODateTime result = ODateTime.dtNew();
			result.setDateTime(OCalendar.fromLocalDate(dt.toLocalDate()), dt.toLocalTime().toSecondOfDay());
			return result;
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		}
		return value;
	}

	/** Int dates and date-times go in as SQL dates and timestamps; no date is NULL. */
	private static Object toDb(Object value, int colType) {
		if (colType == COL_TYPE_ENUM.COL_DATE.toInt()) {
			int jd = (Integer) value;
			return jd == 0 ? null : java.sql.Date.valueOf(OCalendar.toLocalDate(jd));
		}
		if (value instanceof ODateTime) {
			ODateTime dt = (ODateTime) value;
			LocalDate date = OCalendar.toLocalDate(dt.getDate());
			return dt.getDate() == 0 ? null : Timestamp.valueOf(date.atStartOfDay().plusSeconds(dt.getTime()));
		}
		return value;
	}
}
