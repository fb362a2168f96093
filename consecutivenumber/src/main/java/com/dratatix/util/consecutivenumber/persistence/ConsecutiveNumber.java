package com.dratatix.util.consecutivenumber.persistence;

import com.olf.openjvs.DBUserTable;
import com.olf.openjvs.DBase;
import com.olf.openjvs.DBaseTable;
import com.olf.openjvs.OException;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import com.olf.openjvs.enums.DBTYPE_ENUM;
import com.olf.openjvs.enums.OLF_RETURN_CODE;
import com.dratatix.util.consecutivenumber.model.ConsecutiveNumberException;
import com.dratatix.util.utSemaphore.utSemaphore;

/**
 * <p>
 * Utility for reading and modifying the sequence of last incremented number given a context and item. It allows to invoke {@link ConsecutiveNumber#next(String)} for retrieving the next available
 * number which will be the new last one, or resetting the sequence to start again from 1.<BR>
 * While doing this operations the record in {@link #TABLE_NAME CONSECUTIVE_NUMBER} is concurrently locked against any other who is also reaching it.<BR>
 * Both invocations of {@link ConsecutiveNumber#next(String)} and {@link ConsecutiveNumber#resetItem(String)} shall be performed throughout the one instance of this Util, so that then the underlying
 * utSemaphore can validate if there's no other invocation of the same {@link ConsecutiveNumber#CUR_CONTEXT}.
 * </P>
 * 
 * <P>
 * Notes:
 * <ul>
 * <li><B>Long</B> is the data type for the field keeping the Number, so its range is from -9223372036854775808 to 9223372036854775807</li>
 * <li>Field {@link COL_NAME_ENUM#CONTEXT CONTEXT} in Table {@link #TABLE_NAME CONSECUTIVE_NUMBER} is used for identifying the owner of a record and prevent it to be "stolen" by others</li>
 * </ul>
 * </P>
 *
 */
public class ConsecutiveNumber {

	/**
	 * Name of the executing script
	 */
	private static final String SCRIPT_NAME = "ConsecutiveNumber";

	/**
	 * Constant for table name
	 */
	private final String TABLE_NAME = "consecutive_number";

	/**
	 * Utility Table for accessing the record where the Unique Number keeps.<BR>
	 * Table is used for both reading and storing changes.
	 */
	private final String USER_TABLE_NAME;

	/**
	 * User-specific value for handling the reading and writing done from/into the Userd table
	 */
	private final String CUR_CONTEXT;

	/**
	 * The ID for utSemaphore
	 */
	private int utID;

	/**
	 * The time (in seconds) to wait between read attempts
	 */
	private int utWaitSeconds;

	/**
	 * The number of attempts to read a new unique number before quitting.
	 */
	private int utNumberOfTries;

	/**
	 * Return value of successful operation for <B>OLF</B> methods
	 */
	private static final int OLF_RETURN_SUCCEED = OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt();

	/**
	 * <P>
	 * Class to retrieve the next consecutive number for a given supplementary context/item.
	 * </P>
	 * 
	 * @param context - the future value for field {@link COL_NAME_ENUM#CONTEXT}
	 * @throws ConsecutiveNumberException when 'context' argument is null or empty string
	 */
	public ConsecutiveNumber(String context) throws ConsecutiveNumberException {

		if (context == null || context.trim().length() == 0) {
			throw new ConsecutiveNumberException("'context' shall not be null or empty");
		}

		try {
			// Oracle gets the lowercase prefix "user_" and every other database "USER_", so the
			// table is "user_consecutive_number" or "USER_consecutive_number".
			String dbUserPrefix = DBase.getDbType() == DBTYPE_ENUM.DBTYPE_ORACLE.toInt() ? "user_" : "USER_";			
			USER_TABLE_NAME = dbUserPrefix + TABLE_NAME;			
		} catch (OException e) {
			// Only the message of the OException is kept; its stack trace is not chained to the
			// new exception.
			throw new ConsecutiveNumberException(e.getMessage()); //consuming the {@link OException}
		}

		CUR_CONTEXT = context;
		// The table check runs before the semaphore defaults are set, so a missing table fails
		// construction before any lock settings exist.
		validateUserTable();
		configureUtSemaphore();

	}

