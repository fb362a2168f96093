package com.dratatix.util.constrepository;

import com.olf.openjvs.DBaseTable;
import com.olf.openjvs.OCalendar;
import com.olf.openjvs.ODateTime;
import com.olf.openjvs.OException;
import com.olf.openjvs.SystemUtil;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.COL_TYPE_ENUM;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the entries of the "Constant Repository" table (USER_const_repository)
 * for a context and subcontext and provides typed access to them.
 * Supported entry types are Integer, Double, String, DateTime, Date and Time.
 *
 */
public class ConstRepository {

	private static final String REPO_TABLE     = "USER_const_repository";
	private static final String CONTEXT_COL    = "context";
	private static final String SUB_CONTEXT_COL= "sub_context";
	private static final String VAR_NAME_COL   = "name";
	private static final String VAR_TYPE_COL   = "type";
	private static final String STRING_VAL_COL = "string_value";
	private static final String INT_VAL_COL    = "int_value";
	private static final String DOUBLE_VAL_COL = "double_value";
	private static final String DATE_VAL_COL   = "date_value";
	
	/**
	 * Codes of the type column handled in addValuesToMap. A row with any other code contributes no
	 * value.
	 */
	private static final int    VAR_TYPE_INT   = 0;
	private static final int    VAR_TYPE_DOUBLE= 1;
	private static final int    VAR_TYPE_STRING= 2;
	private static final int    VAR_TYPE_DATETIME= 11;
	private static final int    VAR_TYPE_DATE= 100;
	private static final int    VAR_TYPE_TIME= 101;

	private String              _context;
	private String              _subContext;
	
	/**
	 * Maps each name to all values found for it at the most specific level that had it.
	 * Single-value getters return element 0.
	 */
	private HashMap <String, ArrayList<Object>> VALUES = new HashMap <String, ArrayList<Object>>();
	
	/**
	 * Constructor. Reads all Const Repository entries defined in table for the
	 * named context and buffers them for efficient retrieval by
	 * fetch methods.
	 * 
	 * @param context
	 * @throws OException
	 */
	public ConstRepository(String context) throws OException {
		init(context,"");
	}
	
	/**
	 * Constructor. Reads all Const Repository entries defined in table for the
	 * named context and subcontext and buffers them for efficient retrieval by
	 * fetch methods.
	 * 
	 * @param context
	 * @param subContext
	 * @throws OException
	 */
	public ConstRepository(String context, String subContext) throws OException {
		init(context, subContext);
	}
	
	/**
	 * Initializes the class with context and subcontext.
	 * 
	 * @param context
	 * @param subContext
	 * @throws OException
	 */
	private void init(String context, String subContext) throws OException {
		Table oRepositoryEntries = null;
		Table filteredEntries = null;
		
		// A null context or subcontext is treated as "" and is also what getContext and
		// getSubcontext then return.
		if (context==null) context="";
		_context = context;
		if (subContext==null) subContext="";
		_subContext = subContext;
		
		try {
			oRepositoryEntries = Table.tableNew();
			// Fetches rows whose context is either the blank ' ' or the given one, and the same
			// for sub_context. These are the four combinations sorted out below. Quotes are
			// doubled so they cannot end the literal.
			String selectPart1 = " context in (' ', '"+context.replace("'", "''")+"')";
			String selectPart2 = " sub_context in (' ','"+subContext.replace("'", "''")+"')";
			DBaseTable.execISql(oRepositoryEntries, "SELECT * FROM "+REPO_TABLE+" WHERE "+selectPart1+" AND "+selectPart2);
			
			// Create an empty table with the same structure for receiving the filtered entries.
			filteredEntries = oRepositoryEntries.cloneTable();
			
			// Trim context and sub context values
			int nRows = oRepositoryEntries.getNumRows();
			// Trimming turns the blank ' ' keys into empty strings, so they match the columns left
			// unset in the seed rows below.
			for (; nRows > 0; nRows--) {
				String entryContext = oRepositoryEntries.getString(CONTEXT_COL, nRows); 
				oRepositoryEntries.setString(CONTEXT_COL, nRows, entryContext.trim());
				
				String entrySubContext = oRepositoryEntries.getString(SUB_CONTEXT_COL, nRows); 
				oRepositoryEntries.setString(SUB_CONTEXT_COL, nRows, entrySubContext.trim());
			}
			
			
			selectPart1 = CONTEXT_COL+" EQ $"+CONTEXT_COL+" AND "+SUB_CONTEXT_COL+" EQ $"+SUB_CONTEXT_COL;
			
			// Entries are added from the most specific to the most generic match;
			// names already present are not overwritten.
			filteredEntries.addRow();
			// Pass 1 takes the exact context and subcontext. Pass 2 takes the context with a blank
			// subcontext. Pass 3 takes a blank context with the subcontext. Pass 4 takes both
			// blank. Because earlier names are not overwritten, specific entries win.
			filteredEntries.setString(CONTEXT_COL,     1, context);
			filteredEntries.setString(SUB_CONTEXT_COL, 1, subContext);
			// The seed row carries the key values for the "$col" comparison. Its type -999 is not
			// one of the handled codes, so the seed is removed afterwards and only matched rows
			// remain.
			filteredEntries.setInt   (VAR_TYPE_COL,    1, -999);
			filteredEntries.select   (oRepositoryEntries, "*", selectPart1);
			filteredEntries.deleteWhereValue(VAR_TYPE_COL, -999);
			if(filteredEntries.getNumRows()>0)
				addValuesToMap(filteredEntries);
			// Keeps the columns and removes the rows, ready for the next seed.
			filteredEntries.clearDataRows();
				
			filteredEntries.addRow();
			filteredEntries.setString(CONTEXT_COL,     1, context);
			filteredEntries.setInt   (VAR_TYPE_COL,    1, -999);
			filteredEntries.select   (oRepositoryEntries, "*", selectPart1);
			filteredEntries.deleteWhereValue(VAR_TYPE_COL, -999);
			if(filteredEntries.getNumRows()>0)
				addValuesToMap(filteredEntries);
			filteredEntries.clearDataRows();
				
			filteredEntries.addRow();
			filteredEntries.setString(SUB_CONTEXT_COL, 1, subContext);
			filteredEntries.setInt   (VAR_TYPE_COL,    1, -999);
			filteredEntries.select   (oRepositoryEntries, "*", selectPart1);
			filteredEntries.deleteWhereValue(VAR_TYPE_COL, -999);
			if(filteredEntries.getNumRows()>0)
				addValuesToMap(filteredEntries);
			filteredEntries.clearDataRows();
				
			filteredEntries.addRow();
			filteredEntries.setInt   (VAR_TYPE_COL,    1, -999);
			filteredEntries.select   (oRepositoryEntries, "*", selectPart1);
			filteredEntries.deleteWhereValue(VAR_TYPE_COL, -999);
			if(filteredEntries.getNumRows()>0)
				addValuesToMap(filteredEntries);
					
		} finally {
			// No matter what happens, we cleanup our tables
			oRepositoryEntries.destroy();
			// filteredEntries is null when the failure happened before cloneTable.
			if (filteredEntries != null)
				filteredEntries.destroy();
		}
	}
	
