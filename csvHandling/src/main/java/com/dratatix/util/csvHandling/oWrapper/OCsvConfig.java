package com.dratatix.util.csvHandling.oWrapper;

import com.olf.openjvs.DBUserTable;
import com.olf.openjvs.DBaseTable;
import com.olf.openjvs.OException;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.OLF_RETURN_CODE;
import com.dratatix.util.csvHandling.CsvConfig;
import com.dratatix.util.csvHandling.enums.NumberLocale;
import com.dratatix.util.csvHandling.oWrapper.dataObjects.MultipleHashMap;
import com.dratatix.util.logging.PluginLog;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Extends CsvConfig with channel settings read from three user tables (channel type, import
 * channel, file definition), plus number and date formatting for export. Row indices are 0-based
 * CSV rows, and -1 means the row is not written.
 */
public class OCsvConfig extends CsvConfig{
	//@formatter:off
	private static final String className 		= OCsvConfig.class.getSimpleName();
	private static final String classId 		= "CSVH-" + className + ": ";
	private static final String USER_TABLE_CHANNEL_TYPE = "user_csv_channel_type";
	private static final String USER_TABLE_IMPORT_CHANNEL = "user_csv_import_channel";
	private static final String USER_TABLE_FILE_DEF = "user_csv_import_file_def";
	//@formatter:on

	
	
	private String 			folderInPath 			= "";
	private String 			folderOutPath 			= "";
	private String 			folderErrPath 			= "";
	private String 			fileNamePattern 		= "*.csv";
	/**
	 * -1 means no column-name row; setExportColumnNames(true) puts it in row 0.
	 */
	private int 			rowColumnName 			= -1;
	private int 			rowColumnTitle 			= -1;
	private int				numHeaderRows 			= 0;
	private int 			numCols 				= 0;
	private NumberLocale	endurNumberLocale 		= NumberLocale.SystemStandart;
	private LinkedList<SimpleDateFormat> dateFormats = new LinkedList<SimpleDateFormat>();				// List with the defined Date formats
	private MultipleHashMap<Integer, SimpleDateFormat> dateFormatColumn = new MultipleHashMap<Integer, SimpleDateFormat>();
	
	private String			doubleDecimalDelimter	= ".";
	private String			doubleThousandsDelimiter= "";
	private Integer			doublePrecision			= null;
	private Long			doubleMinExpontentialWriting = null;
	private boolean			moveFile 				= true;
	private boolean			importEmptyStringAsNullDate = false;
	private boolean			importEmptyStringAsEmptyODate = false;
	
	
	/**
	 * Reads a folder path from the given column and checks that it is a directory
	 * @param table
	 * @param columnName
	 * @return
	 * @throws Exception
	 */
	private static String getFolderPath(Table table, String columnName) throws Exception{
		String path = table.getString(columnName, 1);
		if(!new File(path).isDirectory()){
			//@formatter:off
			String errorMessage = classId  +
					"The path " + path + " is not a folder."
					;
			//@formatter:on
			PluginLog.error(errorMessage);
			throw new Exception(errorMessage);
		}
		return path;
	}

	public String getFileNamePattern() {
		return fileNamePattern;
	}

	public String getFolderErrPath() {
		return folderErrPath;
	}

	public String getFolderInPath() {
		return folderInPath;
	}

	public String getFolderOutPath() {
		return folderOutPath;
	}

	public int getNumCols() {
		return numCols;
	}

	public int getNumHeaderRows() {
		return numHeaderRows;
	}

	public int getRowColumnName() {
		return rowColumnName;
	}

	public int getRowColumnTitle() {
		return rowColumnTitle;
	}

	/**
	 * Load all needed parameters for a import or export channel
	 * @param channelType{@link String} - Name of the channel
	 * @throws OException - Unexpected Error
	 * @throws Exception - Error
	 */
	public void init(String channelType) throws OException, Exception{
		init(0, channelType);
	}

	/**
	 * Load all needed parameters for a import or export channel
	 * @param channelTypeId{@link Integer} - Id, of the channel
	 * @throws OException - Unexpected Error
	 * @throws Exception - An unexpected error occured
	 */
	public void init(int channelTypeId) throws OException, Exception{
		init(channelTypeId, "");
	}
	
