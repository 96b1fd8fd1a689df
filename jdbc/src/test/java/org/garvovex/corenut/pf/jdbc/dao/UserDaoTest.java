/*
 * Runs the UserDao operations on the default data source. The tests cover cursor reads, bean
 * mapping, paging, ordering, inserts, updates, saves, deletes, batches, dynamic SQL, sub-queries,
 * a result processor, field lists and configuration errors. setUp allocates a resource pool, makes
 * a context current, rebuilds corenut_user with five users and corenut_order with three orders,
 * and creates the proxy. tearDown releases and destroys the pool, so every test starts from the
 * same rows.
 */
package org.garvovex.corenut.pf.jdbc.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.garvovex.corenut.pf.core.DaoConfigException;
import org.garvovex.corenut.pf.core.DaoException;
import org.garvovex.corenut.pf.core.DaoProxyFactory;
import org.garvovex.corenut.pf.core.FieldList;
import org.garvovex.corenut.pf.core.OrderOption;
import org.garvovex.corenut.pf.core.PageOption;
import org.garvovex.corenut.pf.jdbc.JDBCPageList;
import org.garvovex.corenut.scm.support.ResourceContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The DAO jobs against the local MariaDB through the MySQL dialect. */
public class UserDaoTest {

    /**
     * Proxy built in setUp; tests that need another data source build their own factory.
     */
    private UserDao dao;

    @Before
    public void setUp() throws Exception {
        ResourceContext.allocateResourcePool();
        // execute takes its connection from this current context, so it must be set before the
        // tables are rebuilt.
        ResourceContext.setCurrentResourceCtx(null, null, null);
        // amy has two orders (pen, ink) and carl one (cup); the sub-query tests count on these.
        execute("drop table if exists corenut_user", "drop table if exists corenut_order",
                "create table corenut_user (id int primary key, user_name varchar(1100), age int)",
                "create table corenut_order (id int primary key, user_id int, item varchar(20))",
                "insert into corenut_user values (1, 'amy', 20), (2, 'bob', 35), (3, 'carl', 40), (4, 'dan', 25), (5, 'eve', 31)",
                "insert into corenut_order values (1, 1, 'pen'), (2, 1, 'ink'), (3, 3, 'cup')");
        dao = new DaoProxyFactory().getDAOByInterf(UserDao.class);
    }

    @After
    public void tearDown() {
        ResourceContext.release();
        ResourceContext.destroyResourcePool();
    }

    /**
     * Runs the statements in order on one Statement of the current connection; the first one that
     * fails throws and stops the rest.
     */
    private void execute(String... sqls) throws Exception {
        Connection conn = ResourceContext.getCurrentResourceCtx().getConnection();
        Statement stm = conn.createStatement();
        for (String sql : sqls) {
            stm.execute(sql);
        }
        stm.close();
    }

    /**
     * Reads the ID of each row by moving the cursor with absolute(i) from 0 until it returns false
     * past the last row; e.g. absolute(2) is the third row, carl.
     */
    private List<Integer> ids(List rows) {
        JDBCPageList list = (JDBCPageList) rows;
        Integer[] ids = new Integer[list.size()];
        for (int i = 0; list.absolute(i); i++) {
            ids[i] = list.getInt("ID");
        }
        return Arrays.asList(ids);
    }

    @Test
    public void selectGivesRowsReadByNameInAnyCaseAndByIndex() {
        // the proxy answers Object's methods itself
        assertEquals(1, new HashSet<Object>(Arrays.asList(dao, dao)).size());
        assertTrue(dao.toString().contains("DaoInterceptor"));
        JDBCPageList rows = (JDBCPageList) dao.findUsers();
        assertEquals(5, rows.size());
        assertTrue(rows.first());
        // Column names match in any case: user_name, USER_NAME and Age all resolve.
        assertEquals("amy", rows.getString("user_name"));
        assertEquals("amy", rows.getString("USER_NAME"));
        assertEquals(20, rows.getInt("Age"));
        // Column indexes start at 0: index 0 is id and index 1 is user_name.
        assertEquals(1, rows.getInt(0));
        assertTrue(rows.next());
        assertEquals("bob", rows.getString(1));
        try {
            rows.getString("nothing");
            fail();
        } catch (DaoException e) {
            // An unknown column throws DaoException instead of returning null.
            assertEquals("Invalid column name or index [nothing], no such column!", e.getMessage());
        }
    }