	/**
	 * Returns the context, which was used for filtering the Constant Repository entries.
	 * @return Currently used Constant Repository context
	 */
	public String getContext() {
		return _context;
	}

	/**
	 * Returns the subcontext, which was used for filtering the Constant Repository entries.
	 * @return Currently used Constant Repository subcontext
	 */
	public String getSubcontext() {
		return _subContext;
	}

	/**
	 * Add the content of the table to the VALUES array 
	 * 
	 * @param entries
	 * @throws OException 
	 */
	private void addValuesToMap(Table entries) throws OException {
		ODateTime dateTime = null;
		// Rows of this pass are collected apart and merged at the end. Several rows with the same
		// name in one pass all land in one list, while names set by an earlier, more specific pass
		// are skipped.
		HashMap<String, ArrayList<Object>> filter = new HashMap<String, ArrayList<Object>>();
		
		int nRows = entries.getNumRows();
		for (int row = 1; row <= nRows; row++) {
			String key = entries.getString(VAR_NAME_COL, row);
			
			// if the key exists, do NOT overwrite its value
			if(VALUES.containsKey(key))
				continue;
			
			ArrayList<Object> filterEntry = filter.get(key);
			if(filterEntry == null){
				filterEntry = new ArrayList<Object>(); 
			}
			
			// append the value of the row to the entry list of the key
			switch (entries.getInt(VAR_TYPE_COL, row)) {
				case VAR_TYPE_INT :
					filterEntry.add(entries.getInt(INT_VAL_COL, row));
					break;
				
				case VAR_TYPE_DOUBLE :						
					filterEntry.add(entries.getDouble(DOUBLE_VAL_COL, row));
					break;
					
				case VAR_TYPE_STRING :
					filterEntry.add(entries.getString(STRING_VAL_COL, row));
					break;
					
				case VAR_TYPE_DATETIME :
					dateTime = entries.getDateTime(DATE_VAL_COL, row);
					// Date-like values stay wrapped with their kind, so getters can return the
					// date part, the time part or both.
					filterEntry.add(new CrDateTime(dateTime, DateTimeType.DATE_TIME));
					break;

				case VAR_TYPE_DATE :
					dateTime = entries.getDateTime(DATE_VAL_COL, row);
					filterEntry.add(new CrDateTime(dateTime, DateTimeType.DATE));
					break;
					
				case VAR_TYPE_TIME :
					dateTime = entries.getDateTime(DATE_VAL_COL, row);
					filterEntry.add(new CrDateTime(dateTime, DateTimeType.TIME));
					break;
					
				default :
					// Any type other than the ones above
					// is ignored without any warning!
					break;
			}
			
			// store the entry list under its key
			filter.put(key, filterEntry);	
		}
		VALUES.putAll(filter);
	}

	/**
	 * Retrieves the value for the given variable name as Object.
	 * The object must be casted to the expected type before being used.
	 * If there is no entry for the given name, an exception is thrown.
	 * 
	 * @param varName
	 * @return The retrieved value as object
	 * @throws OException 
	 */
	@SuppressWarnings("unchecked")
	public <D> D getValue(String varName) throws OException, ConstantTypeException, ConstantNameException {
		ArrayList<Object> varEntries = VALUES.get(varName);
		// throwStandardNameException always throws, so a null list never reaches get(0).
		if (varEntries == null)
			throwStandardNameException(varName);
		
		// Only the first value is used, which is the first row of the most specific level for this
		// name.
		Object ret = varEntries.get(0);
		
		if(ret instanceof CrDateTime){
			CrDateTime crDate = (CrDateTime)ret;
			if(crDate.getType() == DateTimeType.DATE)
				ret = crDate.getDate();
			else if (crDate.getType() == DateTimeType.TIME)
				ret = crDate.getTime();
			else if (crDate.getType() == DateTimeType.DATE_TIME)
				ret = crDate.getDateTime();				
		}
		
		// The cast to D is unchecked. A wrong D fails with ClassCastException at the caller's
		// assignment, not here.
		return (D)ret;
	}
	
