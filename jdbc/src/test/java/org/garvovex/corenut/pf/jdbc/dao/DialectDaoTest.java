/*
 * Runs the UserDao queries on the data sources oracleDS and mssqlDS and checks that selects,
 * paging, ordering, inserts, batches and the pattern and permission functions give the expected
 * rows on each. Each test starts from freshly rebuilt tables holding five users and four
 * permission rows. These tables live in one resource pool, which tearDown releases and destroys.
 */
package org.garvovex.corenut.pf.jdbc.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.garvovex.corenut.pf.core.DaoProxyFactory;
import org.garvovex.corenut.pf.core.OrderOption;
import org.garvovex.corenut.pf.core.PageOption;
import org.garvovex.corenut.pf.jdbc.JDBCPageList;
import org.garvovex.corenut.scm.support.ResourceContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Oracle and SQL Server dialects on H2 stand-ins that report those products. */
public class DialectDaoTest {

    @Before
    public void setUp() throws Exception {
        // The pool must exist before any context is set on it.
        ResourceContext.allocateResourcePool();
        for (String ds : new String[] {"oracleDS", "mssqlDS"}) {
            // Makes each data source current in turn so that each gets its own copy of the tables.
            ResourceContext.setCurrentResourceCtx(ds, null, null);
            Statement stm = ResourceContext.getCurrentResourceCtx().getConnection().createStatement();
            stm.execute("drop table if exists corenut_user");
            stm.execute("drop table if exists acl_objectpermission");
            // user_name is 1100 characters wide, so the 1002-character names inserted by the tests
            // fit.
            stm.execute("create table corenut_user (id int primary key, user_name varchar(1100), age int)");
            stm.execute("create table acl_objectpermission (object_id int, permission int)");
            // The name d_n holds an underscore, so the "*_*" pattern can show that _ matches only
            // itself and not any single character.
            stm.execute("insert into corenut_user values (1, 'amy', 20), (2, 'bob', 35), (3, 'carl', 40), (4, 'd_n', 25), (5, 'eve', 31)");
            stm.execute("insert into acl_objectpermission values (1, 0), (2, 1), (3, 4), (4, 5)");
            stm.close();
        }
    }

    @After
    public void tearDown() {
        ResourceContext.release();
        ResourceContext.destroyResourcePool();
    }

    /**
     * Takes the first column of each row as an int, going through Number so that Integer, Long or
     * decimal columns all compare equal to a list of ints; e.g. rows [3, carl, 40] and [4, d_n,
     * 25] give [3, 4].
     */
    private static List<Object> column(List rows) {
        List<Object> values = new ArrayList<Object>();
        for (Object row : rows) {
            values.add(((Number) ((List) row).get(0)).intValue());
        }
        return values;
    }

    @Test
    public void oracleSelectPagingManipulateAndFunctions() {
        UserDao dao = new DaoProxyFactory("oracleDS").getDAOByInterf(UserDao.class);
        // Reading USER_NAME without moving the cursor first gives the first row, amy, and the
        // upper-case name is found.
        assertEquals("amy", ((JDBCPageList) dao.findUsers()).getString("USER_NAME"));
        // PageOption(2, 2) is page 2 with two rows per page, so rows 3 and 4.
        JDBCPageList page = (JDBCPageList) dao.pageUsers(new PageOption(2, 2));
        assertEquals(Arrays.asList(3, 4), column(page));
        // Each paged row still holds exactly the table's three columns.
        assertEquals(3, ((List) page.get(0)).size());
        // Page 3 of size 2 holds only the fifth row.
        assertEquals(Arrays.asList(5), column(dao.pageUsers(new PageOption(3, 2))));
        // A filter matching nothing gives an empty page, not an error.
        assertEquals(0, dao.pageByName("nobody", new PageOption(1, 3)).size());

        assertEquals(1, dao.insertUser(new User(6, "fay", 50)));
        assertEquals(1, dao.deleteUser(6));
        assertArrayEquals(new int[] {1, 1}, dao.insertUsers(Arrays.asList(new User(7, "gus", 60), new User(8, "hal", 61))));
        assertEquals(Integer.valueOf(61), dao.findUser(8).getAge());
        // A space, 1000 é and a space make 1002 characters; single and batch inserts must both
        // read back unchanged.
        String long_name = " " + "é".repeat(1000) + " ";
        assertEquals(1, dao.insertUser(new User(9, long_name, 1)));
        assertArrayEquals(new int[] {1}, dao.insertUsers(Arrays.asList(new User(10, long_name, 1))));
        assertEquals(long_name, dao.findUser(9).getUserName());
        assertEquals(long_name, dao.findUser(10).getUserName());

        // With * as any text, the names holding an a are amy, carl and hal, ids 1, 3 and 8; fay
        // (6) was deleted above.
        assertEquals(Arrays.asList(1, 3, 8), column(dao.findByPattern("*a*")));
        assertEquals(Arrays.asList(4), column(dao.findByPattern("*_*")));
        assertEquals(Arrays.asList(2, 3, 4), column(dao.findPermitted("amy", 1)));
        assertEquals(Arrays.asList(2, 4), column(dao.findPermitted("amy", new int[] {1, 2})));
    }