    @Test
    public void selectMapsColumnsToBeansAndConvertsScalars() {
        List users = dao.findUserBeans();
        assertEquals(5, users.size());
        User bob = (User) users.get(1);
        assertEquals(2, bob.getId());
        assertEquals("bob", bob.getUserName());
        // The age column fills the Integer property with 35.
        assertEquals(Integer.valueOf(35), bob.getAge());
        assertEquals("carl", dao.findUser(3).getUserName());
        // A one-row, one-column result is converted to the int return value.
        assertEquals(5, dao.countUsers());
        // a column without a bean property is left out
        assertEquals("amy", dao.findUserWithExtra(1).getUserName());
        // a decimal sum read as short, and no row's sum as 0
        assertEquals(151, dao.sumAges("%"));
        assertEquals(0, dao.sumAges("nobody"));
        // a select's single bean argument gives the values
        assertEquals(Arrays.asList(4), ids(dao.findByCriteria(new User(0, "dan", null))));
    }

    @Test
    public void pagingCountsRowsAndKeepsEveryColumn() {
        // Five rows in pages of two give three pages; page 2 covers rows 3 and 4, numbered from 1.
        JDBCPageList page = (JDBCPageList) dao.pageUsers(new PageOption(2, 2));
        assertEquals(5, page.getTotalRowCount());
        assertEquals(3, page.getPageCount());
        assertEquals(2, page.getCurrentPage());
        assertEquals(3, page.getStartRowNumber());
        assertEquals(4, page.getEndRowNumber());
        assertEquals(Arrays.asList(3, 4), ids(page));
        // A raw row is a list of the column values in select order.
        assertEquals(Arrays.asList(3, "carl", 40), page.get(0));
        // The last page holds the single remaining row.
        assertEquals(Arrays.asList(5), ids(dao.pageUsers(new PageOption(3, 2))));
        assertEquals(0, dao.pageByName("nobody", new PageOption(1, 3)).size());
        // without paging all rows are one page
        PageOption none = new PageOption();
        // With 5 rows and no page size, the single page runs from row 1 to row 5.
        none.setTotalRows(5);
        assertEquals(1, none.getPageCount());
        assertEquals(1, none.getStartRow());
        assertEquals(5, none.getEndRow());
    }

    @Test
    public void orderingByValueListOrColumnWithDirection() throws Exception {
        OrderOption byNames = new OrderOption().addOrderItem("user_name", OrderOption.OrderType.ASCEND,
                Arrays.asList("carl", "amy", "bob", "dan", "eve"));
        List rows = dao.orderUsers(byNames);
        // Ids follow the value list: carl, amy, bob, dan and eve give 3, 1, 2, 4 and 5.
        assertEquals(Arrays.asList(3, 1, 2, 4, 5), ids(rows));
        // the order columns are left out and the query's literal keeps its case
        assertEquals(Arrays.asList(3, "carl", 40, "Member"), rows.get(0));
        // This write throws unless OrderOption and everything it holds are serializable.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(byNames);
        byNames = new OrderOption().addOrderItem("user_name", OrderOption.OrderType.DESCEND,
                Arrays.asList("carl", "amy", "bob", "dan", "eve"));
        // Descending reverses the list positions: eve, dan, bob, amy, carl.
        assertEquals(Arrays.asList(5, 4, 2, 1, 3), ids(dao.orderUsers(byNames)));
        // Ages 40, 35, 31, 25 and 20 give ids 3, 2, 5, 4 and 1.
        assertEquals(Arrays.asList(3, 2, 5, 4, 1),
                ids(dao.orderUsers(new OrderOption().addOrderItem("age", OrderOption.OrderType.DESCEND))));
        OrderOption by_age = new OrderOption().addOrderItem("age", OrderOption.OrderType.DESCEND);
        // Page 2 of size 2 in that order holds eve 31 and dan 25, ids 5 and 4.
        assertEquals(Arrays.asList(5, 4), ids(dao.pageOrderedUsers(new PageOption(2, 2), by_age)));
        // text before select, and sub queries in the select list
        rows = dao.orderUsersInParentheses(by_age);
        assertEquals(Arrays.asList(3, 2, 5, 4, 1), ids(rows));
        // The sub-query value comes back as a Long, so the list is equal only when 1L is written,
        // not 1.
        assertEquals(Arrays.asList(3, "carl", 40, 1L), rows.get(0));
        // Ascending id order gives 1 through 5.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), ids(dao.orderOrderCounts(new OrderOption().addOrderItem("id", OrderOption.OrderType.ASCEND))));
    }