	/**
	 * The init method, which loads the data
	 * @param channelTypeId{@link Integer} - Type Id of the channel
	 * @param channelTypeName{@link String} - Channel type name of the channel
	 * @throws OException - Unexpected Error
	 * @throws Exception - An unexpected error occured
	 */
	private void init(int channelTypeId, String channelTypeName) throws OException, Exception{
		PluginLog.debug(classId + "Start init OCsvConfig.");
		
		Table tblData = Table.tableNew();
		String sqlChannelType = " " +
				"SELECT \n " +
				" cct.*\n" +
				", cic.*\n" +
				", cifd.*\n " +
				"FROM \n" +
				USER_TABLE_CHANNEL_TYPE + " cct JOIN \n"+
				USER_TABLE_IMPORT_CHANNEL + " cic\n" +
				" ON cct.type_id = cic.type_id JOIN \n" +
				USER_TABLE_FILE_DEF + " cifd\n" +
				" ON cic.file_def_id = cifd.file_def_id\n" +
				" WHERE ";
		
		String whereCondition  = "";
		String sql = "";
		// An empty name means lookup by id, so init("") queries type_id 0. The id is copied into
		// channelTypeName only so that error messages can name the channel.
		if(channelTypeName.length()==0){
			whereCondition  = "\n cct.type_id = " + channelTypeId;
			channelTypeName = channelTypeId + "";
			sql = sqlChannelType.concat(whereCondition);
		}else{
			// Single quotes are doubled so a name containing one stays inside the SQL string
			// literal, e.g. a'b becomes 'a''b'.
			whereCondition  = "\n cct.type_name = '" + channelTypeName.replace("'", "''") + "'";
			sql = sqlChannelType.concat(whereCondition);
		}
		
		try {
			// All three checks must pass: the query succeeded, the table is valid, and at least
			// one row joined. Only row 1 is read below, and further rows are ignored.
			if(OLF_RETURN_CODE.fromInt(DBaseTable.execISql(tblData, sql)) == OLF_RETURN_CODE.OLF_RETURN_SUCCEED
					&& Table.isTableValid(tblData) != 0
					&& tblData.getNumRows() >= 1){
				// Everything is ok
			}else{
				// Runs diagnostic queries that throw a specific message for the first broken link:
				// type, then import channel, then file definition. The generic exception below is
				// reached only when all three diagnostics pass.
				controlInitSqlError(whereCondition, channelTypeName);
				String errorMessage = classId + 
						"A unecpected error occured in the method " + className + 
						" init at with the sql statement.";
				PluginLog.error(errorMessage);
				throw new OException(errorMessage);
			}

			String columnDelimiterWithEscapeCode 	= "";
			String lineDelimiterWithEscapeCode 		= "";
			String stringDelimiterWithEscapeCode 		= "";
		
			// Each folder must already exist as a directory or init throws. Setters called before
			// a failing path stay applied.
			setFolderInPath(getFolderPath(tblData, "in_path"));
			setFolderOutPath(getFolderPath(tblData, "out_path"));
			setFolderErrPath(getFolderPath(tblData, "error_path"));
			setFileNamePattern(tblData.getString("file_name_pattern", 1));
			setNumCols(tblData.getInt("num_cols", 1));
			setNumHeaderRows(tblData.getInt("num_header_rows", 1));
		
			// PARSING the escape codes
			columnDelimiterWithEscapeCode	= tblData.getString("col_delim", 1);
			// The table stores escapes as text, e.g. the two characters backslash and t. The regex
			// "\\\\n" matches a literal backslash followed by n and turns it into the real control
			// character. Any other escape is kept as typed.
			columnDelimiterWithEscapeCode	= columnDelimiterWithEscapeCode .replaceAll("\\\\n", "\n");
			columnDelimiterWithEscapeCode 	= columnDelimiterWithEscapeCode .replaceAll("\\\\r", "\r");
			columnDelimiterWithEscapeCode 	= columnDelimiterWithEscapeCode .replaceAll("\\\\t", "\t");
			setColumnDelimiter(columnDelimiterWithEscapeCode);
		
			lineDelimiterWithEscapeCode = tblData.getString("row_delim", 1);
			lineDelimiterWithEscapeCode = lineDelimiterWithEscapeCode.replaceAll("\\\\n", "\n");
			lineDelimiterWithEscapeCode = lineDelimiterWithEscapeCode.replaceAll("\\\\r", "\r");
			lineDelimiterWithEscapeCode = lineDelimiterWithEscapeCode.replaceAll("\\\\t", "\t");
			setLineDelimiter(lineDelimiterWithEscapeCode);
		
			stringDelimiterWithEscapeCode = tblData.getString("string_delim", 1);
			stringDelimiterWithEscapeCode = stringDelimiterWithEscapeCode.replaceAll("\\\\n", "\n");
			stringDelimiterWithEscapeCode = stringDelimiterWithEscapeCode.replaceAll("\\\\r", "\r");
			stringDelimiterWithEscapeCode = stringDelimiterWithEscapeCode.replaceAll("\\\\t", "\t");
			setStringDelimiter(stringDelimiterWithEscapeCode);
		
			// Applying the locale overwrites the decimal and thousands delimiters, so custom
			// delimiters must be set after this call. Ids other than 0, 17 and 9 throw.
			setEndurNumberLocale(tblData.getInt("number_locale", 1));
		
			// Date format
			String dateFormat = tblData.getString("date_format", 1);
			String dateLocale = tblData.getString("date_locale", 1);
		
			// A pattern or locale of one character or less counts as not configured, so no general
			// date format is added.
			if(dateFormat == null || dateLocale == null
					|| dateFormat.length() <= 1 || dateLocale.length() <= 1){
				// there is no date or locale given
			}else{
				addDateFormat(dateFormat, dateLocale);
			}
		} finally {
			// Runs on every path, including the exceptions above, so the query table is released
			// even when init fails.
			if(Table.isTableValid(tblData)==1){
				tblData.destroy();
			}
		}

		PluginLog.debug(classId + "Finish init of " + className + ".");
	}