    @Test
    public void mssqlSelectPagingManipulateAndWildcard() {
        UserDao dao = new DaoProxyFactory("mssqlDS").getDAOByInterf(UserDao.class);
        // This data source holds the same five rows.
        assertEquals(5, dao.findUsers().size());
        JDBCPageList page = (JDBCPageList) dao.pageUsers(new PageOption(2, 2));
        assertEquals(Arrays.asList(3, 4), column(page));
        // page.get(1) is the second row of the page, user 4, again with three columns.
        assertEquals(3, ((List) page.get(1)).size());
        assertEquals(Arrays.asList(5), column(dao.pageUsers(new PageOption(3, 2))));
        // Page 1 of size 1 is the edge where no row is skipped before the page.
        assertEquals(Arrays.asList(1), column(dao.pageUsers(new PageOption(1, 1))));
        assertEquals(0, dao.pageByName("nobody", new PageOption(1, 3)).size());

        assertEquals(1, dao.insertUser(new User(6, "fay", 50)));
        assertEquals(1, dao.deleteUser(6));
        assertArrayEquals(new int[] {1, 1}, dao.insertUsers(Arrays.asList(new User(7, "gus", 60), new User(8, "hal", 61))));
        assertEquals(Integer.valueOf(60), dao.findUser(7).getAge());
        // On this data source the match ignores case: "C*" finds carl.
        assertEquals(Arrays.asList(3), column(dao.findByPattern("C*")));
        assertEquals(Arrays.asList(4), column(dao.findByPattern("*_*")));
    }

    @Test
    public void oracleOrderingByValueListOrColumnWithDirection() {
        UserDao dao = new DaoProxyFactory("oracleDS").getDAOByInterf(UserDao.class);
        // A row sorts by its name's position in the value list, so carl, amy, bob, d_n and eve
        // give ids 3, 1, 2, 4 and 5.
        List<String> names = Arrays.asList("carl", "amy", "bob", "d_n", "eve");
        assertEquals(Arrays.asList(3, 1, 2, 4, 5),
                column(dao.orderUsers(new OrderOption().addOrderItem("user_name", OrderOption.OrderType.ASCEND, names))));
        // Ages 40, 35, 31, 25 and 20 in descending order give ids 3, 2, 5, 4 and 1.
        assertEquals(Arrays.asList(3, 2, 5, 4, 1),
                column(dao.orderUsers(new OrderOption().addOrderItem("age", OrderOption.OrderType.DESCEND))));
        // names outside the value list come first (nulls first), by age descending, then carl and amy
        assertEquals(Arrays.asList(2, 5, 4, 3, 1), column(dao.orderUsers(new OrderOption().addOrderItem("user_name",
                OrderOption.OrderType.ASCEND, Arrays.asList("carl", "amy")).addOrderItem("age", OrderOption.OrderType.DESCEND))));
        // Ages ascending are amy 20, d_n 25, eve 31, bob 35 and carl 40, so page 2 of size 2 is
        // eve and bob, ids 5 and 2.
        OrderOption by_age = new OrderOption().addOrderItem("age", OrderOption.OrderType.ASCEND);
        assertEquals(Arrays.asList(5, 2), column(dao.pageOrderedUsers(new PageOption(2, 2), by_age)));
    }
}
