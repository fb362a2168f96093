package com.dratatix.util.misc;

import com.olf.openjvs.DBUserTable;
import com.olf.openjvs.DBase;
import com.olf.openjvs.DBaseTable;
import com.olf.openjvs.OException;
import com.olf.openjvs.Table;
import com.olf.openjvs.Util;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import com.olf.openjvs.enums.DBTYPE_ENUM;
import com.olf.openjvs.enums.OLF_RETURN_CODE;
import com.dratatix.util.exceptions.OLI_LIB_DBException;
import com.dratatix.util.exceptions.OLI_LIB_DataNotFoundException;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides methods for interacting with the Endur DB User Table API
 * in a simplified way.
 * Most methods expect user table names that carry the prefix "user_"
 * (case-insensitive) and throw an IllegalArgumentException if the prefix is
 * missing. Internally, the prefix is replaced by the one used by the current
 * database. Supported prefixing schemas:
 * <ul>
 * <li>Oracle: user_</li>
 * <li>MSSQL: USER_</li>
 * </ul>
 */
public class DBUserTableUtilities {

  /**
   * Delete all data from the given user table. The structure remains unchanged.
   *
   * @param name the (prefixed) name of the table to be cleared
   * @throws IllegalArgumentException if name parameter is invalid
   * @throws OLI_LIB_DBException if table does not exist or if the user table
   *           API has problems.
   * @throws OException if the table utilities have problems.
   */
  public static void clear(String name)
      throws IllegalArgumentException, OLI_LIB_DBException, OException {

    // The empty table only carries the name through ensureValidMemoryTable. It is destroyed on
    // every exit path.
    Table table = Table.tableNew(name);
    try {
      DBUserTableUtilities.ensureValidMemoryTable(table,
          true, DBUserTableUtilities.StructureCheck.NONE);
    } catch (IllegalArgumentException e) {
      TableUtilities.destroy(table);
      throw e;
    }

    String errorPrefix =
        "Failed to clear user table '" + name + "': ";

    if (!DBUserTableUtilities.existsInDB(name)) {
      TableUtilities.destroy(table);
      throw new OLI_LIB_DBException(errorPrefix + "Table does not exist.");
    }

    try {
      // From here on the finally block destroys the carrier table on every exit.
      int clearReturnCode = DBUserTable.clear(table);

      if (clearReturnCode != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt()) {
        table = TableUtilities.destroy(table);
        throw new OLI_LIB_DBException(errorPrefix +
            DBUserTable.dbRetrieveErrorInfo(clearReturnCode, ""));
      }

    } catch (OException oe) {
      // API exceptions are rethrown as OLI_LIB_DBException with the table name in the message.
      throw new OLI_LIB_DBException(
        errorPrefix + oe.getMessage());
    } finally {
      TableUtilities.destroy(table);
    }

  }

  /**
   * Checks the uniqueness of a set of columns for a given DB user table.
   * Before using this method, verify whether the column set is really supposed
   * to be unique in the context of the table's semantics.
   *
   * @param name of user table to be checked.
   * @param uniqueCheckCols unprefixed list of columns that should be checked
   *          for their uniqueness. Values should be listed as follows:
   *
   *          <blockquote>col1,<br/>
   *          col2,<br/>
   *          ...</blockquote>
   *
   *
   * @return <code>true</code> if the columns are unique, <code>false</code> if
   *         the uniqueness constraint is violated.
   * @throws OLI_LIB_DBException if unable to determine uniqueness tests,
   *           connection to db fails or if user table is not valid.
   * @throws OException if jvs table utilities have problems.
   */
  public static boolean isTableUnique(String name, String uniqueCheckCols)
      throws OException, OLI_LIB_DBException {

    // A non-null result always has at least one row (see getUniquenessViolatingValues). It is read
    // only for its row count and destroyed here.
    Table dupValues = getUniquenessViolatingValues(name, uniqueCheckCols);

    // if table null, no dup values found -> uniqueness given
    if (dupValues == null) {
      return true;
    }

    int numGroups = dupValues.getNumRows();

    TableUtilities.destroy(dupValues);

    // if table is not null but does contain data -> no uniqueness given
    if (numGroups > 0) {
      return false;
    }

    // else unique
    return true;
  }

  /**
   * Retrieves all rows that violate the uniqueness of a given constraint set.
   * This method can help to detect uniqueness violations by scanning for
   * duplicate values of an attribute (or a set of attributes).
   *
   * <b>E.g.</b>
   * <blockquote>
   *
   *
   * insert into user_my_table (col1, col2)<br/>
   * values (1, 'asdf')<br/>
   * <br/>
   * insert into user_my_table (col1, col2)<br/>
   * values (1, 'qwer')<br/>
   * <br/>
   * // uniqueness violation on col1<br/>
   * </blockquote>
   *
   * @param name of user table to be checked.
   * @param uniqueCheckCols unprefixed list of columns that should be checked
   *          for their uniqueness. Values should be listed as follows:
   *
   *          <blockquote>col1,<br/>
   *          col2,<br/>
   *          ...</blockquote>
   *
   * @return values violating the uniqueness with <code>num_of_values > 1</code>
   *         , <code>null</code> if columns are unique.
   * @throws OLI_LIB_DBException if the uniqueness query fails.
   * @throws OException if jvs table utilities have problems or if connection to
   *           db fails.
   */
  public static Table getUniquenessViolatingValues(
    String name, String uniqueCheckCols)
      throws OException, OLI_LIB_DBException {

    String nl = "\n";
    String t = "\t";

    // generate tables with values that might exist twice or more times
    String sql =
        "SELECT " + nl + t + "* " + nl +
        "FROM ( " + nl +
        t + "SELECT " + nl +
        uniqueCheckCols + ", " +
        t + t +
        "count(*) AS num_of_values " + nl +
        t + "FROM " + nl +
        name +
        t + "GROUP BY " + nl +
        uniqueCheckCols +
        t + ") t " + nl +
        "WHERE " + nl +
        t + "t.num_of_values > 1";

    Table dupValues = Table.tableNew();

    int uniqueTestReturnCode = DBaseTable.execISql(dupValues, sql);

    // A failed query or an invalid result table is destroyed here and reported as
    // OLI_LIB_DBException.
    if (uniqueTestReturnCode
        != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt() || dupValues == null
        || Table.isTableValid(dupValues) != 1) {
      TableUtilities.destroy(dupValues);
      throw new OLI_LIB_DBException(
          "Unable to determine uniqueness of db table with SQL: " + sql);
    }

    int numGroups = dupValues.getNumRows();

    // if table is empty, no dup values found -> uniqueness given
    if (numGroups < 1) {
      TableUtilities.destroy(dupValues);
      return null;
    }

    // The caller owns the returned table and must destroy it.
    return dupValues;
  }