	/**
	 * Returns the Constant Repository entry with the given name as String object,
	 * with its placeholders decoded.
	 * 
	 * @param varName
	 *            Unique name of the requested value
	 * @return Constant Repository entry as String object
	 * @throws OException 
	 */
	public String getStringValue(String varName) throws OException, ConstantTypeException, ConstantNameException {
		String ret = null;
		Object value;
		ArrayList<Object> varEntries;
		
		varEntries = VALUES.get(varName);
		
		if (varEntries == null)
			throwStandardNameException(varName);

		value = varEntries.get(0);
		// This overload always decodes placeholders.
		if (value instanceof String)
			ret = decodePlaceholder((String)value);
		else
			throwStandardTypeException(varName, "String", value.getClass());
		
		return ret;
	}
	
	/**
	 * Returns the Constant Repository entry with the given name as String object.
	 * Optionally decodes the placeholders delimited by the character %.
	 * 	 
	 * @param varName Nom de la variable à récupérer
	 * @param enhanceEnv Decode the placeholders
	 * @return String : Content of Constant Repository
	 * @throws OException
	 */
	public String getStringValue(String varName, boolean enhanceEnv) throws OException, ConstantTypeException, ConstantNameException {
		String ret = null;
		Object value;
		ArrayList<Object> varEntries;
		
		varEntries = VALUES.get(varName);
		
		if (varEntries == null)
			throwStandardNameException(varName);

		value = varEntries.get(0);
		if (value instanceof String) {
			ret = (String)value;
			// With enhanceEnv false the raw text is returned, including any '%' and "%%".
			if(enhanceEnv)
				ret = decodePlaceholder(ret);
		}
		else
			throwStandardTypeException(varName, "String", value.getClass());
		
		return ret;
	}

	/**
	 * Returns the Constant Repository entry with the given name as Integer object.
	 * 
	 * @param varName
	 *            Unique name of the requested value
	 * @return Constant Repository entry as Integer object
	 * @throws OException 
	 */
	public int getIntValue(String varName) throws OException, ConstantTypeException, ConstantNameException {
		Integer ret = null;
		Object value;
		ArrayList<Object> varEntries;
		
		varEntries = VALUES.get(varName);
		
		if (varEntries == null)
			throwStandardNameException(varName);

		value = varEntries.get(0);
		if (value instanceof Integer)
			ret = (Integer)value;
		else
			throwStandardTypeException(varName, "Integer", value.getClass());
		
		return ret;
	}
	
	/**
	 * Returns the Constant Repository entry with the given name as Double object.
	 * 
	 * @param varName
	 *            Unique name of the requested value
	 * @return Constant Repository entry as Double object
	 * @throws OException 
	 */
	public double getDoubleValue(String varName) throws OException, ConstantTypeException, ConstantNameException {
		Double ret = null;
		Object value;
		ArrayList<Object> varEntries;
		
		varEntries = VALUES.get(varName);
		
		if (varEntries == null)
			throwStandardNameException(varName);

		value = varEntries.get(0);
		if (value instanceof Double)
			ret = (Double)value;
		else
			throwStandardTypeException(varName, "Double", value.getClass());
		
		return ret;
	}
	
	/**
	 * Returns the time part of the Constant Repository entry with the given name.
	 * 
	 * @param varName
	 *            Unique name of the requested value
	 * @return Time of the Constant Repository entry
	 * @throws OException 
	 */
	public int getTimeValue(String varName) throws OException, ConstantTypeException, ConstantNameException {
		Integer ret = null;
		Object value;
		ArrayList<Object> varEntries;
		
		varEntries = VALUES.get(varName);
		
		if (varEntries == null)
			throwStandardNameException(varName);

		value = varEntries.get(0);
		// Any date-like entry is accepted, whatever its kind, and its time part is returned.
		// getDateValue does the same with the date part.
		if (value instanceof CrDateTime)
			ret = ((CrDateTime)value).getTime();
		else
			throwStandardTypeException(varName, "Time", value.getClass());
		
		return ret;
	}
	
	/**
	 * Returns the date part of the Constant Repository entry with the given name.
	 * 
	 * @param varName
	 *            Unique name of the requested value
	 * @return Date of the Constant Repository entry
	 * @throws OException 
	 */
	public int getDateValue(String varName) throws OException, ConstantTypeException, ConstantNameException {
		Integer ret = null;
		Object value;
		ArrayList<Object> varEntries;
		
		varEntries = VALUES.get(varName);
		
		if (varEntries == null)
			throwStandardNameException(varName);

		value = varEntries.get(0);
		if (value instanceof CrDateTime)
			ret = ((CrDateTime)value).getDate();
		else
			throwStandardTypeException(varName, "Date", value.getClass());
		
		return ret;
	}
	
	/**
	 * Returns the Constant Repository entry with the given name as ODateTime object.
	 * 
	 * @param varName
	 *            Unique name of the requested value
	 * @return Constant Repository entry as ODateTime object
	 * @throws OException 
	 */
	public ODateTime getDateTimeValue(String varName) throws OException, ConstantTypeException, ConstantNameException {
		ODateTime ret = null;
		Object value;
		ArrayList<Object> varEntries;
		
		varEntries = VALUES.get(varName);
		
		if (varEntries == null)
			throwStandardNameException(varName);

		value = varEntries.get(0);
		if (value instanceof CrDateTime){
			CrDateTime crDate = (CrDateTime)value;
			// Only entries stored as DATE_TIME qualify. The result is a new ODateTime owned by the
			// caller.
			if(crDate.getType() == DateTimeType.DATE_TIME) {
				ret = ODateTime.dtNew();
				ret.setDate(crDate.getDate());
				ret.setTime(crDate.getTime());
			} else {
				throwStandardTypeException(varName, "DateTime", crDate.getType().toString());	
			}
		} else {
			throwStandardTypeException(varName, "DateTime", value.getClass());
		}
		
		return ret;
	}
	