	/**
	 * Method to control what error occured with the sql statement of the {@link init} method.
	 * @param whereCondition{@link String}
	 * @param channelType{@link String}
	 * @throws OException - Error
	 */
	private void controlInitSqlError(String whereCondition, String channelType) throws OException{
		// Order matters: each check assumes the previous join partner exists, so the first missing
		// link is reported rather than a later consequence.
		controlDbTableUser_csv_channel_type(whereCondition, channelType);
		controlDbTableUser_csv_import_channel(whereCondition, channelType);
		controlDBTableUser_csv_import_file_def(whereCondition, channelType);
	}

	/**
	 * Method to control what error occured with the sql statement of the {@link init} method.
	 * @param whereCondition{@link String}
	 * @throws OException - Error
	 */
	private void controlDBTableUser_csv_import_file_def(String whereCondition, String channelType) throws OException{
		String sqlChannelType = "";
		Table tblData = Table.tableNew("tblSql");

		// Control if the table user_csv_import_file_def exists.
		if(DBUserTable.userTableIsValid(USER_TABLE_FILE_DEF) == 0){
			String errorMessage = classId + 
					"The User Table \"" + USER_TABLE_FILE_DEF + 
					"\" does not exists";
			PluginLog.error(errorMessage);
			tblData.destroy();
			throw new OException(errorMessage);
		}
		
		// whereCondition starts with a newline and already uses the cct alias, so it is appended
		// directly after WHERE. Zero rows here, after the two earlier checks passed, means the
		// file_def_id has no match.
		sqlChannelType = "" +
				"SELECT\n" +
				" *\n" +
				" FROM \n " + 
				USER_TABLE_CHANNEL_TYPE + " cct\n" +
				", " + USER_TABLE_IMPORT_CHANNEL + " cic\n" +
				", " + USER_TABLE_FILE_DEF + " cifd\n" +
				" WHERE"+ whereCondition + 
				"\n AND cct.type_id = cic.type_id" +
				"\n AND cic.file_def_id = cifd.file_def_id";
		
		if(OLF_RETURN_CODE.fromInt(DBaseTable.execISql(tblData, sqlChannelType)) != OLF_RETURN_CODE.OLF_RETURN_SUCCEED){
			String errorMessage = classId + 
					"A unecpected error occured in the method \"controlDBTableUser_csv_import_file_def\".";
			PluginLog.error(errorMessage);
			tblData.destroy();
			throw new OException(errorMessage);
		}else{
			if(tblData.getNumRows()<1){
				String errorMessage = classId + 
						"The file_def_id from the DB Table \"" + USER_TABLE_IMPORT_CHANNEL + 
						"\" is missing in the DB Table \"" + USER_TABLE_FILE_DEF + 
						"\". The channelType in the Table \"" + USER_TABLE_CHANNEL_TYPE + 
						"\" is \"" + channelType + "\".";
				PluginLog.error(errorMessage);
				tblData.destroy();
				throw new OException(errorMessage);
			}
		}
		tblData.destroy();
	}