  /**
   * Retrieves the rows determined by a given SQL query
   *
   * @param sql query to be executed
   * @return a table with all result rows as specified by the given SQL
   * @throws OException if table utilities have problems.
   * @throws OLI_LIB_DBException if SQL execution fails.
   */
  public static Table select(String sql)
      throws OException, OLI_LIB_DBException {

    // An empty result is allowed here. The caller owns the returned table.
    return hiddenSelect(sql);
  }

  /**
   * Retrieves the rows determined by a given SQL query. With the "required"
   * parameter, it can be specified whether an exception should be thrown if no
   * rows are returned. If required is true, the query must have at least one
   * result row.
   *
   * @param sql query to be executed
   * @param required flag, indicating whether or not a missing result set should
   *          cause an exception being thrown
   * @return a table with all result rows as specified by the given SQL
   * @throws OException if table utilities have problems.
   * @throws OLI_LIB_DBException if SQL execution fails.
   * @throws OLI_LIB_DataNotFoundException if result is empty and required is
   *           true
   */
  public static Table select(String sql, boolean required)
      throws OException, OLI_LIB_DBException, OLI_LIB_DataNotFoundException {

    Table t = hiddenSelect(sql);

    // With required set, an empty result is destroyed before the exception is thrown, so nothing
    // leaks.
    if (required && t.getNumRows() < 1) {
      TableUtilities.destroy(t);
      throw new OLI_LIB_DataNotFoundException(
          "No rows found (as required) for SQL: " + sql);
    }

    return t;

  }

  private static Table hiddenSelect(String sql)
      throws OLI_LIB_DBException, OException {

    // execISql fills this table. On any failure it is destroyed before throwing.
    Table t = Table.tableNew();

    int retCode = DBaseTable.execISql(t, sql);

    if (retCode != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt() ||
        t == null ||
        t == Util.NULL_TABLE ||
        Table.isTableValid(t) != 1) {

      TableUtilities.destroy(t);
      throw new OLI_LIB_DBException("SQL Select failed: " + sql);
    }

    return t;
  }

  /**
   * Creates a new database user table, based on the setup provided in the input
   * table.
   *
   * @param table newly created table, containing the user table setup of the
   *          desired user table. Table name scheme: see class description.
   * @throws IllegalArgumentException if the input table is NULL, invalid or if
   *           the user table name is invalid.
   * @throws OLI_LIB_DBException if a user table with this name already exists
   *           in the database or if creation of the user table fails.
   * @throws OException if table utilities throw an error.
   */
  public static void create(Table table)
      throws IllegalArgumentException, OLI_LIB_DBException, OException {

    // This validation also renames the caller's table to the current database prefix, so the
    // getTableName call below already returns the formatted name.
    ensureValidMemoryTable(table,
        true, DBUserTableUtilities.StructureCheck.NONE);

    String tableName = table.getTableName();

    String errorPrefix = "Failed to create user table '" + tableName + "': ";

    // An existing table aborts the call; create never replaces a table.
    if (DBUserTableUtilities.existsInDB(tableName)) {
      throw new OLI_LIB_DBException(errorPrefix + "Table already exists.");
    }

    // everything set up right, let's create the user table

    try {
      int createReturnCode = DBUserTable.create(table);

      if (createReturnCode != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt()) {
        throw new OLI_LIB_DBException(errorPrefix +
            DBUserTable.dbRetrieveErrorInfo(createReturnCode, ""));
      }

    } catch (OException oe) {
      throw new OLI_LIB_DBException(
          errorPrefix + oe.getMessage());
    }
  }

  /**
   * Deletes records from a database user table, if they match the criteria
   * specified in the input table. When the input table has no criteria columns
   * (e.g., it is a copy of the desired user table structure) the function will
   * delete all. Be very careful when using this method. An unfiltered table
   * will result in the deletion of every record in the table. If a single Row
   * with data is passed in, the function is equivalent to a SQL DELETE
   * statement of:<br/>
   * <br/>
   * <code>DELETE FROM [table] WHERE [col1] = [val1] AND [col2] = [val2] ...
   * </code>
   * <br/>
   * <br/>
   * <b>E.g.</b>
   *
   * <pre>
   * <b>// data prep</b>
   * {data}
   * id(int) data(str)
   *    1       xyz
   *    2        ab
   *
   * <b>// code</b>
   * DBUserTableUtilities.delete(data);
   *
   * <b>// db</b>
   * - empty -
   * </pre>
   *
   * @param table user table to be processed.
   * @throws OLI_LIB_DBException if user table is not valid or if connection to
   *           db fails.
   * @throws OException if jvs table utilities have problems.
   * @throws IllegalArgumentException if input table is invalid or does not
   *           comply to user table naming standards.
   */
  public static void delete(Table table)
      throws IllegalArgumentException, OLI_LIB_DBException, OException {
    // The null criteria is passed through unchanged to DBUserTable.delete.
    delete(table, null);
  }