	/**
	 * Retrieves the value for the given variable name. 
	 * If there is no entry for the given name, the default value is returned.
	 * 
	 * @param varName
	 * @param defValue
	 * @return
	 * @throws OException 
	 */
	public Object getValue(String varName, Object defValue) throws OException, ConstantTypeException, ConstantNameException {
		// Only a missing name falls back to defValue. A wrong type still throws.
		try {
			return getValue(varName);
		} catch (ConstantNameException e) {
			return defValue;
		}
	}
	
	/**
	 * Returns the Constant Repository entry with the given name as String object.
	 * 
	 * @param varName
	 *            Unique name of the requested value
	 * @param defValue
	 *            If the varName is incorrect, then it returns the default value
	 * @return Constant Repository entry as String object
	 * @throws OException 
	 */
	public String getStringValue(String varName, String defValue) throws OException, ConstantTypeException, ConstantNameException {
		try {
			return getStringValue(varName);
		} catch (ConstantNameException e) {
			return defValue;
		}
	}
		
	/**
	 * Returns the Constant Repository entry with the given name as String object,
	 * optionally resolving the environment variables in it.
	 *
	 * @param varName
	 *            Unique name of the requested value
	 * @param defValue 
	 * 			  If the varName is incorrect, then it returns the default value
	 * @param enhanceEnv Resolve variables environment 
	 * @return Content of Constant Repository
	 * @throws OException
	 */
	public String getStringValue(String varName, String defValue, boolean enhanceEnv) 
			throws OException, ConstantTypeException, ConstantNameException {
		// A missing name yields defValue, and defValue is resolved as well. Unlike
		// decodePlaceholder, an unknown variable or an unpaired '%' throws EnvVarNotFoundException
		// instead of being dropped.
		String ret = VALUES.containsKey(varName) ? getStringValue(varName, false) : defValue;
		if(enhanceEnv && ret != null) {
			ret = enhanceEnvVariables(ret);
		}
		return ret;
	}

	/** 
	 * Returns the Constant Repository entries with the given name as Table object
	 * or a copy of the default table.
	 * 
	 * @param varName
	 *            Unique name of the requested value
	 * @param defValue 
	 * @return Constant Repository entries or copy of the default table
	 * @throws OException 
	 */
	public Table getMultiStringValue(String varName, Table defValue) throws OException, ConstantTypeException, ConstantNameException {
		Table ret = null;
		try {
			ret = getMultiStringValue(varName);
		} catch (ConstantNameException e) {
			// The default is copied, so the caller owns and destroys the returned table on its
			// own.
			ret = defValue.copyTable();
		}
		return ret;
	}
	
	/** 
	 * Returns the Constant Repository entries with the given name as Table object
	 * or a copy of the default table.
	 * 
	 * @param varName
	 *            Unique name of the requested value
	 * @param defValue 
	 * @return Constant Repository entries or copy of the default table
	 * @throws OException 
	 */
	public Table getMultiDoubleValue(String varName, Table defValue) throws OException, ConstantTypeException, ConstantNameException {
		Table ret = null;
		try {
			ret = getMultiDoubleValue(varName);
		} catch (ConstantNameException e) {
			ret = defValue.copyTable();
		}
		return ret;
	}
	
	/** 
	 * Returns the Constant Repository entries with the given name as Table object
	 * or a copy of the default table.
	 * 
	 * @param varName
	 *            Unique name of the requested value
	 * @param defValue 
	 * @return Constant Repository entries or copy of the default table
	 * @throws OException 
	 */
	public Table getMultiIntValue(String varName, Table defValue) throws OException, ConstantTypeException, ConstantNameException {
		Table ret = null;
		try {
			ret = getMultiIntValue(varName);
		} catch (ConstantNameException e) {
			ret = defValue.copyTable();
		}
		return ret;
	}

	/** 
	 * Returns the Constant Repository entries with the given name as Table object
	 * or a copy of the default table.
	 * 
	 * @param varName
	 *            Unique name of the requested value
	 * @param defValue 
	 * @return Constant Repository entries or copy of the default table
	 * @throws OException 
	 */
	public Table getMultiDateTimeValue(String varName, Table defValue) throws OException, ConstantTypeException, ConstantNameException {
		Table ret = null;
		try {
			ret = getMultiDateTimeValue(varName);
		} catch (ConstantNameException e) {
			ret = defValue.copyTable();
		}
		return ret;
	}

	/** 
	 * Returns the Constant Repository entries with the given name as Table object
	 * or a copy of the default table.
	 * 
	 * @param varName
	 *            Unique name of the requested value
	 * @param defValue 
	 * @return Constant Repository entries or copy of the default table
	 * @throws OException 
	 */
	public Table getMultiDateValue(String varName, Table defValue) throws OException, ConstantTypeException, ConstantNameException {
		Table ret = null;
		try {
			ret = getMultiDateValue(varName);
		} catch (ConstantNameException e) {
			ret = defValue.copyTable();
		}
		return ret;
	}
	
	/** 
	 * Returns the Constant Repository entries with the given name as Table object
	 * or a copy of the default table.
	 * 
	 * @param varName
	 *            Unique name of the requested value
	 * @param defValue 
	 * @return Constant Repository entries or copy of the default table
	 * @throws OException 
	 */
	public Table getMultiTimeValue(String varName, Table defValue) throws OException, ConstantTypeException, ConstantNameException {
		Table ret = null;
		try {
			ret = getMultiTimeValue(varName);
		} catch (ConstantNameException e) {
			ret = defValue.copyTable();
		}
		return ret;
	}
	