    @Test
    public void manipulateWithBeanMapAndNamedParameters() {
        // A null age is stored as NULL and read back as a null Integer.
        assertEquals(1, dao.insertUser(new User(6, "fay", null)));
        assertNull(dao.findUser(6).getAge());
        // a long text keeps its spaces and characters
        String long_name = " " + "é".repeat(1000) + " ";
        // A space, 1000 é and a space make 1002 characters, which fits varchar(1100).
        assertEquals(1, dao.insertUser(new User(9, long_name, 1)));
        assertEquals(long_name, dao.findUser(9).getUserName());
        assertEquals(1, dao.deleteUser(9));
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("id", 6);
        values.put("age", 51);
        assertEquals(1, dao.updateAge(values));
        assertEquals(Integer.valueOf(51), dao.findUser(6).getAge());
        // Saving an existing id counts 2 affected rows here, and the age becomes 52.
        assertEquals(2, dao.saveUser(new User(6, "fay", 52)));
        assertEquals(Integer.valueOf(52), dao.findUser(6).getAge());
        assertEquals(1, dao.deleteUser(6));
        // Deleting a row that no longer exists returns 0 rather than failing, and findUser then
        // gives null.
        assertEquals(0, dao.deleteUser(6));
        assertNull(dao.findUser(6));
        // an update without where
        assertEquals(5, dao.addToAges(1));
        assertEquals(Integer.valueOf(21), dao.findUser(1).getAge());
    }

    @Test
    public void batchWithBeansOrValueLists() {
        // A null age in a batch bean is accepted just as in a single insert.
        assertArrayEquals(new int[] {1, 1}, dao.insertUsers(Arrays.asList(new User(7, "gus", 60), new User(8, "hal", null))));
        // Each inner list gives [age, id] in the update's parameter order: 70 for id 7 and 80 for
        // id 8.
        List<List<Object>> rows = Arrays.asList(Arrays.<Object>asList(70, 7), Arrays.<Object>asList(80, 8));
        assertArrayEquals(new int[] {1, 1}, dao.updateAges(rows));
        assertEquals(Integer.valueOf(80), dao.findUser(8).getAge());
        String long_name = " " + "é".repeat(1000) + " ";
        assertArrayEquals(new int[] {1}, dao.insertUsers(Arrays.asList(new User(9, long_name, 1))));
        assertEquals(long_name, dao.findUser(9).getUserName());
    }

    @Test
    public void dynamicSqlAndEmbeddedFunctions() {
        // The table name is put into the SQL text itself.
        assertEquals(5, dao.findFromTable("corenut_user").size());
        // Ids 4, 2 and 9 return only 2 and 4, because no row has id 9.
        assertEquals(Arrays.asList(2, 4), ids(dao.findByIds(Arrays.asList(4, 2, 9))));
        assertEquals(Arrays.asList(4), ids(dao.findByName("dan")));
        // A null name drops the filter, so all five rows return.
        assertEquals(5, dao.findByName(null).size());
        // A null name counts 3 users, while a given name counts all 5.
        assertEquals(3, dao.countOlderIfNoName(null));
        assertEquals(5, dao.countOlderIfNoName("amy"));
        // 15 doubled is 30, and the ages above it are 35, 40 and 31, so ids 2, 3 and 5 return.
        assertEquals(Arrays.asList(2, 3, 5), ids(dao.findOlderThanDouble(15)));
        // 30 + 5 is 35, and only carl at 40 is older.
        assertEquals(Arrays.asList(3), ids(dao.findOlderThanSum(30, 5)));
        try {
            // WILDCARD is not defined on this data source, so the call throws DaoException.
            dao.findByPattern("a*");
            fail();
        } catch (DaoException e) {
            assertEquals("Function WILDCARD not defined!", e.getMessage());
        }
    }