  /**
   * Deletes records from a database user table, if they match the criteria
   * specified in the input table. When the input table has no criteria columns
   * (e.g., it is a copy of the desired user table structure) the function will
   * delete all. Be very careful when using this method. An unfiltered table
   * will result in the deletion of every record in the table. If a single Row
   * with data is passed in, the function is equivalent to a SQL DELETE
   * statement of:<br/>
   * <br/>
   * <code>DELETE FROM [table] WHERE [col1] = [val1] AND [col2] = [val2] ...
   * </code>
   * <br/>
   * <br/>
   * <b>E.g.</b>
   *
   * <pre>
   * <b>// data prep</b>
   * {data}
   * id(int) data(str)
   *    1       xyz
   *    2        ab
   *
   * {criteria}
   * id(int)
   *    1
   *
   * <b>// code</b>
   * DBUserTableUtilities.delete(data, criteria);
   *
   * <b>// db</b>
   * {data}
   * id(int) data(str)
   *    2        ab
   * </pre>
   *
   * @param table user table to be processed.
   * @param criteria this contains criteria rows that need to be matched for the
   *          delete statement to work (without, everything might be deleted).
   * @throws OLI_LIB_DBException if user table is not valid or if connection to
   *           db fails.
   * @throws OException if jvs table utilities have problems.
   * @throws IllegalArgumentException if input table is invalid or does not
   *           comply to user table naming standards.
   */
  public static void delete(Table table, Table criteria)
      throws IllegalArgumentException, OLI_LIB_DBException, OException {

    ensureValidMemoryTable(table,
        true, DBUserTableUtilities.StructureCheck.NONE);

    String tableName = table.getTableName();

    String errorPrefix =
        "Failed to delete data from user table '" + tableName + "': ";

    if (!DBUserTableUtilities.existsInDB(tableName)) {
      throw new OLI_LIB_DBException(errorPrefix + "Table does not exist.");
    }

    try {

      int deleteReturnCode = DBUserTable.delete(table, criteria);

      if (deleteReturnCode != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt()) {

        throw new OLI_LIB_DBException(errorPrefix +
            DBUserTable.dbRetrieveErrorInfo(deleteReturnCode, ""));
      }

    } catch (OException oe) {
      throw new OLI_LIB_DBException(
          errorPrefix + oe.getMessage());
    }
  }

  /**
   * Deletes all records from a database user table whose key values match a
   * row of the input table. The key columns are the group columns of the input
   * table. Afterwards the input table is grouped by its key columns again.
   *
   * @param table user table to be processed.
   * @throws OLI_LIB_DBException if user table is not valid or if connection to
   *           db fails.
   * @throws OException if jvs table utilities have problems.
   * @throws IllegalArgumentException if input table is invalid, does not
   *           comply to user table naming standards or has no group columns.
   */
  public static void deleteGroup(Table table)
      throws IllegalArgumentException, OLI_LIB_DBException, OException {

    ensureValidMemoryTable(table,
        true, DBUserTableUtilities.StructureCheck.NONE);

    // The key columns are the input table's group columns, in grouping order.
    List<String> keyCols = getKeyCols(table);

    if (keyCols.isEmpty()) {
      throw new IllegalArgumentException(
        "Failed to evaluate grouping criteria. No grouping criteria defined.");
    }

    // collect the distinct key values of the input table
    String key = keysToString(keyCols);

    // The temporary column exists only to give the select a where clause and is removed right
    // after it.
    String where_col = "tmp_where_clause";

    table.addCol(where_col, COL_TYPE_ENUM.COL_INT);

    // The candidate table takes the already formatted user table name, so delete() targets the
    // same database table.
    Table deleteCandidates = Table.tableNew(table.getTableName());

    // DISTINCT leaves each key combination once. Only the key columns are copied, so the delete
    // matches on keys alone.
    deleteCandidates.select(table,
        "DISTINCT, " + key, where_col + " EQ 0");

    table.delCol(where_col);

    // let's actually do the delete
    try {
      // without candidates the empty criteria would delete every row
      if (deleteCandidates.getNumRows() > 0)
        delete(deleteCandidates);

    } 
    // cleanup
    finally {
      deleteCandidates =
          TableUtilities.destroy(deleteCandidates);

      // Runs also when the delete throws.
      group(table, keyCols);
    }
  }

  /**
   * Drops the given database user table from the underlying database.
   *
   * @param name the (prefixed) name of the table to be dropped
   * @throws IllegalArgumentException if the given name is invalid
   * @throws OLI_LIB_DBException if the user table does not exist or the drop
   *           call results in an internal error
   * @throws OException if table utilities throw an error (e.g. table could not
   *           be deleted).
   */
  public static void drop(String name)
      throws IllegalArgumentException, OLI_LIB_DBException, OException {

    // The empty table only carries the name through validation. It is destroyed on every exit
    // path.
    Table table = Table.tableNew(name);
    try {
      DBUserTableUtilities.ensureValidMemoryTable(table,
          true, DBUserTableUtilities.StructureCheck.NONE);
    } catch (IllegalArgumentException e) {
      TableUtilities.destroy(table);
      throw e;
    }

    String errorPrefix =
        "Failed to drop user table '" + name + "': ";

    if (!DBUserTableUtilities.existsInDB(name)) {
      TableUtilities.destroy(table);
      throw new OLI_LIB_DBException(errorPrefix + "Table does not exist.");
    }

    try {
      int dropReturnCode = DBUserTable.drop(table);

      if (dropReturnCode != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt()) {
        table = TableUtilities.destroy(table);
        throw new OLI_LIB_DBException(errorPrefix +
            DBUserTable.dbRetrieveErrorInfo(dropReturnCode, ""));
      }

    } catch (OException oe) {
      throw new OLI_LIB_DBException(
          errorPrefix + oe.getMessage());
    } finally {
      TableUtilities.destroy(table);
    }

  }

  /**
   * Determines whether a database user table already exists.
   *
   * @param name that should be checked for its existence.
   * @throws OException if connection to db fails or jvs table utilities have
   *           problems.
   * @throws IllegalArgumentException if method name is invalid.
   * @return <code>true</code> if "name" exists, <code>false</code> if it does
   *         not exist.
   */
  public static boolean existsInDB(String name)
      throws IllegalArgumentException, OException {

    // The name is checked as given, without prefix formatting. A null name throws
    // NullPointerException here, not IllegalArgumentException.
    if (name.length() == 0) {
      throw new IllegalArgumentException("The input name is invalid.");
    }

    int exists = DBUserTable.userTableIsValid(name);

   // Any non-zero result from userTableIsValid counts as existing.
   return exists != 0;
  }