	/**
	 * Method to control what error occured with the sql statement of the {@link init} method.
	 * @param whereCondition{@link String}
	 * @throws OException - Error
	 */
	private void controlDbTableUser_csv_import_channel(String whereCondition, String channelType) throws OException{
		String sqlChannelType = "";
		Table tblData = Table.tableNew("tblSql");

		// Control if the table user_csv_import_channel exists.
		if(DBUserTable.userTableIsValid(USER_TABLE_IMPORT_CHANNEL) == 0){
			String errorMessage = classId + 
					"The User Table \"" + USER_TABLE_IMPORT_CHANNEL + 
					"\" does not exists";
			PluginLog.error(errorMessage);
			tblData.destroy();
			throw new OException(errorMessage);
		}
		
		// Zero rows here means the channel type exists but no import channel has its type_id.
		sqlChannelType = "" +
				"SELECT\n" +
				" *\n" +
				" FROM \n " + 
				USER_TABLE_CHANNEL_TYPE + " cct\n" +
				", " + USER_TABLE_IMPORT_CHANNEL + " cic\n" +
				" WHERE"+ whereCondition + 
				"\n AND cct.type_id = cic.type_id";
		
		if(OLF_RETURN_CODE.fromInt(DBaseTable.execISql(tblData, sqlChannelType)) != OLF_RETURN_CODE.OLF_RETURN_SUCCEED){
			String errorMessage = classId + 
					"A unecpected error occured in the method \"controlDbTableUser_csv_import_channel\".";
			PluginLog.error(errorMessage);
			tblData.destroy();
			throw new OException(errorMessage);
		}else{
			if(tblData.getNumRows()<1){
				String errorMessage = classId + 
						"The channel_id \"" + channelType  + 
						"\" from the DB Table \"" + USER_TABLE_CHANNEL_TYPE + 
						"\" is missing in the DB Table \"" + USER_TABLE_IMPORT_CHANNEL + 
						"\".";
				PluginLog.error(errorMessage);
				tblData.destroy();
				throw new OException(errorMessage);
			}
		}
		tblData.destroy();
	}

