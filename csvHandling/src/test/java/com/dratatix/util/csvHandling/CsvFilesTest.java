/*
 * Checks the plain CSV layer on files in a JUnit temporary folder. CsvImport reads multi-character
 * delimiters, quoted fields and a given encoding; CsvExport writes quoted fields under each write
 * behavior; and CsvAnalyzeLineDelimiter guesses the line delimiter.
 */
package com.dratatix.util.csvHandling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dratatix.util.csvHandling.csvAnalyze.CsvAnalyzeLineDelimiter;
import com.dratatix.util.csvHandling.csvExport.CsvExport;
import com.dratatix.util.csvHandling.csvImport.CsvImport;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CsvFilesTest {

	@TempDir
	Path dir;

	private String write(String name, String content) throws Exception {
		Path file = dir.resolve(name);
		// Written as ISO-8859-1 so that ü takes one byte, which means the import has to be told
		// that encoding.
		Files.write(file, content.getBytes(StandardCharsets.ISO_8859_1));
		return file.toString();
	}

	private static CsvConfig config(String path, String columnDelimiter, String lineDelimiter) {
		CsvConfig config = new CsvConfig();
		// init takes the path, the column delimiter and the line delimiter, in that order.
		config.init(path, columnDelimiter, lineDelimiter);
		return config;
	}

	@Test
	void importsFieldsWithLongDelimitersQuotesAndEncoding() throws Exception {
		// 300 rows of 13 characters after a header of 22, read 1000 characters at a time: the closing quote of row 75
		// stands at index 994, where the parsing of the first read ends
		String csv = "name;;\"a;;b\";;M\u00fcller\r\n" + "1;;2;;\"345\"\r\n".repeat(300);
		CsvConfig config = config(write("in.csv", csv), ";;", "\r\n");
		config.setFileEncoding("ISO-8859-1");
		CsvFileData data = CsvImport.execute(config);
		// That is the header plus 300 rows. getField takes the column first and then the row, both
		// counted from 0.
		assertEquals(301, data.getNumRows());
		assertEquals(3, data.getNumCols());
		assertEquals("name", data.getField(0, 0));
		assertEquals("a;;b", data.getField(1, 0));
		assertEquals("M\u00fcller", data.getField(2, 0));
		// Row 75 ends the first read and row 76 begins the second, so a lost quote or a lost row
		// across the boundary would show here.
		assertEquals("345", data.getField(2, 75));
		assertEquals("1", data.getField(0, 76));
		assertEquals("345", data.getField(2, 300));

		// the file ends right after the closing quote of its last field
		CsvFileData end = CsvImport.execute(config(write("end.csv", "1;;\"a;;b\""), ";;", "\r\n"));
		assertEquals(1, end.getNumRows());
		assertEquals("a;;b", end.getField(1, 0));
	}

	@Test
	void importRefusesMissingSettings() throws Exception {
		// A null column delimiter and an empty line delimiter are named together in one message.
		Exception e = assertThrows(Exception.class, () -> CsvImport.execute(config(write("x.csv", "a"), null, "")));
		assertTrue(e.getMessage().contains("column delimiter, line delimiter are missing"), e.getMessage());
	}

	@Test
	void exportsQuotedFieldsWithEachWriteBehavior() throws Exception {
		ArrayListData data = new ArrayListData();
		data.addField("a;b", 0, 0);
		data.addField("c", 1, 0);
		data.addField("d", 0, 1);
		data.addField("e", 1, 1);
		// The export creates the missing folders new and sub.
		String path = dir.resolve("new/sub/out.csv").toString();
		CsvConfig config = config(path, ";", "\n");
		CsvExport.excecute(data, config);
		// In the expected text, column 0 is quoted on both rows, including "d", while column 1 is
		// written bare.
		assertEquals("\"a;b\";c\n\"d\";e\n", Files.readString(Path.of(path)));

		// a string delimiter inside a field is doubled and read back as one
		ArrayListData quoted = new ArrayListData();
		quoted.addField("say \"hi\";ho", 0, 0);
		quoted.addField("x", 1, 0);
		String quotedPath = dir.resolve("quoted.csv").toString();
		CsvExport.excecute(quoted, config(quotedPath, ";", "\n"));
		assertEquals("\"say \"\"hi\"\";ho\";x\n", Files.readString(Path.of(quotedPath)));
		CsvFileData back = CsvImport.execute(config(quotedPath, ";", "\n"));
		assertEquals("say \"hi\";ho", back.getField(0, 0));
		assertEquals("x", back.getField(1, 0));

		// Exporting again to an existing file with no write behavior set throws. APPEND adds two
		// lines to make four; REPLACE rewrites the file with two.
		assertThrows(Exception.class, () -> CsvExport.excecute(data, config));
		config.setWriteBehavior(WriteBehavior.APPEND);
		CsvExport.excecute(data, config);
		assertEquals(4, Files.readAllLines(Path.of(path)).size());
		config.setWriteBehavior(WriteBehavior.REPLACE);
		CsvExport.excecute(data, config);
		assertEquals(2, Files.readAllLines(Path.of(path)).size());

		// a row that cannot be read ends the export: the rows before it are in the file
		ArrayListData broken = new ArrayListData() {
			@Override
			public int getNumColsOfRow(int jRow) {
				// Only row 1 throws, so row 0 is already written when the exception reaches the
				// caller.
				if (jRow == 1) {
					throw new IllegalStateException("row 1 cannot be read");
				}
				return super.getNumColsOfRow(jRow);
			}
		};
		broken.addField("f", 0, 0);
		broken.addField("g", 0, 1);
		String brokenPath = dir.resolve("broken.csv").toString();
		assertThrows(IllegalStateException.class, () -> CsvExport.excecute(broken, config(brokenPath, ";", "\n")));
		assertEquals("f\n", Files.readString(Path.of(brokenPath)));

		// An empty column delimiter and a null line delimiter are refused before any file is
		// created.
		CsvConfig noDelimiter = config(dir.resolve("other.csv").toString(), "", null);
		assertThrows(Exception.class, () -> CsvExport.excecute(data, noDelimiter));
		assertTrue(!new File(noDelimiter.getCsvPath()).exists());
	}

	@Test
	void suggestsTheLineDelimiter() throws Exception {
		// Two \r\n plus one lone \n still suggest \r\n, whereas a lone \n mixed with a lone \r
		// gives the "More than one" error below.
		assertEquals("\r\n", CsvAnalyzeLineDelimiter.execute(write("rn.csv", "a\r\nb\r\nc\n")).getSuggestedDelimiter());
		assertEquals("\n", CsvAnalyzeLineDelimiter.execute(write("n.csv", "a\nb\n")).getSuggestedDelimiter());
		// A file with no line break at all gives "No separator".
		Exception none = assertThrows(Exception.class, () -> CsvAnalyzeLineDelimiter.execute(write("none.csv", "a;b")));
		assertTrue(none.getMessage().contains("No separator"));
		Exception several = assertThrows(Exception.class,
				() -> CsvAnalyzeLineDelimiter.execute(write("both.csv", "a\nb\rc")));
		assertTrue(several.getMessage().contains("More than one"));
	}
}