	/**
	 * <P>
	 * Method to validate if the underlying {@link #TABLE_NAME UserTable} exists into the current database.
	 * </P>
	 * 
	 * @throws ConsecutiveNumberException when the {@link #TABLE_NAME UserTable} doesn't exist
	 */
	private void validateUserTable() throws ConsecutiveNumberException {
		try {
			int validity = DBUserTable.userTableIsValid(USER_TABLE_NAME);
			// Any result other than 1 counts as invalid. The empty OException is caught just below
			// and rewrapped, so the message names the table and carries no detail of its own.
			if (validity != 1/* TRUE */) {
				throw new OException("");
			}
		} catch (OException err) {
			throw new ConsecutiveNumberException("Failed to validate '" + USER_TABLE_NAME + "' " + err.getMessage());
		}
	}

	/**
	 * <P>
	 * Sets default data for the utSemaphore to be called for this Util.
	 * </P>
	 */
	public void configureUtSemaphore() {
		// Defaults: semaphore id 1, up to 15 lock attempts one second apart.
		this.utID = 1;
		this.utWaitSeconds = 1;
		this.utNumberOfTries = 15;
	}

	/**
	 * <P>
	 * Shall be called after creating the instance of this Util for resetting the default data for the utSemaphore to be called before reading and updating the underlying database.
	 * </P>
	 * 
	 * @param utID
	 * @param utWaitSeconds
	 * @param utNumberOfTries
	 * @throws ConsecutiveNumberException when any of the argument is equal or less than 0
	 */
	public void configureUtSemaphore(int utID, int utWaitSeconds, int utNumberOfTries) throws ConsecutiveNumberException {
		// All three values must be positive. If any is not, nothing is changed and the earlier
		// settings stay in force.
		if (utID > 0 && utWaitSeconds > 0 && utNumberOfTries > 0) {
			this.utID = utID;
			this.utWaitSeconds = utWaitSeconds;
			this.utNumberOfTries = utNumberOfTries;
		} else {
			throw new ConsecutiveNumberException("All utSemaphore arguments must be greater than 0! Values (id, waitseconds, numberoftries) = (" + utID + ", " + utWaitSeconds + ", " + utNumberOfTries
					+ ")");
		}
	}

	/**
	 * <P>
	 * Deletes all records for the current {@link COL_NAME_ENUM#CONTEXT}
	 * </P>
	 * 
	 * @throws OException
	 * @throws ConsecutiveNumberException
	 */
	public void resetContext() throws OException, ConsecutiveNumberException {
		// The lock is taken before the try, so unlock runs only for a lock that was obtained. A
		// denied lock throws here and nothing is deleted.
		utSemaphore sem = getUtSemaphoreLocked("Reset context '" + CUR_CONTEXT + "'");
		try {
			// The row carries only the context column. That is what makes the delete cover every
			// item of this context, as the tests show.
			Table freshData = getResetTable();
			try {
				deleteDbData(freshData);
			} finally {
				freshData.destroy();
			}
		} finally {
			sem.unlock();
		}
	}

	/**
	 * <P>
	 * Sets the Unique Number to 0 for the provided {@link COL_NAME_ENUM#CONTEXT} and {@link COL_NAME_ENUM#ITEM} by deleting its record.
	 * </P>
	 * 
	 * @param item
	 * @throws OException
	 * @throws ConsecutiveNumberException when "item" parameter is null or empty.
	 */
	public void resetItem(String item) throws OException, ConsecutiveNumberException {
		// Arguments are checked before locking, so bad input never takes the semaphore.
		if (item == null || item.trim().length() == 0) {
			throw new ConsecutiveNumberException("'item' shall not be null or empty");
		}

		utSemaphore sem = getUtSemaphoreLocked("Reset context/item '" + CUR_CONTEXT + "/" + item + "'");
		try {
			Table freshData = getResetTable(item);
			try {
				deleteDbData(freshData);
			} finally {
				freshData.destroy();
			}
		} finally {
			sem.unlock();
		}
	}

