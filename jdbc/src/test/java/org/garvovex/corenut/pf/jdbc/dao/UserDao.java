/*
 * Declares the DAO operations that UserDaoTest and DialectDaoTest call through proxies from
 * DaoProxyFactory. The annotation sets each method's kind, and the query that runs is looked up by
 * the method's name, as the FINDX error in UserDaoTest shows.
 */
package org.garvovex.corenut.pf.jdbc.dao;

import java.util.List;
import java.util.Map;

import org.garvovex.corenut.pf.core.DataAccessObject;
import org.garvovex.corenut.pf.core.FieldList;
import org.garvovex.corenut.pf.core.OrderOption;
import org.garvovex.corenut.pf.core.PageOption;
import org.garvovex.corenut.pf.core.annotation.Delete;
import org.garvovex.corenut.pf.core.annotation.Insert;
import org.garvovex.corenut.pf.core.annotation.Parameter;
import org.garvovex.corenut.pf.core.annotation.Save;
import org.garvovex.corenut.pf.core.annotation.Select;
import org.garvovex.corenut.pf.core.annotation.Update;

public interface UserDao extends DataAccessObject {
    @Select
    List findUsers();

    /**
     * rtnTypeParameter makes each row a User bean instead of a list of column values.
     */
    @Select(rtnTypeParameter = User.class)
    List findUserBeans();

    /**
     * Returns one bean, or null when no row matches.
     */
    @Select
    User findUser(@Parameter(name = "id") int id);

    @Select
    User findUserWithExtra(@Parameter(name = "id") int id);

    @Select
    int countUsers();

    /**
     * A PageOption argument limits the result to one page and gives it total row and page counts.
     */
    @Select
    List pageUsers(PageOption page);

    @Select
    List pageByName(@Parameter(name = "name") String name, PageOption page);

    @Select
    List orderUsers(OrderOption order);

    @Select
    List pageOrderedUsers(PageOption page, OrderOption order);

    @Select
    List orderUsersInParentheses(OrderOption order);

    @Select
    List orderOrderCounts(OrderOption order);

    /**
     * The decimal sum is narrowed to short: 151 for all users, and 0 when no row matches.
     */
    @Select
    short sumAges(@Parameter(name = "name") String name);

    /**
     * The bean's properties are the query values, so new User(0, "dan", null) finds id 4.
     */
    @Select
    List findByCriteria(User criteria);

    @Insert
    int insertUser(User user);

    /**
     * The map's keys id and age supply the named values.
     */
    @Update
    int updateAge(Map<String, Object> values);

    @Update
    int addToAges(@Parameter(name = "delta") int delta);

    @Delete
    int deleteUser(@Parameter(name = "id") int id);

    /**
     * In UserDaoTest, saving an existing id reports 2 affected rows.
     */
    @Save
    int saveUser(User user);

    /**
     * Returns one count per list element.
     */
    @Insert(batch = true)
    int[] insertUsers(List<User> users);

    /**
     * Each inner list gives values by position, e.g. [70, 7] sets age 70 for id 7.
     */
    @Update(batch = true)
    int[] updateAges(List<List<Object>> rows);

    @Select
    List findFromTable(@Parameter(name = "table") String table);

    @Select
    List findByIds(@Parameter(name = "ids") List<Integer> ids);

    @Select
    List findByName(@Parameter(name = "name") String name);

    @Select
    int countOlderIfNoName(@Parameter(name = "name") String name);

    @Select
    List findOlderThanDouble(@Parameter(name = "base") int base);

    @Select
    List findOlderThanSum(@Parameter(name = "a") int a, @Parameter(name = "b") int b);

    @Select
    List findByPattern(@Parameter(name = "pattern") String pattern);

    @Select
    List findPermitted(@Parameter(name = "usr") String usr, @Parameter(name = "perm") Object perm);

    @Select(rtnTypeParameter = User.class)
    List findUsersWithOrders();

    @Select
    List findRowsWithOrders();

    @Select
    List findNamesWithProcessor();

    @Select
    List selectFields(FieldList fields);

    /**
     * No query carries this name, so calling it fails with a configuration error.
     */
    @Select
    List findx();
}