	/**
	 * Method to control what error occured with the sql statement of the {@link init} method.
	 * @param whereCondition{@link String}
	 * @throws OException - Error
	 */
	private void controlDbTableUser_csv_channel_type(String whereCondition, String channelType) throws OException{
		String sqlChannelType = "";
		Table tblData = Table.tableNew("tblSql");

		// Control if the table user_csv_channel_type exists.
		if(DBUserTable.userTableIsValid(USER_TABLE_CHANNEL_TYPE) == 0){
			String errorMessage = classId + 
					"The User Table \"" + USER_TABLE_CHANNEL_TYPE + 
					"\" does not exists";
			PluginLog.error(errorMessage);
			throw new OException(errorMessage);
		}
		
		// Zero rows means the channel type itself is missing; the later checks are then never
		// reached.
		sqlChannelType = "" +
				"SELECT\n" +
				" *\n" +
				" FROM \n " + 
				USER_TABLE_CHANNEL_TYPE + " cct" +
				"\n WHERE"+ whereCondition;
		
		if(OLF_RETURN_CODE.fromInt(DBaseTable.execISql(tblData, sqlChannelType)) != OLF_RETURN_CODE.OLF_RETURN_SUCCEED){
			if(Table.isTableValid(tblData)==1){
				tblData.destroy();
			}
			String errorMessage = classId + 
					"A unecpected error occured in the method \"controlDbTableUser_csv_channel_type\".";
			PluginLog.error(errorMessage);
			throw new OException(errorMessage);
		}else{
			if(tblData.getNumRows()<1){
				if(Table.isTableValid(tblData)==1){
					tblData.destroy();
				}
				String errorMessage = classId + 
						"The wanted Channel Type \"" + channelType + 
						"\" does not not exists in the DB Table \"" + USER_TABLE_CHANNEL_TYPE + "\"";
				PluginLog.error(errorMessage);
				throw new OException(errorMessage);
			}
		}
		
		if(Table.isTableValid(tblData)==1){
			tblData.destroy();
		}
	}

	public LinkedList<SimpleDateFormat> getDateFormats() {
		return dateFormats;
	}

	/**
	 * Adds a date format, which should be used for the import in Endur.
	 * @param dateTimeFormat {@link SimpleDateFormat}
	 */
	public void addDateFormat(SimpleDateFormat dateTimeFormat) {
		// contains relies on SimpleDateFormat.equals, so adding an equal format twice keeps a
		// single entry.
		if(!dateFormats.contains(dateTimeFormat)){
			dateFormats.add(dateTimeFormat);
		}
	}

	/**
	 * Adds a date format, which should be used for the import in Endur.
	 * @param dateFormatPattern {@link String} - pattern
	 * @param localeCode {@link String} - The language code of the locale e.g. de for German or en for English
	 */
	public void addDateFormat(String dateFormatPattern, String localeCode) {
		// localeCode is a language code such as "de"; the created locale has no country part.
		addDateFormat(new SimpleDateFormat(dateFormatPattern, new Locale(localeCode)));
	}

	public LinkedList<SimpleDateFormat> getDateFormatsForColumn(Integer columnIdx) {
		return dateFormatColumn.get(columnIdx);
	}

	/**
	 * 
	 * @param columnIdx
	 * @return All dateformats from a column if one is defined 
	 * or all defined date formats from the general list of dateformats 
	 * in this OCsvConfig.
	 */
	public LinkedList<SimpleDateFormat> getDateFormats(Integer columnIdx){
		// Falls back to the general list only when the column's list is empty. The general list is
		// returned itself, not a copy.
		LinkedList<SimpleDateFormat> dateFormatsTmp = dateFormatColumn.get(columnIdx);
		if(dateFormatsTmp.size() == 0){
			return dateFormats;
		}
		return dateFormatsTmp;
	}
	
	/**
	 * Adds a date format, which should be used for the import in Endur.
	 * @param dateTimeFormat {@link SimpleDateFormat} - format
	 * @param columnIdx {@link Integer} - column index
	 */
	public void addDateFormat(SimpleDateFormat dateTimeFormat, Integer columnIdx) {
		// Unlike the general list, no duplicate check is made here.
		dateFormatColumn.add(columnIdx, dateTimeFormat);
	}

	/**
	 * Adds a date format, which should be used for the import in Endur.
	 * @param dateFormatPattern {@link String} - pattern
	 * @param localeCode {@link String} - The language code of the locale e.g. de for German or en for English
	 * @param columnIdx {@link Integer} - column index
	 */
	public void addDateFormat(String dateFormatPattern, String localeCode, Integer columnIdx) {
		addDateFormat(new SimpleDateFormat(dateFormatPattern, new Locale(localeCode)), columnIdx);
	}