	/**
	 * <P>
	 * Sets the Unique Number to the given one for the provided {@link COL_NAME_ENUM#CONTEXT} and {@link COL_NAME_ENUM#ITEM}. Alternative method to reset the number, which requires the new number.
	 * </P>
	 * 
	 * @param item - supplementary context to be set
	 * @param number - long number which will be returned by the next call of {@link #next(String)}
	 * @throws OException
	 * @throws ConsecutiveNumberException when "item" parameter is null or empty
	 */
	public void resetItem(String item, long number) throws OException, ConsecutiveNumberException {
		if (item == null || item.trim().length() == 0) {
			throw new ConsecutiveNumberException("'item' shall not be null or empty");
		}

		utSemaphore sem = getUtSemaphoreLocked("Reset context/item/number '" + CUR_CONTEXT + "/" + item + "/" + number + "'");
		try {
			// The table stores the last number handed out, and next() adds 1 to it. For example,
			// resetItem("b", 10) stores 9 and the following next("b") returns 10.
			long nextNumber = number - 1;
			// Existence is read while the lock is held, so no other holder of the same semaphore
			// can insert the item between this check and the write. More than one row throws
			// before anything is written.
			boolean update = existsItem(item);
			// The structure holds every column of the user table. The row copied in below fills
			// only the columns whose names match.
			Table dbData = getStructuredTable();
			try {
				Table freshData = getFreshData(item, nextNumber);
				try {
					// dbData now holds exactly one row: the context, the item and the stored
					// number.
					freshData.copyRowAddByColName(1, dbData);
				} finally {
					freshData.destroy();
				}
				if (update) {
					updateDbData(dbData);
				} else {
					insertDbData(dbData);
				}
			} finally {
				dbData.destroy();
			}
		} finally {
			sem.unlock();
		}
	}

	/**
	 * <P>
	 * Gets a one-row table holding only the current {@link COL_NAME_ENUM#CONTEXT}. Useful for reset the whole context.
	 * </P>
	 * 
	 * @see #resetContext()
	 * @return
	 * @throws OException
	 */
	private Table getResetTable() throws OException {

		// The Table is named after the user table so that the DBUserTable calls below address it,
		// and error messages can report it through getTableName().
		Table resetTable = Table.tableNew(USER_TABLE_NAME);

		resetTable.addCol(COL_NAME_ENUM.CONTEXT, COL_TYPE_ENUM.COL_STRING);		
		resetTable.setString(COL_NAME_ENUM.CONTEXT, resetTable.addRow(), CUR_CONTEXT);

		return resetTable;
	}

	/**
	 * <P>
	 * Gets a one-row table for the current {@link COL_NAME_ENUM#CONTEXT} and given {@link COL_NAME_ENUM#ITEM}. Useful for reset the unique number to 0 for some specific supplementary context.
	 * </P>
	 * 
	 * @see #resetItem(String)
	 * @param item
	 * @return
	 * @throws OException
	 */
	private Table getResetTable(String item) throws OException {

		Table resetTable = getResetTable();		

		resetTable.addCol(COL_NAME_ENUM.ITEM, COL_TYPE_ENUM.COL_STRING);		
		// Row 1 already exists because getResetTable() added exactly one row.
		resetTable.setString(COL_NAME_ENUM.ITEM, 1, item);

		return resetTable;
	}

