/*
 * Limits a file chooser to folders and to files ending in .csv, in any letter case.
 */
package org.telvotia.SQLMini;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class CsvFileFilter extends FileFilter {

	@Override
	public boolean accept(File file) {
		// Folders pass so they can still be opened; upper-casing lets "a.Csv" match.
		return file.isDirectory() || file.getName().toUpperCase().endsWith(".CSV");
	}

	@Override
	public String getDescription() {
		return "Comma separated values (*.csv)";
	}

}