	/**
	 * Resolve environment variables delimited by the character %.
	 * 
	 * @param aStringToEnhance 
	 * @return String : String after resolving the variable environment
	 * @throws EnvVarNotFoundException 
	 * @throws OException 
	 */
	private String enhanceEnvVariables(String aStringToEnhance) 
			throws EnvVarNotFoundException, OException {
		String result = aStringToEnhance;
		HashMap<String, String> chain = new HashMap<String, String>();
		
		try {
			// Each pass resolves the first "%name%" pair until no '%' is left. For example,
			// "%ROOT%/out" with ROOT set to "data" gives "data/out".
			while (result.contains("%")) {

				int begin = result.indexOf("%");
				int end = result.indexOf("%", begin + 1);
				// With no closing '%', indexOf returns -1, which is below begin, and this throws.
				if (begin >= end) {
					throw new EnvVarNotFoundException("Cannot enhace the environment variable due to incomplete pair of delimiters (%)");
				}
				String key = result.substring(begin + 1, end);

				// Names are remembered upper-cased. Meeting one again means a value led back to an
				// earlier name, and looping would never end, so this throws and lists the chain.
				if (chain.containsKey(key.toUpperCase())) {
					String msg = "Cannot enhace the environment variable '"
						+ key
						+ "'. Entered endless loop:";
					for (String messageKey : chain.keySet()) {
						msg += "\n"
								+ messageKey
								+ "="
								+ chain.get(messageKey);
					}
					throw new EnvVarNotFoundException(msg);
				}
				
				String value = com.olf.openjvs.Util.getEnv(key);
				if(value == null){
					String msg = "Cannot retrieve a value for enviroment variable '" 
							+ key + "'. The variable does not exist in Endur.";
					throw new EnvVarNotFoundException(msg);
				}else{
					chain.put(key.toUpperCase(), value);
				}
				// Replaces every occurrence of the placeholder at once, so the same name cannot
				// come up again unless a value brings it back.
				result = result.replace("%" + key + "%", value);
			}

			return result;
		} finally {
			chain.clear();
			chain = null;
		}
	}


	/** 
	 * Returns the Constant Repository entry with the given name as int
	 * or the default value.
	 * 
	 * @param varName
	 *            Unique name of the requested value
	 * @param defValue 
	 * @return Constant Repository entry or the default value
	 * @throws OException 
	 */
	public int getIntValue(String varName, int defValue) throws OException, ConstantTypeException, ConstantNameException {
		try {
			return getIntValue(varName);
		} catch (ConstantNameException e) {
			return defValue;
		}
	}

	/** 
	 * Returns the Constant Repository entry with the given name as double
	 * or the default value.
	 * 
	 * @param varName
	 *            Unique name of the requested value
	 * @param defValue 
	 * @return Constant Repository entry or the default value
	 * @throws OException 
	 */
	public double getDoubleValue(String varName, double defValue) throws OException, ConstantTypeException, ConstantNameException {
		try {
			return getDoubleValue(varName);
		} catch (ConstantNameException e) {
			return defValue;
		}
	}

	/** 
	 * Returns the date of the Constant Repository entry with the given name
	 * or the default value.
	 * 
	 * @param varName
	 *            Unique name of the requested value
	 * @param defValue 
	 * @return Date of the Constant Repository entry or the default value
	 * @throws OException 
	 */
	public int getDateValue(String varName, int defValue) throws OException, ConstantTypeException, ConstantNameException {
		try {
			return getDateValue(varName);
		} catch (ConstantNameException e) {
			return defValue;
		}
	}

	/** 
	 * Returns the time of the Constant Repository entry with the given name
	 * or the default value.
	 * 
	 * @param varName
	 *            Unique name of the requested value
	 * @param defValue 
	 * @return Time of the Constant Repository entry or the default value
	 * @throws OException 
	 */
	public int getTimeValue(String varName, int defValue) throws OException, ConstantTypeException, ConstantNameException {
		try {
			return getTimeValue(varName);
		} catch (ConstantNameException e) {
			return defValue;
		}
	}

	/** 
	 * Returns the Constant Repository entry with the given name as ODateTime object
	 * or a new ODateTime set to the default value.
	 * 
	 * @param varName
	 *            Unique name of the requested value
	 * @param defValue 
	 * @return Constant Repository entry or copy of the default value
	 * @throws OException 
	 */
	public ODateTime getDateTimeValue(String varName, ODateTime defValue) throws OException, ConstantTypeException, ConstantNameException {
		ODateTime ret = null;
		try {
			ret = getDateTimeValue(varName);
		} catch (ConstantNameException e) {
			// ret is still null here, because the exception came before any assignment. A fresh
			// ODateTime is filled with the default's date and time.
			if(ret==null){
				ret = ODateTime.dtNew();
			}
			ret.setDateTime(defValue.getDate(), defValue.getTime());
		}
		return ret;
	}