	/**
	 * <P>
	 * Gets data to be loaded and its fields set/replaced by the current {@link COL_NAME_ENUM#CONTEXT}/{@link COL_NAME_ENUM#ITEM}. Useful for setting the last assigned number for a given item.
	 * </P>
	 * 
	 * @see #resetItem(String, long)
	 * @param item
	 * @param nextNumber
	 * @return
	 * @throws OException
	 */
	private Table getFreshData(String item, long nextNumber) throws OException {

		Table freshData = getResetTable(item);				
		// The number is kept as text. next() reads it with getString and parses it with
		// getLongNumber.
		freshData.addCol(COL_NAME_ENUM.NUMBER, COL_TYPE_ENUM.COL_STRING);
		freshData.setString(COL_NAME_ENUM.NUMBER, 1, "" + nextNumber);

		return freshData;
	}

	/**
	 * <P>
	 * Checks if the given {@link COL_NAME_ENUM#ITEM} has already its record at CONSECUTIVE_NUMBER table
	 * </P>
	 * 
	 * @param item
	 * @return
	 * @throws OException
	 * @throws ConsecutiveNumberException when the given item results in more than one record
	 */
	private boolean existsItem(String item) throws OException, ConsecutiveNumberException {
		Table oldData = getCurrentData(item);
		int rows = oldData.getNumRows();
		oldData.destroy();
		// 0 rows leads to an insert and 1 row to an update. Any more is ambiguous, and the caller
		// refuses to write.
		switch (rows) {
		case 0:
			return false;
		case 1:
			return true;
		default:
			throw new ConsecutiveNumberException("Ambiguous data found for context/item: " + CUR_CONTEXT + "/" + item);
		}
	}

	/**
	 * Doubles single quotes so the value can be placed inside a SQL string literal.
	 */
	private static String escapeSqlLiteral(String value) {
		// Example: O'Neil becomes O''Neil, so a quote inside a context or item cannot end the SQL
		// literal.
		return value.replace("'", "''");
	}

	/**
	 * <P>
	 * Gets a copy of the table representing the data which have been loaded from the database at Table CONSECUTIVE_NUMBER at the very moment when calling this method
	 * </P>
	 * 
	 * @return
	 * @throws OException
	 */
	private Table getCurrentData() throws OException{
		Table oldData = Table.tableNew();
		// The comparison uses '=', so '_' and '%' in the context match only themselves.
		String sql = "select " + COL_NAME_ENUM.CONTEXT + "," + COL_NAME_ENUM.ITEM + "," + COL_NAME_ENUM.NUMBER 
				+ " from " + USER_TABLE_NAME 
				+ " where " + COL_NAME_ENUM.CONTEXT + " = '" + escapeSqlLiteral(CUR_CONTEXT) + "'";
		try {
			int ret = DBaseTable.execISql(oldData, sql);
			// A failing return code is turned into an OException so that the single catch below
			// frees the table and appends the SQL text.
			if (ret != OLF_RETURN_SUCCEED) {
				throw new OException(DBUserTable.dbRetrieveErrorInfo(ret, ""));
			}
		} catch (OException err) {
			// The table is destroyed only on failure. On success the caller owns it and must
			// destroy it.
			oldData.destroy();
			throw new OException("Failed to load from " + USER_TABLE_NAME + " - " + err.getMessage() + " - SQL:\n" + sql);
		}
		return oldData;
	}

	/**
	 * <P>
	 * Gets a copy of the table representing the data which have been loaded from the database at Table CONSECUTIVE_NUMBER at the very moment when calling this method
	 * </P>
	 * 
	 * @return
	 * @throws OException
	 */
	private Table getCurrentData(String item) throws OException {

		Table oldData = Table.tableNew();
		// Both filters use '=' with quotes doubled, so a context "INV_2024" never matches
		// "INV-2024".
		String sql = "select " + COL_NAME_ENUM.CONTEXT + "," + COL_NAME_ENUM.ITEM + "," + COL_NAME_ENUM.NUMBER
					+ " from " + USER_TABLE_NAME
					+ " where " + COL_NAME_ENUM.CONTEXT + " = '" + escapeSqlLiteral(CUR_CONTEXT) + "'"
					+ " and " + COL_NAME_ENUM.ITEM + " = '" + escapeSqlLiteral(item) + "'"; 
		try {
			int ret = DBaseTable.execISql(oldData, sql);
			if (ret != OLF_RETURN_SUCCEED) {
				throw new OException(DBUserTable.dbRetrieveErrorInfo(ret, ""));
			}
		} catch (OException err) {
			oldData.destroy();
			throw new OException("Failed to load from " + USER_TABLE_NAME + " - " + err.getMessage() + " - SQL:\n" + sql);
		}
		return oldData;
	}