  /**
   * Formats a user table name so that it carries the prefix used by the
   * current database. An existing prefix (case-insensitive) is replaced, in
   * the absence of a prefix, the prefix will be added.
   *
   * @param nameToFormat name to be formatted.
   * @throws OException if the database type cannot be determined
   * @return a formatted user table name.
   */
  public static String formatName(String nameToFormat)
      throws OException {

    String result = "";

    // check for prefix

    if (nameToFormat.length() >= 5
        && nameToFormat.substring(0, 5).equalsIgnoreCase("user_")) {
      // remove prefix
      nameToFormat = nameToFormat.substring(5, nameToFormat.length());
    }

    result = getNamePrefix() + nameToFormat;

    return result;
  }

  /**
   * Retrieves the Endur DB User Table name prefix for the current DB schema.
   * This will only work if you are connected to a DB.
   *
   * @throws OException if API problems occur
   * @return The prefix used for this DB, e.g., USER_ for MSSQL.
   */
  static public String getNamePrefix() throws OException {

    String prefix = "";

    DBTYPE_ENUM dbtype = DBTYPE_ENUM.fromInt(DBase.getDbType());

    // Any database type other than MSSQL gets the Oracle prefix.
    switch (dbtype) {
      case DBTYPE_MSSQL: {
        prefix = "USER_";
        break;
      }
      case DBTYPE_ORACLE: {
        prefix = "user_";
        break;
      }
      default:
        // fall back to the oracle prefix
        prefix = "user_";
        break;
    }

    return prefix;
  }

  /**
   * Inserts directly into a database user table, based on content and setup of
   * the input table.
   *
   * @param table to be inserted into database.
   * @throws OLI_LIB_DBException if everything fails, like user table does not
   *           exist, the table structure does not match the db structure, etc.
   * @throws OException if jvs table utilities have problems.
   * @throws IllegalArgumentException if argument is NULL or unluckily
   *           structured
   */
  public static void insert(Table table)
      throws IllegalArgumentException, OLI_LIB_DBException, OException {

    // Every input column must exist in the database table with the same type, in any order; the
    // database table may have more columns.
    ensureValidMemoryTable(table, true,
        StructureCheck.PARTLY_NO_ORDER_MATCH);

    // non-bulk mode
    save(table, false, false);
  }

  /**
   * Inserts directly into a database user table in bulk mode, based on content
   * and setup of the input table. The input table has to match the db table
   * structure completely (column names, types and order).
   *
   * @param table to be inserted into database.
   * @throws IllegalArgumentException if argument is NULL or unluckily
   *           structured.
   * @throws OLI_LIB_DBException if everything fails, like user table does not
   *           exist, the table structure does not match the db structure, etc.
   * @throws OException if jvs table utilities have problems.
   */
  public static void insertBulk(Table table)
      throws IllegalArgumentException, OLI_LIB_DBException, OException {

    ensureValidMemoryTable(table, true, StructureCheck.COMPLETE);

    // Bulk mode, without the flag that save() and saveBulk() set.
    save(table, true, false);
  }

  /**
   * Inserts the entire content of the given in-memory user table into the
   * corresponding database user table using a bulk copy with fill. The input
   * table may contain a subset of the db table's columns in any order. Nothing
   * is done for an empty input table.
   *
   * @param table to be inserted into database.
   * @throws IllegalArgumentException if argument is NULL, has no name or unluckily structured.
   * @throws OLI_LIB_DBException      if everything fails, like user table does not exist, the table structure does
   *                                  not match the db structure, etc.
   * @throws OException               if jvs table utilities have problems.
   */
  public static void insertBulkWithFill(Table table)
      throws IllegalArgumentException, OLI_LIB_DBException, OException {

    ensureValidMemoryTable(table, true,
        StructureCheck.PARTLY_NO_ORDER_MATCH);

    // An empty table returns without any database call, even the existence check.
    if (table.getNumRows() > 0) {

      String tableName = table.getTableName();

      String errorPrefix =
          "Failed to insert data into user table '" + tableName + "': ";

      if (!DBUserTableUtilities.existsInDB(tableName)) {
        throw new OLI_LIB_DBException(errorPrefix + "Table does not exist.");
      }
      try {
        int returnCode = DBUserTable.bcpInWithFill(table);

        if (returnCode != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt()) {
          throw new OLI_LIB_DBException(
              errorPrefix + DBUserTable.dbRetrieveErrorInfo(
                  returnCode, ""));
        }
      } catch (OException oe) {
        throw new OLI_LIB_DBException(
            errorPrefix + oe.getMessage());
      }
    }
  }

  /**
   * Retrieves all user table names that match the given regular expression from the database, independent of the
   * database type.
   *
   * @param regex valid regular expression
   * @return list of user table names that match the regular expression
   * @throws OLI_LIB_DBException if the user table list cannot be retrieved
   * @throws OException if jvs table utilities have problems
   */
  public static List<String> list(String regex) throws OLI_LIB_DBException, OException {

    Table tableList = Table.tableNew();

    String errorPrefix = "Failed to create list of tables that match the regular expression '" +
        regex + "': ";

    try {

      // The full list is fetched and filtered in Java. String.matches needs the whole name to
      // match, so "user_.*" matches every user_ table while "trade" matches only a table named
      // exactly "trade".
      int listReturnCode = DBUserTable.list(tableList, "");

      if (listReturnCode != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt()) {

        tableList =
            TableUtilities.destroy(tableList);

        throw new OLI_LIB_DBException(errorPrefix +
            DBUserTable.dbRetrieveErrorInfo(listReturnCode, ""));
      }

    } catch (OException oe) {
      TableUtilities.destroy(tableList);
      throw new OLI_LIB_DBException(
          errorPrefix + oe.getMessage());
    }

    int numRows = tableList.getNumRows();
    List<String> matchedTables = new ArrayList<String>();
    String current = "";

    for (int i = 1; i <= numRows; i++) {

      current = tableList.getString("name", i);

      if (current.matches(regex)) {
        matchedTables.add(current);
      }

    }

    TableUtilities.destroy(tableList);

    return matchedTables;
  }

