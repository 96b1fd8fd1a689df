/*
 * Stand-in for an Oracle or SQL Server server, which can't run here: an H2 data source (run it in
 * MODE=Oracle or MODE=MSSQLServer through its URL) whose connections' metadata report the given
 * database product name, such as "Oracle" or "Microsoft SQL Server", so that the code that picks
 * a dialect by product name takes that database's path. H2 does the SQL.
 */
package org.garvovex.stub.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.function.UnaryOperator;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;

public final class ProductNameDataSource {

    private ProductNameDataSource() {
    }

    /**
     * A data source over the H2 URL whose connections report productName as the database product.
     */
    public static DataSource create(String url, final String productName) {
        final JdbcDataSource h2 = new JdbcDataSource();
        h2.setURL(url);
        return (DataSource) wrap(h2, DataSource.class, "getConnection",
                conn -> wrap(conn, Connection.class, "getMetaData",
                        meta -> wrap(meta, DatabaseMetaData.class, "getDatabaseProductName", name -> productName)));
    }

    /** A proxy of the target whose method of the given name returns the result passed through the filter. */
    private static Object wrap(Object target, Class<?> type, String methodName, UnaryOperator<Object> filter) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
            Object res = call(target, method, args);
            return method.getName().equals(methodName) ? filter.apply(res) : res;
        });
    }

    private static Object call(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