	/**
	 * <P>
	 * Gets the structure of CONSECUTIVE_NUMBER table.
	 * </P>
	 * 
	 * @return
	 * @throws OException
	 */
	private Table getStructuredTable() throws OException {

		Table freshData = Table.tableNew(USER_TABLE_NAME);
		try {
			int ret = DBUserTable.structure(freshData);
			if (ret != OLF_RETURN_SUCCEED) {
				throw new OException(DBUserTable.dbRetrieveErrorInfo(ret, ""));
			}
		} catch (OException err) {
			// On failure the half-built table is freed here, because the caller never receives it.
			freshData.destroy();
			throw new OException("Failed to structure from " + USER_TABLE_NAME + " - " + err.getMessage());
		}

		return freshData;
	}

	/**
	 * <P>
	 * Deleting the record for the given table
	 * </P>
	 * 
	 * @param data
	 * @throws OException
	 */
	private void deleteDbData(Table data) throws OException {
		try {
			int ret = DBUserTable.delete(data);
			if (ret != OLF_RETURN_SUCCEED) {
				throw new OException(DBUserTable.dbRetrieveErrorInfo(ret, ""));
			}
		} catch (OException err) {
			throw new OException("Failed to delete from '" + data.getTableName() + "' - " + err.getMessage());
		}
	}

	/**
	 * <P>
	 * Inserting the record for the given table
	 * </P>
	 * 
	 * @param data
	 * @throws OException
	 */
	private void insertDbData(Table data) throws OException {
		try {
			int ret = DBUserTable.insert(data);
			if (ret != OLF_RETURN_SUCCEED) {
				throw new OException(DBUserTable.dbRetrieveErrorInfo(ret, ""));
			}
		} catch (OException err) {
			throw new OException("Failed to insert into '" + data.getTableName() + "' - " + err.getMessage());
		}
	}

	/**
	 * <P>
	 * Updating the record for the given table
	 * </P>
	 * 
	 * @param data
	 * @throws OException
	 */
	private void updateDbData(Table data) throws OException {
		try {
			data.group(COL_NAME_ENUM.CONTEXT + "," + COL_NAME_ENUM.ITEM);
			int ret = DBUserTable.update(data);
			if (ret != OLF_RETURN_SUCCEED) {
				throw new OException(DBUserTable.dbRetrieveErrorInfo(ret, ""));
			}
		} catch (OException err) {
			throw new OException("Failed to update '" + data.getTableName() + "' - " + err.getMessage());
		}
	}