  /**
   * Loads complete database user table (Row and Column data) into a new memory
   * Table of the same structure.
   *
   * @param name user table name
   * @return new memory table, containing the entire data retrieved from the
   *         user table.
   * @throws IllegalArgumentException if name is null, empty or does not fulfill
   *           prefix-naming conventions
   * @throws OLI_LIB_DBException if the table does not exist in db or if user
   *           table API has problems.
   * @throws OException if jvs table utilities have problems.
   */
  public static Table load(String name)
      throws IllegalArgumentException, OLI_LIB_DBException, OException {

    // A name without the user_ prefix skips the prefix check and the renaming, so it is loaded and
    // checked under the name exactly as given.
    boolean usePrefix = name.toLowerCase().startsWith("user_") ? true : false;

    Table table = Table.tableNew(name);
    try {
      DBUserTableUtilities.ensureValidMemoryTable(table,
          usePrefix, DBUserTableUtilities.StructureCheck.NONE);
    } catch (IllegalArgumentException e) {
      TableUtilities.destroy(table);
      throw e;
    }

    String errorPrefix =
        "Failed to load table '" + name + "': ";

    if (!DBUserTableUtilities.existsInDB(name)) {
      TableUtilities.destroy(table);
      throw new OLI_LIB_DBException(errorPrefix + "Table does not exist.");
    }

    // go on
    try {

      // retrieval return code
      int loadReturnCode = DBUserTable.load(table);

      if (loadReturnCode != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt()) {

        table = TableUtilities.destroy(table);

        throw new OLI_LIB_DBException(errorPrefix +
            DBUserTable.dbRetrieveErrorInfo(loadReturnCode, ""));
      }


    } catch (OException oe) {
      TableUtilities.destroy(table);
      throw new OLI_LIB_DBException(
          errorPrefix + oe.getMessage());
    }

    // The caller owns the returned table and must destroy it.
    return table;
  }

  /**
   * Saves (inserts or updates) directly into a database user table, based on
   * content and setup of the input table.
   *
   * @param table to be saved into database.
   * @throws OLI_LIB_DBException if everything fails, like user table does not
   *           exist, the table structure does not match the db structure, etc.
   * @throws OException if jvs table utilities have problems.
   */
  public static void save(Table table)
      throws OLI_LIB_DBException, OException {

    // Same as insert() except the last flag, which save() and saveBulk() pass as 1.
    ensureValidMemoryTable(table, true,
        StructureCheck.PARTLY_NO_ORDER_MATCH);

    // non-bulk mode
    save(table, false, true);
  }

  /**
   * Saves (inserts or updates) directly into a database user table in bulk
   * mode, based on content and setup of the input table. The input table has
   * to match the db table structure completely (column names, types and
   * order).
   *
   * @param table to be saved into database.
   * @throws IllegalArgumentException if argument is NULL or unluckily
   *           structured.
   * @throws OLI_LIB_DBException if everything fails, like user table does not
   *           exist, the table structure does not match the db structure, etc.
   * @throws OException if jvs table utilities have problems.
   */
  public static void saveBulk(Table table)
      throws OLI_LIB_DBException, OException {

    ensureValidMemoryTable(table, true, StructureCheck.COMPLETE);

    save(table, true, true);
  }

  /**
   * Returns the structure of the DB table. The structure is represented in a
   * new table with the layout from the database table.
   *
   * @param name of user table to retrieve structure from.
   * @return structure table, see description.
   * @throws OLI_LIB_DBException if the table does not exist or retrieval of DB
   *           structure fails.
   * @throws OException if jvs table utilities have problems.
   * @throws IllegalArgumentException if name is NULL, invalid or not following
   *           user table naming standards.
   */
  public static Table structure(String name)
      throws OLI_LIB_DBException, OException {

    // Prefix handling as in load(): without user_, the name is used unchanged.
    boolean usePrefix = name.toLowerCase().startsWith("user_") ? true : false;

    // table preparation
    Table structureTable = Table.tableNew(name);
    try {
      DBUserTableUtilities.ensureValidMemoryTable(structureTable,
          usePrefix, DBUserTableUtilities.StructureCheck.NONE);
    } catch (IllegalArgumentException e) {
      TableUtilities.destroy(structureTable);
      throw e;
    }

    String errorPrefix =
        "Failed to load structure for database table '" + name + "': ";

    if (!DBUserTableUtilities.existsInDB(name)) {
      TableUtilities.destroy(structureTable);
      throw new OLI_LIB_DBException(errorPrefix + "Table does not exist.");
    }

    // table exists, go on with structure retrieval
    try {

      int structureReturnCode = DBUserTable.structure(structureTable);

      if (structureReturnCode != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt()) {
        structureTable = TableUtilities.destroy(structureTable);
        throw new OLI_LIB_DBException(errorPrefix +
            DBUserTable.dbRetrieveErrorInfo(structureReturnCode, ""));
      }
     
    } catch (OException oe) {
      TableUtilities.destroy(structureTable);
      throw new OLI_LIB_DBException(
          errorPrefix + oe.getMessage());
    }

    // The caller owns the returned table and must destroy it.
    return structureTable;
  }

  /**
   * Updates records in a database user table, based on content and setup of the
   * input table. The group columns of the input table are used as keys.
   *
   * @param table to be updated in database.
   * @throws IllegalArgumentException if the input table is null, invalid,
   *           unstructured as required or has rows but no group columns.
   * @throws OLI_LIB_DBException if everything fails, like user table does not
   *           exist, the table structure does not match the db structure, etc.
   * @throws OException if jvs table utilities have problems.
   */
  public static void update(Table table)
      throws IllegalArgumentException, OLI_LIB_DBException, OException {

    ensureValidMemoryTable(table, true,
        StructureCheck.PARTLY_NO_ORDER_MATCH);

    // Key columns are collected before the row check, but are required only when the table has
    // rows.
    List<String> keyCols = getKeyCols(table);

    // An empty table passes the structure check and returns without touching the database.
    if (table.getNumRows() > 0) {

      if (keyCols.isEmpty()) {
        throw new IllegalArgumentException(
          "Failed to evaluate grouping criteria. No grouping criteria defined.");
      }

      String tableName = table.getTableName();

      String errorPrefix =
          "Failed to update user table '" + tableName + "': ";

      if (!DBUserTableUtilities.existsInDB(tableName)) {
        throw new OLI_LIB_DBException(errorPrefix + "Table does not exist.");
      }
      try {

        int updateReturnCode = DBUserTable.update(table);

        if (updateReturnCode != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt()) {

          throw new OLI_LIB_DBException(errorPrefix +
              DBUserTable.dbRetrieveErrorInfo(updateReturnCode, ""));
        }

      } catch (OException oe) {

        throw new OLI_LIB_DBException(
            errorPrefix + oe.getMessage());
      }
    }

  }

