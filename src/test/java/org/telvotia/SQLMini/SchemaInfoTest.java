/*
 * Tests SchemaInfo against throwaway H2 in-memory databases. Each test runs DDL, reads the table
 * list, then looks up tables by name or prefix and completes column names from a typed prefix and
 * the surrounding SQL text, fixing the case and qualification the names come back with.
 */
package org.telvotia.SQLMini;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.junit.jupiter.api.Test;

class SchemaInfoTest {

	SchemaInfo schema(String db, String ddl) throws Exception {
		// Each distinct name opens its own in-memory database, so the two tests' schemas stay
		// apart.
		Connection con = DriverManager.getConnection("jdbc:h2:mem:" + db, "sa", "");
		con.createStatement().execute(ddl);
		SchemaInfo si = new SchemaInfo(con, con.getCatalog());
		// Lookups only see tables after this read.
		si.readTableList();
		return si;
	}

	@Test
	void aSchemaQualifiedLowerCaseTableIsFoundWithItsColumns() throws Exception {
		SchemaInfo si = schema("lower", "create schema \"sales\"; create table \"sales\".\"orders\"(\"id\" int, \"item\" int)");
		assertEquals(List.of("sales.orders"), si.getTableList("sales.or"));
		assertEquals("sales.orders", si.getTable("sales.orders").getTableFullName());
		assertEquals(List.of("sales.orders.id", "sales.orders.item"), si.getColumnList("sales.orders.", ""));
		// Lookup ignores case, so the quoted lower-case table still matches ORDERS.
		assertTrue(si.isTable("ORDERS"));
	}

	@Test
	void columnsAreQualifiedBySchemaAndWhereTheirNameRepeats() throws Exception {
		SchemaInfo si = schema("qualify", "create schema sa; create table sa.t1(id int, a int); create table sa.t2(id int, b int);"
				+ "create table public.t3(c int)");
		// Only ID appears in both tables, so only it carries a table prefix, and the alias x still
		// yields T2.
		assertEquals(List.of("T1.ID", "A", "T2.ID", "B"), si.getColumnList("", "select * from t1, t2 x where"));
		assertEquals(List.of("B"), si.getColumnList("b", "t1 join t2"));
		// T3 sits in PUBLIC rather than SA, so its column comes back with schema and table.
		assertEquals(List.of("PUBLIC.T3.C"), si.getColumnList("", "t3"));
		assertEquals(List.of("A"), si.getColumnList("t1.a", ""));
		assertEquals("T3", si.getTable("public.t3").getTableBaseName());
		assertFalse(si.isTable("t4"));
		// before the table list is read, nothing is found
		SchemaInfo unread = new SchemaInfo(DriverManager.getConnection("jdbc:h2:mem:unread", "sa", ""), null);
		assertEquals(List.of(), unread.getColumnList("t1.a", "t1"));
	}
}