	/**
	 * <P>
	 * Gets the next available Unique number (without repetition ever) for the given {@link COL_NAME_ENUM#CONTEXT} and {@link COL_NAME_ENUM#ITEM}.
	 * </P>
	 * 
	 * @param item
	 * @return
	 * @throws OException
	 * @throws ConsecutiveNumberException when "item" parameter is null or empty or when not totally guaranteed that there is no other execution with the same {@link COL_NAME_ENUM#CONTEXT}
	 */
	public long next(String item) throws OException, ConsecutiveNumberException {
		if (item == null || item.trim().length() == 0) {
			throw new ConsecutiveNumberException("'item' shall not be null or empty");
		}

		utSemaphore sem = getUtSemaphoreLocked("Get next context/item '" + CUR_CONTEXT + "/" + item + "'");
		try {
			// An item with no record starts at 1.
			long nextNumber = 1;
			boolean update = false;
			Table oldData = getCurrentData(item);
			try {
				if (oldData.getNumRows() > 0) {
					// Only row 1 is read. Duplicate rows are rejected only by existsItem(), which
					// this method does not call.
					nextNumber = getLongNumber(oldData.getString(COL_NAME_ENUM.NUMBER, 1));
					// Stored 9 becomes 10, and 10 is both written back and returned.
					nextNumber++;
					update = true;
				}
			} finally {
				oldData.destroy();
			}
			Table freshData = getStructuredTable();
			try {
				Table copyData = getFreshData(item, nextNumber);
				try {
					copyData.copyRowAddByColName(1, freshData);
				} finally {
					copyData.destroy();
				}
				if (update) {
					updateDbData(freshData);
				} else {
					insertDbData(freshData);
				}
			} finally {
				freshData.destroy();
			}

			// The number is returned only after the insert or update succeeded. A failed write
			// throws, and the finally block still releases the lock.
			return nextNumber;
		} finally {
			sem.unlock();
		}
	}

	/**
	 * <P>
	 * Helper method to parse a {@link String} to a <code>long</code> value. Used for reading the {@link COL_NAME_ENUM#NUMBER} value from the table.
	 * </P>
	 * 
	 * @param string
	 *            - value to be parsed
	 * @return
	 * @throws OException
	 * @throws ConsecutiveNumberException when was not able to parse the value
	 */
	private long getLongNumber(String string) throws OException, ConsecutiveNumberException {
		try {
			return Long.parseLong(string.trim());
		} catch (NumberFormatException e) {
			throw new ConsecutiveNumberException("Found invalid value: '" + string + "'!");
		}
	}

	/**
	 * <P>
	 * Creates a utSemaphore according to the provided CONTEXT and the settings for the UtSemaphore set by invoking {@link #configureUtSemaphore(int, int, int)} or the default ones if the
	 * other method was not invoked.
	 * </P>
	 * 
	 * @return
	 */
	private utSemaphore getUtSemaphore() {
		// The name is SCRIPT_NAME plus the context, for example "ConsecutiveNumber_Deals". One
		// lock exists per id and context, so different contexts never block each other, while all
		// items of one context are serialised.
		utSemaphore semaphore = new utSemaphore(utID, SCRIPT_NAME + "_" + CUR_CONTEXT);
		semaphore.setSecsToWaitBetweenTries(utWaitSeconds);
		semaphore.setMaxNumberOfTries(utNumberOfTries);
		return semaphore;
	}

	/**
	 * <P>
	 * Tries to lock the current instance for the provided {@link COL_NAME_ENUM#CONTEXT} using a utSemaphore.
	 * </P>
	 * 
	 * @return
	 * @throws OException
	 * @throws ConsecutiveNumberException when not possible to acquire the lock
	 */
	private utSemaphore getUtSemaphoreLocked(String reason) throws OException, ConsecutiveNumberException {		

		utSemaphore sem = getUtSemaphore();
		// lock() reports success as 1. Any other value means the attempts ran out.
		boolean result = sem.lock() == 1/* true */;
		if (!result) {
			String rsn = reason != null ? (reason + " - ") : "";
			throw new ConsecutiveNumberException(
					rsn + "utSemaphore permanently denying access to " + USER_TABLE_NAME + " for " + SCRIPT_NAME + "_" + CUR_CONTEXT
					);
		}
		return sem;
	}

	/*
	 * Batch Methods
	 */
	
	/**
	 * <P>
	 * Creates a new Table structure with the expected data to be provided for Batch methods.
	 * </P>
	 * @return
	 * @throws OException
	 */
	public static Table createBatchTable() throws OException{
		// Both columns are strings. The number is text so it matches the stored column, and an
		// empty value means "restart this item".
		Table rtn = Table.tableNew(SCRIPT_NAME + "_BatchTable");
		rtn.addCols("S(" + COL_NAME_ENUM.ITEM + ")"
				+ "S(" + COL_NAME_ENUM.NUMBER + ")");
		return rtn;
	}
	