  /**
   * Saves (using the table groups as identifiers) directly into a database user
   * table, based on content and setup of the input table. All rows that have
   * the same group value as any group in an existing db row update the existing
   * ones, all others will be inserted.
   *
   * @param table to be updated/inserted into the database.
   * @throws IllegalArgumentException if argument is NULL or unluckily
   *           structured.
   * @throws OLI_LIB_DBException if everything fails, like user table does not
   *           exist, the table structure does not match the db structure, etc.
   * @throws OException if jvs table utilities have problems.
   */
  public static void updateAndInsert(Table table)
      throws IllegalArgumentException, OLI_LIB_DBException, OException {

    ensureValidMemoryTable(table, true,
        StructureCheck.NONE);

    if (table.getNumRows() > 0) {

      // Keys are taken from the input table's grouping. The split depends on which of those keys
      // already exist in the database.
      List<String> keyCols = getKeyCols(table);

      String tableName = table.getTableName();

      Table tableUpdate = Table.tableNew(tableName);
      Table tableInsert = Table.tableNew(tableName);

      try {
        // split set in update and insert table
        splitInsertUpdate(tableInsert, tableUpdate, table, keyCols);

        // do the work
        update(tableUpdate);
        // Update runs before insert. Each call validates its subset again against the database
        // structure.
        insert(tableInsert);
      } finally {

        TableUtilities.destroy(tableUpdate);
        TableUtilities.destroy(tableInsert);

        // ensure grouping of input table is unchanged
        group(table, keyCols);

      }
    }
  }

  /**
   * Saves (using the table groups as identifiers) directly into a database user
   * table, based on content and setup of the input table. All rows that have
   * the same group value as any group in an existing db row update the existing
   * ones, all others will be inserted. Further, all db user table rows whose
   * key does not exist in the input table get deleted from the user table.<br/>
   * <br/>
   * <b>Example:</b>
   *
   * <pre>
   * <b>Note:</b> both mentioned user tables use the "id" column as identifier data (table key)
   *
   * table system:
   *
   * <b>{data_set_i}</b>
   *     id(int)  value(int)
   *      1         599
   *      2         444
   *      3         555
   *      5         5
   *
   * <b>{user_table_before}</b>
   *     id(int)  value(int)
   *      1         1
   *      2         2
   *      3         3
   *      4         4
   *
   * <b>{user_table_after - considering the group [id] in the input table}</b>
   *     id(int)  value(int)
   *      1         599 (updated from 1 -> 599)
   *      2         444 (updated from 2 -> 444)
   *      3         555 (updated from 3 -> 555)
   *      5         5 (inserted)
   *
   * <b>Comment:</b> The row with id = 4 is deleted, since the input set does not contain the id "4".
   * </pre>
   * <p/>
   * <b>Key features:</b>
   * <ul>
   * <li>keeps the input table's grouping as it was before the method starts.</li>
   * <li>in doubt, rows will be updated and not inserted: the set will only have inserted rows that do not match the
   * key of an already existing row.</li>
   * </ul>
   *
   * @param table to be updated/inserted into the database.
   * @throws IllegalArgumentException if argument is NULL or unluckily structured.
   * @throws OLI_LIB_DBException      if everything fails, like user table does not exist, the table structure does
   *                                  not match the db structure, etc.
   * @throws OException               if jvs table utilities have problems.
   */
  public static void updateAndInsertAndDelete(Table table)
      throws IllegalArgumentException, OException, OLI_LIB_DBException {

    // first update and insert
    updateAndInsert(table);

    // now delete everything that is not mentioned in the set.
    List<String> keyCols = getKeyCols(table);

    // get existing keys
    Table deleteCandidateSet = retrieveExistingKeys(table.getTableName(), keyCols);

    String tmpCol = "tmp_delete_data";

    deleteCandidateSet.addCol(tmpCol, COL_TYPE_ENUM.COL_INT);
    // Flag 1 marks a key as a delete candidate.
    deleteCandidateSet.setColValInt(tmpCol, 1);

    // Added to the input table only so the select below has a column to copy from. It is removed
    // right after.
    table.addCol(tmpCol, COL_TYPE_ENUM.COL_INT);

    // keys present in the input table get the flag 0
    deleteCandidateSet.select(table, tmpCol,
        keysToWhereClause(keyCols) // cols
    );

    table.delCol(tmpCol);

    // keep only keys that are no longer part of the input table
    deleteCandidateSet.deleteWhereValue(tmpCol, 0);

    // Only the key columns remain, and the table name is the user table's, so delete() matches on
    // keys alone.
    deleteCandidateSet.delCol(tmpCol);

    try {
      // without candidates the empty criteria would delete every row
      if (deleteCandidateSet.getNumRows() > 0)
        DBUserTableUtilities.delete(deleteCandidateSet);
    } finally {
      // cleanup
      TableUtilities.destroy(deleteCandidateSet);

      group(table, keyCols);
    }

  }