	/**
	 * Returns the Constant Repository entries with the given name as Multi String object.
	 * All values with a matching name are returned in the column "value" as separate rows.
	 * 
	 * @param varName
	 *            Unique name of the requested value
	 * @return Constant Repository entry as Multi String object
	 * @throws OException 
	 */
	public Table getMultiStringValue(String varName) throws OException, ConstantTypeException, ConstantNameException {
		ArrayList<Object> varEntries = VALUES.get(varName);
		if (varEntries == null)
			throwStandardNameException(varName);
		
		// Check correctness of entries
		for (Object dummyRow : varEntries) {
			// Every value is checked before the table is built, so a mixed list throws without
			// creating a table.
			if (!(dummyRow instanceof String))
				throwStandardTypeException(varName, "String", dummyRow.getClass());
		}
		
		Table retvals = Table.tableNew();
		retvals.addCol("value", COL_TYPE_ENUM.COL_STRING);
		// Table rows are 1-based: list index j goes to row j + 1.
		retvals.addNumRows(varEntries.size());
		for (int j = 0; j < varEntries.size(); j++)
			retvals.setString(1, j + 1, decodePlaceholder((String)varEntries.get(j)));
		
		return retvals;
	}

	/**
	 * Returns the Constant Repository entries with the given name as Multi Int object.
	 * All values with a matching name are returned in the column "value" as separate rows.
	 * 
	 * @param varName
	 *            Unique name of the requested value
	 * @return Constant Repository entry as Multi Int object
	 * @throws OException 
	 */
	public Table getMultiIntValue(String varName) throws OException, ConstantTypeException, ConstantNameException {
		ArrayList<Object> varEntries = VALUES.get(varName);
		if (varEntries == null)
			throwStandardNameException(varName);
		
		// Check correctness of entries
		for (Object dummyRow : varEntries) {
			if (!(dummyRow instanceof Integer))
				throwStandardTypeException(varName, "Integer", dummyRow.getClass());
		}
		
		Table retvals = Table.tableNew();
		retvals.addCol("value", COL_TYPE_ENUM.COL_INT);
		retvals.addNumRows(varEntries.size());
		
		for (int j = 0; j < varEntries.size(); j++)
			retvals.setInt(1, j + 1, (Integer)varEntries.get(j));
		
		return retvals;
	}

	/**
	 * Returns the Constant Repository entries with the given name as Multi Double object.
	 * All values with a matching name are returned in the column "value" as separate rows.
	 * 
	 * @param varName
	 *            Unique name of the requested value
	 * @return Constant Repository entry as Multi Double object
	 * @throws OException 
	 */
	public Table getMultiDoubleValue(String varName) throws OException, ConstantTypeException, ConstantNameException {
		ArrayList<Object> varEntries = VALUES.get(varName);
		if (varEntries == null)
			throwStandardNameException(varName);

		// Check correctness of entries
		for (Object dummyRow : varEntries) {
			if (!(dummyRow instanceof Double))
				throwStandardTypeException(varName, "Double", dummyRow.getClass());
		}
		
		Table retvals = Table.tableNew();
		retvals.addCol("value", COL_TYPE_ENUM.COL_DOUBLE);
		retvals.addNumRows(varEntries.size());
		
		for (int j = 0; j < varEntries.size(); j++)
			retvals.setDouble(1, j + 1, (Double)varEntries.get(j));
		
		return retvals;
	}

	/**
	 * Returns the dates of the Constant Repository entries with the given name.
	 * All values with a matching name are returned in the column "value" as separate rows.
	 * 
	 * @param varName
	 *            Unique name of the requested value
	 * @return Table with the dates of the Constant Repository entries
	 * @throws OException 
	 */
	public Table getMultiDateValue(String varName) throws OException, ConstantTypeException, ConstantNameException {
		ArrayList<Object> varEntries = VALUES.get(varName);
		if (varEntries == null)
			throwStandardNameException(varName);
		
		// Check correctness of entries
		for (Object dummyRow : varEntries) {
			if (!(dummyRow instanceof CrDateTime))
				throwStandardTypeException(varName, "Date", dummyRow.getClass());
		}
		
		Table retvals = Table.tableNew();
		retvals.addCol("value", COL_TYPE_ENUM.COL_INT);
		retvals.addNumRows(varEntries.size());
		
		for (int j = 0; j < varEntries.size(); j++)
			retvals.setInt(1, j + 1, ((CrDateTime)varEntries.get(j)).getDate());
		
		return retvals;
	}

	/**
	 * Returns the times of the Constant Repository entries with the given name.
	 * All values with a matching name are returned in the column "value" as separate rows.
	 * 
	 * @param varName
	 *            Unique name of the requested value
	 * @return Table with the times of the Constant Repository entries
	 * @throws OException 
	 */
	public Table getMultiTimeValue(String varName) throws OException, ConstantTypeException, ConstantNameException {
		ArrayList<Object> varEntries = VALUES.get(varName);
		if (varEntries == null)
			throwStandardNameException(varName);

		// Check correctness of entries
		for (Object dummyRow : varEntries) {
			if (!(dummyRow instanceof CrDateTime))
				throwStandardTypeException(varName, "Date", dummyRow.getClass());
		}
		
		Table retvals = Table.tableNew();
		retvals.addCol("value", COL_TYPE_ENUM.COL_INT);
		retvals.addNumRows(varEntries.size());
		
		for (int j = 0; j < varEntries.size(); j++)
			retvals.setInt(1, j + 1, ((CrDateTime)varEntries.get(j)).getTime());
		
		return retvals;
	}

	/**
	 * Returns the Constant Repository entries with the given name as Multi Date Time object.
	 * All values with a matching name are returned in the column "value" as separate rows.
	 * 
	 * @param varName
	 *            Unique name of the requested value
	 * @return Constant Repository entry as Multi Date Time object
	 * @throws OException 
	 */
	public Table getMultiDateTimeValue(String varName) throws OException, ConstantTypeException, ConstantNameException {
		ArrayList<Object> varEntries = VALUES.get(varName);
		if (varEntries == null)
			throwStandardNameException(varName);

		// Check correctness of entries
		for (Object dummyRow : varEntries) {
			if (!(dummyRow instanceof CrDateTime))
				throwStandardTypeException(varName, "Date", dummyRow.getClass());
		}
		
		Table retvals = Table.tableNew();
		retvals.addCol("value", COL_TYPE_ENUM.COL_DATE_TIME);
		retvals.addNumRows(varEntries.size());
		
		for (int j = 0; j < varEntries.size(); j++)
			retvals.setDateTime(1, j + 1, ((CrDateTime)varEntries.get(j)).getDateTime());
		
		return retvals;
	}