	/**
	 * Sets the Number locale by using an Endur number locale id.
	 * 0 = Standart => default
	 * 17 = US
	 * 9 = Europe
	 * @param endurNumberLocaleInt {@link int} - Id of the Endur number locale
	 * @throws OException
	 */
	public void setEndurNumberLocale(int endurNumberLocaleInt) throws OException {
		// Only these three ids are accepted. Any other value throws before the locale or the
		// delimiters change.
		if(endurNumberLocaleInt == 0){
			setEndurNumberLocale(NumberLocale.SystemStandart);
		}else if(endurNumberLocaleInt == 17){
			setEndurNumberLocale(NumberLocale.US);
		}else if(endurNumberLocaleInt == 9){
			setEndurNumberLocale(NumberLocale.Europe);
		}else{
			String errorMessage = classId + "The id of the Number local (" + endurNumberLocaleInt + ") is not allowed." +
					" Only 0(Standart), 17(US) and 9(Europe) are allowed.";
			PluginLog.error(errorMessage);
			throw new OException(errorMessage);
		}
	}

	public void setFileNamePattern(String fileNamePattern) {
		this.fileNamePattern = fileNamePattern;
	}

	public void setFolderErrPath(String folderErrPath) {
		this.folderErrPath = folderErrPath;
	}

	public void setFolderInPath(String folderInPath) {
		this.folderInPath = folderInPath;
	}

	public void setFolderOutPath(String folderOutPath) {
		this.folderOutPath = folderOutPath;
	}

	public void setNumCols(int numCols) {
		this.numCols = numCols;
	}

	public void setNumHeaderRows(int numHeaderRows) {
		this.numHeaderRows = numHeaderRows;
	}

	public void setRowColumnName(int rowColumnName) {
		this.rowColumnName = rowColumnName;
	}

	public void setRowColumnTile(int rowColumnTitle) {
		this.rowColumnTitle = rowColumnTitle;
	}

	public void setRowColumnTitle(int rowColumnTitle) {
		this.rowColumnTitle = rowColumnTitle;
	}
	
	public void setExportColumnNames(boolean exportColumnNames) {
		if(exportColumnNames){
			setRowColumnName(0);
		}else{
			setRowColumnName(-1);
		}
	}
	
	/**
	 * True for any name row of 0 or higher, not only row 0.
	 */
	public boolean isExportColumnNames() {
		if(getRowColumnName() < 0){
			return false;
		}
		return true;
	}
	
	public void setDoubleDecimalDelimiter(String doubleDecimalDelimiter){
		this.doubleDecimalDelimter = doubleDecimalDelimiter;
	}
	
	public String getDoubleDecimalDelimiter(){
		return doubleDecimalDelimter;
	}
	
	public void setDoubleThousandsDelimiter(String doubleThousandsDelimiter){
		this.doubleThousandsDelimiter = doubleThousandsDelimiter;
	}
	
	public String getDoubleThousandsDelimiter(){
		return doubleThousandsDelimiter;
	}
	
	/**
	 * Method to set the number of digits after the decimal delimiter
	 * @param doublePrecision {@link Integer}
	 */
	public void setDoublePrecision(Integer doublePrecision){
		this.doublePrecision = doublePrecision;
	}
	
	/**
	 * Method to get the number of digits after the decimal delimiter
	 * @return {@link Integer}
	 */
	public Integer getDoublePrecision(){
		return doublePrecision;
	}
	
	public void setEndurNumberLocale(NumberLocale numberLocaleString){
		this.endurNumberLocale = numberLocaleString;
		setDoubleDelimiterByEndurNumberLocal(numberLocaleString);
	}
	
	public  NumberLocale getEndurNumberLocale() {
		return endurNumberLocale;
	}
	
	/**
	 * Sets the doubleDecimalDelimiter and the doubleThousandsDelimiter to 
	 * the delimters of the given Number local.
	 * @param endurNumberLocal {@link NumberLocale}
	 */
	public void setDoubleDelimiterByEndurNumberLocal(NumberLocale endurNumberLocal){
		// Every locale clears the thousands delimiter, and only Europe switches the decimal
		// delimiter to a comma. A null locale leaves both delimiters unchanged.
		if(endurNumberLocal == NumberLocale.US){
			setDoubleDecimalDelimiter(".");
			setDoubleThousandsDelimiter("");
		}else if(endurNumberLocal == NumberLocale.SystemStandart){
			setDoubleDecimalDelimiter(".");
			setDoubleThousandsDelimiter("");
		}else if(endurNumberLocal == NumberLocale.Europe){
			setDoubleDecimalDelimiter(",");
			setDoubleThousandsDelimiter("");
		}
	}
	