    @Test
    public void subQueriesFillBeanAndRawRows() {
        List users = dao.findUsersWithOrders();
        // amy's orders come back as a JDBCPageList whose first row is [pen].
        JDBCPageList amy_orders = (JDBCPageList) ((User) users.get(0)).getOrders();
        assertEquals(Arrays.asList("pen"), amy_orders.get(0));
        assertEquals(2, amy_orders.size());
        // bob has no orders and gets an empty list, not null.
        assertEquals(0, ((User) users.get(1)).getOrders().size());
        assertEquals(1, ((User) users.get(2)).getOrders().size());

        JDBCPageList rows = (JDBCPageList) dao.findRowsWithOrders();
        assertEquals(5, rows.size());
        // absolute counts from 0, so 2 selects the third row, carl.
        assertTrue(rows.absolute(2));
        assertEquals("carl", rows.getString("user_name"));
        // The nested orders value is itself a JDBCPageList that can be read by column name.
        assertEquals("cup", ((JDBCPageList) rows.getObject("orders")).getString("item"));
    }

    @Test
    public void resultProcessorDefinitionIsUsed() {
        // Each name gets the prefix "user:" that the definition sets on PrefixedColumnProcessor.
        assertEquals(Arrays.asList("user:amy", "user:bob", "user:carl", "user:dan", "user:eve"),
                dao.findNamesWithProcessor());
    }

    @Test
    public void fieldListSelectsOnlyThoseFields() {
        FieldList fields = new FieldList();
        // The alias name replaces user_name in the result, while age keeps its own name.
        fields.add(new NamedField("user_name", "name"));
        fields.add(new NamedField("age", null));
        JDBCPageList rows = (JDBCPageList) dao.selectFields(fields);
        assertTrue(rows.first());
        assertEquals("amy", rows.getString("name"));
        // Only the two listed columns are selected, and the metadata describes just those two.
        assertEquals(Arrays.asList("amy", 20), rows.get(0));
        assertEquals(2, rows.getMetaDatas().size());
    }

    @Test
    public void namedDataSourceQueryFilesAndConfigErrors() {
        Map<String, String> config_map = new HashMap<String, String>();
        config_map.put(ConfigDaos.MappedDao.class.getName(), "org/garvovex/corenut/pf/jdbc/dao/count-queries.xml");
        config_map.put(ConfigDaos.NoAnnotationDao.class.getName(), "org/garvovex/corenut/pf/jdbc/dao/count-queries.xml");
        // Builds a factory for data source ds2 with a map from interface name to query resource.
        DaoProxyFactory factory = new DaoProxyFactory("ds2", config_map);
        assertEquals(5, factory.getDAOByInterf(ConfigDaos.MappedDao.class).countUsers());
        // AnnotatedDao has no map entry, so its @DaoConfig resource is used.
        assertEquals(5, factory.getDAOByInterf(ConfigDaos.AnnotatedDao.class).countUsers());
        try {
            // findx has @Select but no query of that name; the lookup uses the upper-cased name
            // FINDX.
            dao.findx();
            fail();
        } catch (DaoConfigException e) {
            assertEquals("Query [FINDX] is not defined in configuration file!", e.getMessage());
        }
        try {
            // The mapped file is found, but the proxy is refused when it is created because
            // countUsers has no kind annotation.
            factory.getDAOByInterf(ConfigDaos.NoAnnotationDao.class);
            fail();
        } catch (DaoConfigException e) {
            assertEquals("Method [countUsers] hasn't valid annotation to indicate its type (such as Select, Update, Save, etc.)!",
                    e.getMessage());
        }
        try {
            // With no map entry and no annotation, the file name defaults to the interface's
            // binary name plus .xml, here ConfigDaos$MissingFileDao.xml, and it cannot be loaded.
            factory.getDAOByInterf(ConfigDaos.MissingFileDao.class);
            fail();
        } catch (DaoConfigException e) {
            assertEquals("Can't load DAO configuration file [org/garvovex/corenut/pf/jdbc/dao/ConfigDaos$MissingFileDao.xml]!",
                    e.getMessage());
        }
    }
}