	/**
	 * Retrieves all entries with the given varName and returns the entries concatenated in one String object
	 * with ',' as separator. String entries will be in single QUOTES ('). Fields with date or date time format
	 * will be converted to the database format, times are added as integer. Useful when
	 * using the string for later SQL queries!
	 * 
	 * @param varName
	 *            Unique name of the requested value
	 * @return Concatenated String object with all entries separated by ','
	 * @throws OException 
	 */
	public String getMultiValuesForDbAccess(String varName) throws OException, ConstantTypeException, ConstantNameException {
		String ret = "";
		ArrayList<Object> varEntries = VALUES.get(varName);
		if (varEntries == null)
			throwStandardNameException(varName);
		
		{
			int row = 1;
			for (Object dummyColCell : varEntries) {
				// Example: entries "A", 3 and "O'K" give 'A',3,'O''K'. Times are written as bare
				// integers, dates and date-times as quoted database literals.
				if (dummyColCell instanceof String)
					ret += "'" + ((String)dummyColCell).replace("'", "''") + "'";
				else if (dummyColCell instanceof Integer)
					ret += dummyColCell;
				else if (dummyColCell instanceof Double) {
					String dummyString = dummyColCell.toString();
					dummyString = dummyString.replace(",", ".");
					ret += dummyString;
				} else if (dummyColCell instanceof CrDateTime) {
					CrDateTime crDate = (CrDateTime)dummyColCell;
					if(crDate.getType() == DateTimeType.DATE)
						ret += "'" + OCalendar.formatJdForDbAccess(crDate.getDate()) + "'";
					else if (crDate.getType() == DateTimeType.TIME)
						ret += crDate.getTime();
					else if (crDate.getType() == DateTimeType.DATE_TIME)
						ret += "'" + crDate.getDateTime().formatForDbAccess() + "'";
					
				} else
					throw new ConstantTypeException("Could not put the value " + dummyColCell.toString() + "to the db String. Type is not handeld.");
				
				// A comma goes between entries only, never after the last one.
				if (row < varEntries.size())
					ret += ",";
				row++;
			}
		}
		
		return ret;
	}

	/**
	 * (see getMultiValuesForDbAccess(String)).
	 * Returns the default value if there is no entry for the given name.
	 * 
	 */
	public String getMultiValuesForDbAccess(String varName, String defValue) throws OException, ConstantTypeException {
		try {
			return getMultiValuesForDbAccess(varName);
		} catch (ConstantNameException e) {
			return defValue;
		}
	}

	/**
	 * Decode placeholders in strings containing regions separated by '%'.
	 * 
	 */
	private String decodePlaceholder(String str) throws OException {
		boolean masterSearch = true;
		if (str != null && str.contains("%")) {
			
			// begin is the first '%' not directly followed by another '%'. end is the next '%'
			// after it, escaped or not.
			int begin = findNextPosOfCorrectPercent(str, 0, masterSearch);
			int end = findNextPosOfCorrectPercent(str, begin + 1, !masterSearch);
			// Quick avoid index out of bounds. In case we have '1%2%' or worse, conditions reload for infinite loop
			if (end < begin) {
				str = str.substring(0, begin) + str.substring(begin + 1);
				begin = -1;
			}
			boolean continueAdditinalSearchForCorrectPercent = true;
			
			while (begin >= 0 && end >= 0) {
				// The key includes both delimiters, for example "%USER%". The environment is asked
				// for the name without them.
				String key = str.substring(begin, end + 1);
				String value = SystemUtil.getEnvVariable(key.replace("%", ""));
				
				if (value == null) {
					// When no variable exists, date and time keys such as "%yyyy%" or "%HH%" are
					// tried. Any other key is removed below.
					value = replaceDateTimeValues(key);
				}
				if (value != null) {
					str = str.replace(key, value);
					// Searching resumes at the last character of the inserted value, so text taken
					// from a value is not read as a new opening delimiter.
					begin += value.length() - 1;
				} else {
					str = str.replace(key, "");
					begin--;
				}
				
				begin = findNextPosOfCorrectPercent(str, begin, continueAdditinalSearchForCorrectPercent);
				if (begin < 0)
					break;
				end = findNextPosOfCorrectPercent(str, begin + 1, !masterSearch);
				// Quick avoid index out of bounds. In case we have '1%2%' or worse, conditions reload for infinite loop
				if (end < begin) {
					str = str.substring(0, begin) + str.substring(begin + 1);
					break;
				}
				continueAdditinalSearchForCorrectPercent = true;
			}
			// Escaped "%%" becomes a single '%' only after all placeholders are resolved. For
			// example, "100%%" gives "100%".
			if (str.contains("%%"))
				str = str.replace("%%", "%");
		}
		return str;
	}

	private int findNextPosOfCorrectPercent(String str, int posBeginSearch, boolean doAdditionalSearch) {
		// Find all instances of %, but % followed by another % are escaped % and therefor excluded from the search
		int correctNextPosFound = posBeginSearch;

		do {
			correctNextPosFound = str.indexOf("%", correctNextPosFound);
			if (correctNextPosFound < 0)
				return -1;
			if (doAdditionalSearch == false)
				return correctNextPosFound;
			if (correctNextPosFound > str.length() - 1)
				return correctNextPosFound;
			if (str.indexOf("%", correctNextPosFound + 1) == correctNextPosFound + 1)
				correctNextPosFound += 2;
			else
				break;
		} while (true);
		return correctNextPosFound;
	}