	/**
	 * Decides if the file should be moved.
	 * @param moveFile {@link Boolean}
	 */
	public void setMoveFile(boolean moveFile){
		this.moveFile = moveFile;
	}
	
	/**
	 * If isMoveFile returns true, then the file 
	 * should be moved.
	 * @return {@link Boolean} - moveFile
	 */
	public boolean isMoveFile(){
		return moveFile;
	}
	
	/**
	 * Method decides if an empty string should be imported as "null" date or as may! be invalid date
	 * @param importEmptyStringAsNullDate {@link Boolean}
	 */
	public void setImportEmptyStringAsNullDate(boolean importEmptyStringAsNullDate){
		this.importEmptyStringAsNullDate = importEmptyStringAsNullDate;
	}
	
	/**
	 * @return (@link boolean)
	 */
	public boolean isImportEmptyStringAsNullDate(){
		return importEmptyStringAsNullDate;
	}
	
	/**
	 * Method decides if an empty string should be imported as an "empty Odate" or as may! be invalid date.
	 * Also sets importEmptyStringAsNullDate to the same value.
	 * @param importEmptyStringAsEmptyODate {@link Boolean}
	 */
	public void setImportEmptyStringAsEmptyODate(boolean importEmptyStringAsEmptyODate){
		// Also overwrites importEmptyStringAsNullDate. To give that flag a different value, call
		// its setter afterwards.
		this.importEmptyStringAsEmptyODate = importEmptyStringAsEmptyODate;
		setImportEmptyStringAsNullDate(importEmptyStringAsEmptyODate);
	}
	
	/**
	 * @return (@link boolean)
	 */
	public boolean isImportEmptyStringAsEmptyODate(){
		return importEmptyStringAsEmptyODate;
	}
	
	public void setDoubleMinExpontentialWriting(Long doubleMinExpontentialWriting){
		this.doubleMinExpontentialWriting = doubleMinExpontentialWriting;
	}
	
	public void setDoubleMinExpontentialWriting(Integer doubleMinExpontentialWriting){
		// A null argument throws NullPointerException on longValue. To disable exponential output,
		// use the Long overload with a null value.
		this.doubleMinExpontentialWriting = doubleMinExpontentialWriting.longValue();
	}
	
	public Long getDoubleMinExpontentialWriting(){
		return doubleMinExpontentialWriting;
	}
	
	/**
	 * Generates DecimalFormat in exponential notation to format output for double types.
	 * @return DecimalFormat
	 * @throws Exception
	 */
	DecimalFormat getDoubleDecimalFormatExponential() throws Exception {
		DecimalFormat df = null;		
		// In patterns, '.' and ',' are always placeholders; the real separators are substituted
		// through DecimalFormatSymbols below. Example: precision 2 gives "0.00E0", so 1234.5
		// becomes 1.23E3.
		String patternString = "0";	// The decimalFormatStr can not be an empty string
		
		doBasicDoubleControl();
		
		// Null precision gives at least one fraction digit, with further digits optional.
		// Precision 0 adds no fraction part, e.g. "0E0".
		if(doublePrecision == null){
			patternString += ".0#############################";
		}else if(doublePrecision>0){
			patternString += ".";
			for(int i=0; i < doublePrecision; i++){
				patternString += "0";
			}
		}
		
		patternString += "E0";
		
		df = new DecimalFormat(patternString);
		DecimalFormatSymbols custom = df.getDecimalFormatSymbols();
		// Only the first character is used; doBasicDoubleControl has ensured that exactly one
		// exists.
		custom.setDecimalSeparator(doubleDecimalDelimter.toCharArray()[0]);
		df.setDecimalFormatSymbols(custom);
		
		return df;
	}