	/**
	 * <P>
	 * Resets the {@link ConsecutiveNumber#CUR_CONTEXT} with the data noticed into the table passed as input which shall follow the settings aligned with {@link ConsecutiveNumber#createBatchTable()}
	 * </P>
	 * @param batchTable
	 * @throws OException
	 * @throws ConsecutiveNumberException
	 */
	public void resetBatch(Table batchTable) throws OException, ConsecutiveNumberException {
		// Validation runs before the empty check, so a malformed empty table still throws.
		if (!isBatchTableValid(batchTable)) {
			throw new ConsecutiveNumberException("The given batchTable doesn't comply required format");
		}
		// An empty batch returns without taking the lock or touching the database.
		if (batchTable.getNumRows() == 0) {
			return;
		}
		utSemaphore sem = getUtSemaphoreLocked("Multiple Reset context '" + CUR_CONTEXT + "'");
		try {
			reset(batchTable);
		} finally {
			sem.unlock();
		}
	}

	/**
	 * <P>
	 * Validates is provided Table complies the settings defined for the {@link #TABLE_NAME CONSECUTIVE_NUMBER} table: numeric columns provided as string...
	 * </P>
	 * @param workTable
	 * @return
	 * @throws OException
	 * @throws ConsecutiveNumberException
	 */
	private boolean isBatchTableValid(Table workTable) throws OException, ConsecutiveNumberException {
		if (workTable.getNumCols() < 2) {
			return false;
		}
		int stringType = COL_TYPE_ENUM.COL_STRING.toInt();
		// getColNum returns a value below 1 when the column is missing, and that is rejected just
		// below.
		int ITEM = workTable.getColNum(COL_NAME_ENUM.ITEM);
		int NUMBER = workTable.getColNum(COL_NAME_ENUM.NUMBER);
		if (ITEM < 1 
				|| NUMBER < 1
				|| workTable.getColType(ITEM) != stringType
				|| workTable.getColType(NUMBER) != stringType) {
			return false;
		}
		Table distinctRows = Table.tableNew();
		try {
			distinctRows.addCols("S(items)");
			// Duplicates show up as a size difference. For example, items a, b, a give 2 distinct
			// rows against 3 batch rows.
			workTable.copyColDistinct(ITEM, distinctRows, 1);
			if (workTable.getNumRows() != distinctRows.getNumRows()) {
				throw new ConsecutiveNumberException("Items are not unique");
			}
			// Counts down from the last row to row 1. Items that are blank after trim are refused.
			for (int i = distinctRows.getNumRows() + 1; --i > 0;) {
				if (distinctRows.getString(1, i).trim().length() == 0) {
					throw new ConsecutiveNumberException("Empty items are not allowed");
				}
			}
		} finally {
			distinctRows.destroy();
		}
		return true;
	}

