/* Stand-in for Endur's Java API (com.olf.openjvs), which cannot be had here: only the members this library calls. */
package com.olf.openjvs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * The stand-in's AFS: a folder (system property openjvs.afs.dir, by default openjvs-afs in the temporary
 * folder) holding one Java-serialized Table per file, the file named as the table is stored.
 */
public class Afs {

	public static int retrieveTable(Table table, String name, int flag) throws OException {
		File file = new File(System.getProperty("openjvs.afs.dir",
				new File(System.getProperty("java.io.tmpdir"), "openjvs-afs").getPath()), name);
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			Table stored = (Table) in.readObject();
			table.clearRows();
			for (int i = 1; i <= stored.getNumCols(); i++) {
				table.addCol(stored.getColName(i), com.olf.openjvs.enums.COL_TYPE_ENUM.fromInt(stored.getColType(i)));
			}
			stored.copyRowAddAll(table);
			return Database.SUCCEED;
		} catch (IOException | ClassNotFoundException e) {
			return Database.failed(e);
		}
	}
}