	/**
	 * Generates DecimalFormat to format output for double types.
	 * @return DecimalFormat
	 * @throws Exception
	 */
	DecimalFormat getDoubleDecimalFormat() throws Exception {
		DecimalFormat df = null;		
		String patternString = "#0";	// The decimalFormatStr can not be an empty string
		
		doBasicDoubleControl();
		
		// Rejected because DecimalFormatSymbols holds only a single grouping character.
		if(doubleThousandsDelimiter.length()>1){
			String errorMessage = classId + "The double thousand delimiter has more than one character(" + doubleThousandsDelimiter +"). This is not allowed.";
			PluginLog.error(errorMessage);
			throw new Exception(errorMessage);
		}
		
		// Equal delimiters would make output ambiguous. With an empty thousands delimiter this
		// cannot match, since an empty decimal delimiter was already rejected.
		if(doubleDecimalDelimter.equals(doubleThousandsDelimiter)){
			String errorMessage = classId + "The double decimal delimiter and the double thousand delimter are the same. Please change one of them.";
			PluginLog.error(errorMessage);
			throw new Exception(errorMessage);
		}
		
		// ",##0" groups by three. Example: precision 2 with thousands "'" gives ",##0.00", so
		// 1234567.891 becomes 1'234'567.89. Without a delimiter, nothing is grouped.
		if(doubleThousandsDelimiter.length()>0){
			patternString = ",##0";
		}else{
			patternString = "#0";
		}
		
		if(doublePrecision == null){
			patternString += ".0#############################";
		}else if(doublePrecision>0){
			patternString += ".";
			for(int i=0; i < doublePrecision; i++){
				patternString += "0";
			}
		}
		
		df = new DecimalFormat(patternString);
		DecimalFormatSymbols custom = df.getDecimalFormatSymbols();
		custom.setDecimalSeparator(doubleDecimalDelimter.toCharArray()[0]);
		// Without a thousands delimiter the pattern has no ',', so the default grouping separator
		// is never printed.
		if(doubleThousandsDelimiter.length()>0){
			custom.setGroupingSeparator(doubleThousandsDelimiter.toCharArray()[0]);
		}
		
		df.setDecimalFormatSymbols(custom);
		return df;
	}

	/**
	 * Method to do a basic double control for interaction with the number locale.
	 * @throws Exception
	 */
	private void doBasicDoubleControl() throws Exception {
		// Both formatters call this first. The decimal delimiter must be exactly one character,
		// and precision must be null or at least 0.
		if(doubleDecimalDelimter.length()>1){
			String errorMessage = classId + "The double decimal delimiter has more than one character(" + doubleDecimalDelimter +"). This is not allowed.";
			PluginLog.error(errorMessage);
			throw new Exception(errorMessage);
		}
		if(doubleDecimalDelimter.length()==0){
			String errorMessage = classId + "The double decimal delimiter is empty. It is not possible to parse doubles.";
			PluginLog.error(errorMessage);
			throw new Exception(errorMessage);
		}
		if(doublePrecision!=null && doublePrecision< 0){
			String errorMessage = classId + "The double precision is " + doublePrecision +". The minimun allowed double precission is 0.";
			PluginLog.error(errorMessage);
			throw new Exception(errorMessage);
		}
	}
	
	/**
	 * Widens the header block so the name and title rows always lie inside it. Example:
	 * numHeaderRows 0, name row 0 and title row 2 give 3, so data starts at row 3.
	 */
	public int getNumHeaderRowsComplete() {
		int numHeaderRows = getNumHeaderRows();
		if(numHeaderRows <= getRowColumnName()){
			numHeaderRows = getRowColumnName()+1;
		}
		if(numHeaderRows <= getRowColumnTitle()){
			numHeaderRows = getRowColumnTitle()+1;
		}
		return numHeaderRows;
	}

	/**
	 * @return {@link Number} - The number of rows that should not be regarded as a date row.
	 */
	int getFirstDataRow(){
		// This is the 0-based CSV row that receives table row 1.
		return getNumHeaderRowsComplete();
	}
}
