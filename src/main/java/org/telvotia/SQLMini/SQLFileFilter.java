/*
 * Lets a file chooser list directories plus files ending in .sql or .pls, in any letter case.
 */
package org.telvotia.SQLMini;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class SQLFileFilter extends FileFilter {

	@Override
	public boolean accept(File file) {
		String fname=file.getName().toUpperCase();
		boolean res=file.isDirectory()||
			fname.endsWith(".SQL")||
			fname.endsWith(".PLS");
		return res;
	}

	@Override
	public String getDescription() {
		return "SQL source files (*.sql, *.pls)";
	}

}