  /**
   * Saves (using the table groups as identifiers) directly into a database user table, based on content and setup of
   * the input table. All rows that have the same group value as any group in an existing db row update the existing
   * ones, all others will be inserted.<br/>
   * <b>Example:</b>
   *
   * <pre>
   * <b>Note:</b> both mentioned user tables use the "id" column as identifier data (table key)
   *
   * table system:
   *
   * <b>{data_set_i}</b>
   *     id(int)  value(int)
   *      1         599
   *      2         444
   *      3         555
   *      5         5
   *
   * <b>{user_table_before}</b>
   *     id(int)  value(int)
   *      1         1
   *      2         2
   *      3         3
   *      4         4
   *
   * <b>{user_table_after - considering the group [id] in the input table}</b>
   *     id(int)  value(int)
   *      1         599 (updated from 1 -> 599)
   *      2         444 (updated from 2 -> 444)
   *      3         555 (updated from 3 -> 555)
   *      4         4
   *      5         5 (inserted)
   * </pre>
   * <p/>
   * <b>Key features:</b>
   * <ul>
   * <li>uses bulk mode</li>
   * <li>keeps the input table's grouping as it was before the method starts.</li>
   * <li>in doubt, rows will be updated and not inserted: the set will only have inserted rows that do not match the
   * key of an already existing row.</li>
   * <li>the input table has to match the db table structure completely (column names, types and order).</li>
   * </ul>
   *
   * @param table to be updated/inserted into the database.
   * @throws IllegalArgumentException if argument is NULL or unluckily structured.
   * @throws OLI_LIB_DBException      if everything fails, like user table does not exist, the table structure does
   *                                  not match the db structure, etc.
   * @throws OException               if jvs table utilities have problems.
   */
  public static void updateAndInsertBulk(Table table)
      throws IllegalArgumentException, OLI_LIB_DBException, OException {

    // COMPLETE check: same column count, and every column with the same name and type at the same
    // position as in the database.
    ensureValidMemoryTable(table, true, StructureCheck.COMPLETE);

    if (table.getNumRows() > 0) {

      List<String> keyCols = getKeyCols(table);

      String tableName = table.getTableName();
      Table tableUpdate = Table.tableNew(tableName);
      Table tableInsert = Table.tableNew(tableName);

      Table finalSet = null;

      // go on
      try {

        splitInsertUpdate(tableInsert, tableUpdate, table, keyCols);

        // at this point, we have an update and an insert table
        // let's get the db's data
        // and overwrite this data with the input table's values
        finalSet = DBUserTableUtilities.load(tableName);

        // overwrite
        finalSet.select(tableUpdate,
            "*", // copy all original values
            keysToWhereClause(keyCols) // cols of namespace
            );

        // copy non-db rows
        tableInsert.copyRowAddAll(finalSet);

        // now just save finalSet - this will update the db and leave the new values from
        // the input table in it
        save(finalSet, true, true);

        // cleanup
      } finally {

        TableUtilities.destroy(tableUpdate);
        TableUtilities.destroy(tableInsert);
        TableUtilities.destroy(finalSet);

        // ensure grouping of input table is unchanged
        group(table, keyCols);
      }
    }
  }

  /**
   * Checks if a given table is usable as JVS in-memory table.
   *
   * @param table to be checked
   * @throws IllegalArgumentException if the input table is invalid or if the
   *           input table checks fail for other stated reasons
   * @throws OException if jvs table utilities have problems.
   */
  private static void ensureValidMemoryTable(
    Table table, boolean prefixMandatory, StructureCheck structureTest)
      throws IllegalArgumentException, OException {

    // isTableValid returns 1 only for a usable table; anything else is rejected before the name is
    // read.
    if (Table.isTableValid(table) != 1) {
      throw new IllegalArgumentException("The input table is invalid.");
    }

    String tableName = table.getTableName();

    // table name handling
    // checks: prefix and emptiness

    // null check
    if (tableName == null) {
      throw new IllegalArgumentException(
          "The table name is invalid. Name is NULL.");
    }

    // expected prefix
    String prefix = "";

    // if prefix mandatory: set prefix and check for it
    if (prefixMandatory) {

      prefix = "user_";

      // The prefix check ignores case, so "USER_x", "User_x" and "user_x" all pass.
      if (!tableName.toLowerCase()
          .startsWith(prefix, 0)) {

        throw new IllegalArgumentException(
            "The table name '" + tableName + "' is invalid. " +
                "Prefix '" + getNamePrefix() + "' is missing.");
      }

      // replace the prefix by the one used by the current database
      table.setTableName(formatName(tableName));
    }

    // The name must be longer than the prefix: "user_" alone is rejected, and so is an empty name
    // when no prefix is required.
    if (tableName.length() <= prefix.length()) {
      throw new IllegalArgumentException(
          "The table name '" + tableName + "' is invalid. Name is empty.");
    }

    if (tableName.contains(" ")) {
      throw new IllegalArgumentException(
          "The table name '" + tableName + "' "
              + "is invalid. Name contains spaces.");
    }

    // structure test

    if (!structureTest.equals(
        DBUserTableUtilities.StructureCheck.NONE)) {

      Table dbStructure = null;

      try {
        // On failure dbStructure is still null here, because structure() threw before assigning
        // it.
        dbStructure = structure(tableName);
      } catch (OLI_LIB_DBException e) {
        TableUtilities.destroy(dbStructure);
        // A missing database table is reported as IllegalArgumentException, not as
        // OLI_LIB_DBException.
        throw new IllegalArgumentException(
          "The input table's name '" + tableName + "' is invalid. "
          + "Table does not exist in the database.");
      }

      int inputTableNumColumns = table.getNumCols();
      int dbTableNumColumns = dbStructure.getNumCols();

      // Only COMPLETE compares the column counts. The partial checks allow the database table to
      // have extra columns.
      if (structureTest.equals(StructureCheck.COMPLETE)
          && inputTableNumColumns != dbTableNumColumns) {
        TableUtilities.destroy(dbStructure);
        throw new IllegalArgumentException(
          "The input table's structure "
          + "does not match the db table structure "
          + "(Number of Columns mismatch).");
      }

      // go through columns
      for (int i = 1; i <= inputTableNumColumns; i++) {

        String inputColName = table.getColName(i);
        COL_TYPE_ENUM inputColType =
            COL_TYPE_ENUM.fromInt(table.getColType(i));

        // with structure check, the column name has to fit to a column
        // name found in the db table
        if (structureTest.equals(StructureCheck.COMPLETE)
            || structureTest.equals(StructureCheck.PARTLY_ORDER_MATCH)) {

          // Passing the index i also requires the column to sit at the same position as in the
          // database table.
          if (!TableUtilities.colExists(dbStructure,
              inputColName, inputColType, i)) {
            TableUtilities.destroy(dbStructure);
            throw new IllegalArgumentException(
              "The input table's structure "
              + "does not match the db table structure "
              + "(Column names, types and order mismatch).");
          }
        } else if (structureTest.equals(StructureCheck.PARTLY_NO_ORDER_MATCH) &&
            // partly test without colum order
            !TableUtilities.colExists(dbStructure,
                inputColName, inputColType)) {
          TableUtilities.destroy(dbStructure);
          throw new IllegalArgumentException(
            "The input table's structure "
                + "does not match the db table structure "
                + "(Column names and types mismatch).");
        }
      }
      TableUtilities.destroy(dbStructure);
    }
  }