	/**
	 * <P>
	 * Implements the logic for batch reset
	 * </P>
	 * @param batchTable
	 * @throws ConsecutiveNumberException
	 * @throws OException
	 */
	private void reset(Table batchTable) throws ConsecutiveNumberException, OException {
		Table oldData = getCurrentData();
		try {
			Table dbTable = getStructuredTable();
			try {
				// Batch rows are copied by column name into the full table structure. The context
				// is then overwritten on every row, so any context in the batch is ignored.
				batchTable.copyRowAddAllByColName(dbTable);
				dbTable.setColValString(COL_NAME_ENUM.CONTEXT, CUR_CONTEXT);//just in case wrong context provided			
				Table deleteTable = dbTable.cloneTable();
				try {
					int NUMBER = dbTable.getColNum(COL_NAME_ENUM.NUMBER);
					// The loop walks backwards because delRow(i) shifts later rows up. Going down
					// keeps the rows not yet visited at their indices.
					for (int i = dbTable.getNumRows() + 1; --i > 0;) {
						String value = dbTable.getString(NUMBER, i).trim();
						if (value.length() > 0) {
							// This stores number - 1, as resetItem(item, number) does: "5" is
							// stored as "4", so next() returns 5. An unparsable value throws here,
							// before any database write.
							dbTable.setString(NUMBER, i, "" + (getLongNumber(value) - 1));
						} else {
							// A blank number means restart. The row moves to the delete set, so
							// next() returns 1 for that item.
							dbTable.copyRowAdd(i, deleteTable);
							dbTable.delRow(i);
						}
					}
					if (deleteTable.getNumRows() > 0) {
						deleteTable.setColValString(COL_NAME_ENUM.CONTEXT, CUR_CONTEXT);					
						// Without the number column, the delete matches on context and item only.
						deleteTable.delCol(COL_NAME_ENUM.NUMBER);
						deleteDbData(deleteTable);
					}
				} finally {
					deleteTable.destroy();
				}
				// This context has no records yet, so every remaining row is inserted.
				if (oldData.getNumRows() == 0) {
					insertDbData(dbTable);
				} else {
					// Marking scheme: rows equal in context, item and number on both sides are
					// dropped from both tables. Remaining batch rows whose context and item exist
					// in the database get 1 and are updated. The rest keep 0 and are inserted.
					String status_col = "already_known";
					String matchAll = COL_NAME_ENUM.CONTEXT + " EQ $" + COL_NAME_ENUM.CONTEXT
										+ " AND " + COL_NAME_ENUM.ITEM + " EQ $" + COL_NAME_ENUM.ITEM;
					String matchOne = matchAll
									+ " AND " + COL_NAME_ENUM.NUMBER + " EQ $" + COL_NAME_ENUM.NUMBER;
					oldData.addCol(status_col, COL_TYPE_ENUM.COL_INT);
					dbTable.addCol(status_col, COL_TYPE_ENUM.COL_INT);
					//drop records already identical in DB and batch table
					dbTable.setColValInt(status_col, 1);//batch table equals to DB
					oldData.setColValInt(status_col, 0);
					oldData.select(dbTable, status_col, matchOne);
					dbTable.setColValInt(status_col, 0);
					dbTable.select(oldData, status_col, matchOne);
					oldData.deleteWhereValue(status_col, 1);
					dbTable.deleteWhereValue(status_col, 1);
					//mark records already existing in DB
					dbTable.setColValInt(status_col, 0);//DB equals to batch table
					oldData.setColValInt(status_col, 1);
					dbTable.select(oldData, status_col, matchAll);
					//Now records that must be inserted are marked with a 0
					if (dbTable.unsortedFindInt(status_col, 1) > 0) {
						Table updateTable = dbTable.cloneTable();
						try {
							// The clone has the columns but no rows. Dropping the status column
							// leaves only columns of the user table.
							updateTable.select(dbTable, "*", status_col + " EQ 1");
							updateTable.delCol(status_col);
							updateDbData(updateTable);
						} finally {
							updateTable.destroy();
						}
					}
					if (dbTable.unsortedFindInt(status_col, 0) > 0) {
						Table insertTable = dbTable.cloneTable();
						try {
							insertTable.select(dbTable, "*", status_col + " EQ 0");
							insertTable.delCol(status_col);
							insertDbData(insertTable);
						} finally {
							insertTable.destroy();
						}
					}
				}
			} finally {
				dbTable.destroy();
			}
		} finally {
			oldData.destroy();
		}
	}
	
	/**
	 * Specific values for header columns of {@link #TABLE_NAME CONSECUTIVE_NUMBER}
	 *
	 */
	private static final class COL_NAME_ENUM {

		/** Column name for supplementary context */
		public static final String CONTEXT = "context";

		/** Column name for supplementary item */
		public static final String ITEM = "item";

		/** Column name for unique number amongst context/item */
		public static final String NUMBER = "long_number";

	}

}
