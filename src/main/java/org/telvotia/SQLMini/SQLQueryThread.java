package org.telvotia.SQLMini;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs a query in its own thread; interrupt() cancels the running statement.
 */
public class SQLQueryThread extends Thread{
	Main main;
	String query;
	ResultGrid table;
	Statement stmt;
	/**
	 * The thread of the statement before this one, if any; run waits for it to end first.
	 */
	SQLQueryThread previous;
	/**
	 * Class constructor.
	 * @param mainForm The Main instance that launched this thread
	 * @param thisQuery The query string
	 * @param thisTable The ResultGrid that receives the result of this thread
	 */
	SQLQueryThread(Main mainForm,String thisQuery,ResultGrid thisTable){
		main = mainForm;
		query = thisQuery;
		table = thisTable;
	}
	
	/**
	 * Runs the SQL in its own thread until the SQL finishes. The statements of one Execute share
	 * the connection, so each waits for the one before it, and a commit or rollback ends only its
	 * own statement's work.
	 */
	public void run(){
		try{
			if (previous != null)
				previous.join();
			main.execute(query, table);
		} catch (InterruptedException e) {
			// Break came before this statement started, so it is not run.
		}finally{
			/*
			 * Notify the Main instance that the query has finished executing.
			 */
			main.onThreadExited(this);
		}
	}
	
	/**
	 * stmt stays null until set, and interrupt then skips the cancel.
	 */
	public void setStmt(Statement stmt){
		this.stmt = stmt;
	}
	/**
	 * Cancels the running statement, if any, notifies the Main instance and interrupts the thread.
	 */
	public void interrupt(){
		LogWindow.getLog().println("Interrupting thread "+this.getName());
		try {
			if(stmt != null){
				stmt.cancel();
			}
		} catch (SQLException e) {
			LogWindow.getLog().println("Canceled thread "+this.getName());
			e.printStackTrace(LogWindow.getLog());
		}
		main.onThreadExited(this);
		super.interrupt();
	}
}