  /**
   * Reads group columns from index 0 until getGroupCol returns 0 or less. Returns an empty list
   * for an ungrouped table; each caller decides whether that is an error.
   */
  private static List<String> getKeyCols(Table table) {

    List<String> keyCols = new ArrayList<String>();

    int keyCol = -1;
    int i = 0;

    try {

      while ((keyCol = table.getGroupCol(i)) > 0) {
        keyCols.add(table.getColName(keyCol));
        i++;
      }

    } catch (OException oe) {
      // stop collecting on API errors and return the keys found so far
    }

    return keyCols;
  }

  /**
   * Groups table by columns specified (beginning with the first for the default
   * Table.group() method).
   *
   * @param table to be grouped
   * @param cols ordered list of columns to be used for grouping an Endur
   *          in-memory table
   * @throws OException if jvs table utilities have problems.
   */
  private static void group(Table table, List<String> cols)
      throws OException {

    // Example: ["id", "type"] becomes "id, type", so grouping follows the list order.
    String group_col_str = "";

    for (String col : cols) {

      if (group_col_str.length() > 0) {
        group_col_str += ", ";
      }

      group_col_str += col;
    }

    table.group(group_col_str);

  }

  /**
   * Example: ["id", "type"] becomes "id, type".
   */
  private static String keysToString(List<String> keyNames) {

    String keys = "";

    for (String key : keyNames) {

      if (keys.length() > 0) {
        keys += ", ";
      }

      keys += key;
    }

    return keys;
  }

  /**
   * Example: ["id", "type"] becomes "id EQ $id AND type EQ $type".
   */
  private static String keysToWhereClause(List<String> keyNames) {

    String where_clause = "";

    for (String key : keyNames) {

      if (where_clause.length() > 0) {
        where_clause += " AND ";
      }

      where_clause += key + " EQ $" + key;
    }

    return where_clause;
  }

  private static Table retrieveExistingKeys(String tableName, List<String> cols)
      throws OLI_LIB_DBException, OException {

    String key = keysToString(cols);

    // Example: keys ["id"] and table "user_t" give "SELECT DISTINCT id  FROM user_t".
    String sql_distinct_key =
        "SELECT DISTINCT "
            + key
            + "  FROM "
            + tableName;

    // The result carries the user table's name, so it can go straight to delete(). The caller owns
    // it and must destroy it.
    Table existingKeysTable = Table.tableNew(tableName);

    int returnCode = DBaseTable.execISql(existingKeysTable, sql_distinct_key);

    if (returnCode != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt()) {

      // The result table is destroyed only if it is still valid.
      if (Table.isTableValid(existingKeysTable) == 1) {
        TableUtilities.destroy(existingKeysTable);
      }

      throw new OLI_LIB_DBException(
        "Failed to retrieve existing keys from the data base: "
            + DBUserTable.dbRetrieveErrorInfo(returnCode, ""));
    }

    return existingKeysTable;
  }

  private static void save(
    Table table, boolean bulk, boolean deleteTemp)
      throws OLI_LIB_DBException, OException {

    // the API expects int flags
    int bulkInt = bulk ? 1 : 0;
    int deleteTempInt = deleteTemp ? 1 : 0;

    String tableName = table.getTableName();

    String errorPrefix =
        "Failed to save data to user table '" + tableName + "': ";

    // tableName was already formatted by the caller's validation, so the existence check uses the
    // database prefix.
    if (!DBUserTableUtilities.existsInDB(tableName)) {
      throw new OLI_LIB_DBException(errorPrefix + "Table does not exist.");
    }

    // everything set up right, let's save the table

    try {

      int saveReturnCode =
          DBUserTable.saveUserTable(table, bulkInt, deleteTempInt, 0);

      if (saveReturnCode != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt()) {

        throw new OLI_LIB_DBException(errorPrefix +
            DBUserTable.dbRetrieveErrorInfo(saveReturnCode, ""));
      }

    } catch (OException oe) {
      throw new OLI_LIB_DBException(
          errorPrefix + oe.getMessage());
    }
  }

  /**
   * Stores the update and insert subsets (according to the given key columns
   * and the keys already present in the database) into the specified tables.
   *
   * @param insert receives the rows whose keys are not yet in the database
   * @param update receives the rows whose keys already exist in the database
   * @param table input table to be split
   * @param keyNames key columns used for matching
   */
  private static void splitInsertUpdate(Table insert, Table update, Table table, List<String> keyNames)
      throws OLI_LIB_DBException, OException {

    Table namespace = retrieveExistingKeys(table.getTableName(), keyNames);

    String tmpCol = "tmp_update_data";

    namespace.addCol(tmpCol, COL_TYPE_ENUM.COL_INT);
    namespace.setColValInt(tmpCol, 1);

    // Rows whose keys exist in the database get 1 from the select below. The others keep the new
    // column's initial value, which the insert select with "EQ 0" relies on being 0.
    table.addCol(tmpCol, COL_TYPE_ENUM.COL_INT);

    // mark rows of the input table whose keys exist in the db
    table.select(namespace, tmpCol,
        keysToWhereClause(keyNames) // cols of namespace
        );

    TableUtilities.destroy(namespace);

    // retrieve all that are present in db as update set
    update.select(table,
        "*", // cols
        tmpCol + " EQ 1" // only those that are in db
        );

    // the tmp col is not part of the user table
    update.delCol(tmpCol);

    group(update, keyNames);

    // retrieve all that are not present in db as insert set
    insert.select(table,
        "*", // cols
        tmpCol + " EQ 0" // only those that are not in db
        );

    insert.delCol(tmpCol);

    group(insert, keyNames);

    // Leaves the input table as it was: the temporary column is removed and the table is grouped
    // by the keys again.
    table.delCol(tmpCol);
    group(table, keyNames);
  }

  /**
   * NONE skips the database lookup. COMPLETE requires the same count and positions.
   * PARTLY_ORDER_MATCH requires each input column at its database position. PARTLY_NO_ORDER_MATCH
   * requires only name and type anywhere.
   */
  private enum StructureCheck {
    COMPLETE, NONE, PARTLY_NO_ORDER_MATCH, PARTLY_ORDER_MATCH
  }

}