	/**
	 * Replaces date or time placeholders; returns null if the key contains none.
	 */
	private String replaceDateTimeValues(String key) throws OException {
		String value = null;
		
		// Date keys are checked first, so a key is handled either as a date or as a time, never as
		// both.
		if (key.contains("%yy%") || key.contains("%yyyy%") || key.contains("%MM%") || key.contains("%dd%"))
			value = replaceDateValues(key);
		else if (key.contains("%hh%") || key.contains("%HH%") || key.contains("%mm%") || key.contains("%ss%") || key.contains("%a%"))
			value = replaceTimeValues(key);
		
		return value;
	}
	
	private String replaceDateValues(String key) throws OException {
		String result = key;
		String placeholder = "%yy%";
		if (key.contains(placeholder)) {
			String dummyString = Integer.valueOf(OCalendar.getYear(OCalendar.today())).toString();
			if (dummyString.length() > 2) {
				// "%yy%" keeps the last two digits of the year.
				dummyString = dummyString.substring(dummyString.length() - 2);
			}
			result = result.replace(placeholder, dummyString);
		}
		
		placeholder = "%yyyy%";
		if (result.contains(placeholder)) {
			result = result.replace(placeholder, Integer.valueOf(OCalendar.getYear(OCalendar.today())).toString());
		}
		
		placeholder = "%MM%";
		if (result.contains(placeholder)) {
			String dummyString = Integer.valueOf(OCalendar.getMonth(OCalendar.today())).toString();
			// Month and day are zero-padded, so 7 becomes "07".
			if(dummyString.length()==1)
				dummyString = "0" + dummyString;
			
			result = result.replace(placeholder, dummyString);
		}
		
		placeholder = "%dd%";
		if (result.contains(placeholder)) {
			String dummyString = Integer.valueOf(OCalendar.getDay(OCalendar.today())).toString();
			if(dummyString.length()==1)
				dummyString = "0" + dummyString;
			result = result.replace(placeholder, dummyString);
		}
		
		return result;
	}

	private String replaceTimeValues(String key) throws OException {
		String result = key;
		String dummyString;
		Integer dummyInt;
		// The server time is split on ':' into hours, minutes and seconds at indexes 0, 1 and 2.
		String[] timeSl = com.olf.openjvs.Util.timeGetServerTimeHMS().split(":");
		
		String placeholder = "%hh%";
		if (result.contains(placeholder)) {
			dummyString = timeSl[0];
			dummyInt = new Integer(dummyString.trim());
			// 12-hour clock: 15 becomes "03", 0 becomes "12", and 12 stays "12".
			if(dummyInt > 12)
				dummyInt -= 12;
			else if(dummyInt == 0)
				dummyInt = 12;
			dummyString = dummyInt.toString();
			if(dummyString.length()==1)
				dummyString = "0" + dummyString;
			result = result.replace(placeholder, dummyString);
		}

		placeholder = "%HH%";
		if (result.contains(placeholder)) {
			dummyString = timeSl[0].trim();
			if(dummyString.length()==1)
				dummyString = "0" + dummyString;
			result = result.replace(placeholder, dummyString);
		}
		
		placeholder = "%mm%";
		if (result.contains(placeholder)) {
			dummyString = timeSl[1].trim();
			if(dummyString.length()==1)
				dummyString = "0" + dummyString;
			result = result.replace(placeholder, dummyString);
		}
		
		placeholder = "%ss%";
		if (result.contains(placeholder)) {
			dummyString = timeSl[2].trim();
			if(dummyString.length()==1)
				dummyString = "0" + dummyString;
			result = result.replace(placeholder, dummyString);
		}
		
		placeholder = "%a%";
		if (result.contains(placeholder)) {
			dummyString = timeSl[0];
			dummyInt = new Integer(dummyString.trim());
			// Hours above 12 give "pm" and hours below 12 give "am". Hour 12 is decided separately
			// below.
			if(dummyInt > 12)
				dummyString = "pm";
			else if(dummyInt < 12)
				dummyString = "am";
			else { // must be 12
				dummyInt = com.olf.openjvs.Util.timeGetServerTime();
				if (dummyInt > 3600)
					dummyString = "pm";
				else
					dummyString = "am";
			}
			result = result.replace(placeholder, dummyString);
		}

		return result;
	}
	
	/**
	 * ConstantNameException is thrown without a throws clause here, so it is unchecked. Every
	 * caller's null check therefore ends at this call.
	 */
	private void throwStandardNameException(String varName) {
		String message = "No Constant Repository entry exists for the following parameter " +
				"Context: " + _context + ", " +
				"Subcontext: " + _subContext + " , " +
				"Variable name: " + varName;
		throw new ConstantNameException(message);
	}

	private void throwStandardTypeException(String varName, String expectedType, Class actualType) {
		throwStandardTypeException(varName, expectedType, actualType.toString());
	}

	private void throwStandardTypeException(String varName, String expectedType, String actualType) {
		String message = "The Type of the Constant Repository entry is not correct for the following parameter " +
				"Context: " + _context + ", " +
				"Subcontext: " + _subContext + ", " +
				"Variable name: " + varName + ", " +
				"Expected type: " + expectedType + ", " +
				"Actual type: " + actualType;
		throw new ConstantTypeException(message);
	}
}
