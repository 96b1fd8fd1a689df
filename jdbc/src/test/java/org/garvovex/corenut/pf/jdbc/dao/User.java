/*
 * Bean for corenut_user rows: id, user_name and age fill id, userName and age. age is an Integer
 * so that a NULL column stays null. orders receives the user's order rows as a list filled by a
 * sub-query.
 */
package org.garvovex.corenut.pf.jdbc.dao;

import java.util.List;

public class User {
    private int id;
    private String userName;
    private Integer age;
    private List orders;

    public User() {
    }

    public User(int id, String userName, Integer age) {
        this.id = id;
        this.userName = userName;
        this.age = age;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public List getOrders() {
        return orders;
    }

    public void setOrders(List orders) {
        this.orders = orders;
    }
}
