package com.dratatix.util.csvHandling.oWrapper;

import com.olf.openjvs.OException;
import com.olf.openjvs.Table;
import com.dratatix.util.csvHandling.CsvFileData;
import com.dratatix.util.csvHandling.csvImport.CsvImport;
import com.dratatix.util.csvHandling.exception.ColumnException;
import com.dratatix.util.csvHandling.oWrapper.dataObjects.CsvParsedData;
import com.dratatix.util.logging.PluginLog;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Static entry points that read the CSV file described by an OCsvConfig and pass its content on to
 * the OCsvUtil helpers.
 */
public class OCsvImport {
	private static final String className = OCsvImport.class.getSimpleName();
	private static final String classId = "CSVH-" + className + ": ";	
	
	/**
	 * puts the values from the CsvParsedData object in the given table.
	 * @param table
	 * @param csvParsedData
	 * @param fillColumnNames true fills the column names of the table as well
	 * @throws Exception
	 */
	static public void fillTable(
			Table table, 
			CsvParsedData csvParsedData, 
			boolean fillColumnNames)
	throws Exception {
		OCsvUtil.fillTable(table, csvParsedData, fillColumnNames);
	}
	
	
	
	/**
	 * Puts the values from the CsvFileData object in the given table, using the attributes
	 * of the config.
	 * @param table
	 * @param csvFileData
	 * @param csvConfig
	 * @throws OException
	 * @throws ColumnException
	 * @throws Exception
	 */
	static public void fillTable(
			Table table,
			CsvFileData csvFileData,
			OCsvConfig csvConfig)  throws OException, ColumnException, Exception {
		OCsvUtil.fillTable(table, csvFileData, csvConfig);
	}
	
	
	/**
	 * Reads the file and fills the table with its fields. The table's columns must already exist,
	 * because their types decide how each field is parsed.
	 */
	static public void importAsTable(
			Table table,
			OCsvConfig csvConfig)
	throws FileNotFoundException, OutOfMemoryError, IOException, Exception {
		
		CsvFileData csvFileData = importAsCsvFileData(csvConfig);
	
		// put everything in the table
		fillTable(table, csvFileData, csvConfig);
	}
	
	/**
	 * Reads the file named by the config. A missing file is logged and rethrown as
	 * FileNotFoundException with the class prefix, and the file is not moved. Any other read
	 * failure moves the file to the error folder first and is then rethrown as a plain Exception,
	 * so the original exception type is lost.
	 */
	static public CsvFileData importAsCsvFileData(
			OCsvConfig csvConfig)
	throws FileNotFoundException, OutOfMemoryError, IOException,
			Exception {
		CsvFileData csvFileData = null;
		
		try {
			csvFileData = CsvImport.execute(csvConfig);
		} catch (FileNotFoundException fnfe) {
			String errorMessage = classId + fnfe.getMessage();
			PluginLog.error(errorMessage);
			throw new FileNotFoundException(errorMessage);
		} catch (Exception e1) {
			String errorMessage = classId + e1.getMessage();
			PluginLog.error(errorMessage);
						
			// move the file to the error directory
			OCsvUtil.moveFileFromTo(csvConfig.getFolderErrPath(), csvConfig.getCsvPath());
			
			throw new Exception(errorMessage);
		}
		
		return csvFileData;
	}
	
	/**
	 * Reads the file and parses it into the given CsvParsedData, whose columns and types must
	 * already be set up.
	 */
	static public void importAsCsvParsedData(
			CsvParsedData csvParsedData,
			OCsvConfig csvConfig)
	throws FileNotFoundException, OutOfMemoryError, IOException, Exception {
		
		CsvFileData csvFileData = importAsCsvFileData(csvConfig);
		
		// parse everything to the csv parsed data object
		fillCsvParsedData(csvParsedData, csvFileData, csvConfig);
	}
	
	
	/**
	 * fill the CsvParsedData with the given data from the CsvFileData.
	 * @param csvParsedData
	 * @param csvFileData
	 * @param csvConfig
	 * @throws Exception
	 */
	static public void fillCsvParsedData (
			CsvParsedData csvParsedData,
			CsvFileData csvFileData,
			OCsvConfig csvConfig)
	throws Exception {
		OCsvUtil.fillCsvParsedData(csvParsedData, csvFileData, csvConfig);
	}

}
