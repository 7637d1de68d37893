/*
 * Runs SchemaInfo.readTableList on a minimum-priority background thread, logging its start and
 * stop and any SQLException.
 */
package org.telvotia.SQLMini;

import java.sql.SQLException;

public class SQLInfoReader extends Thread {
	SchemaInfo sch;
	SQLInfoReader(SchemaInfo sch){
		this.sch=sch;
	}
	@Override
	public void run() {
		LogWindow.getLog().println("SQLInfoReader Thread started");
		this.setPriority(Thread.MIN_PRIORITY);
		try {
			sch.readTableList();
		} catch (SQLException e){
			e.printStackTrace(LogWindow.getLog());
		}
		LogWindow.getLog().println("SQLInfoReader Thread stopped");
	}
}
