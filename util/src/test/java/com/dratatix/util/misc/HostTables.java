package com.dratatix.util.misc;

import com.olf.openjvs.DBUserTable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/** Writes test data into the host tables of the stand-in's database. */
final class HostTables {

	private HostTables() {
	}

	/**
	 * Statements run in order on one connection. The first failure stops the rest.
	 */
	static void sql(String... statements) throws Exception {
		// opens the stand-in's database, which creates the host tables
		DBUserTable.userTableIsValid("user_none");
		// The property must name the database opened by the call above.
		try (Connection c = DriverManager.getConnection(System.getProperty("openjvs.db.url"));
				Statement st = c.createStatement()) {
			for (String statement : statements) {
				st.execute(statement);
			}
		}
	}
}
