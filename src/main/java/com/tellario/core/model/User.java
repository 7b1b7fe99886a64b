/*
 * A persisted entity that adds only a user name to the inherited id and deleted flag.
 */
package com.tellario.core.model;

public class User extends Entity {

    private String userName;

    public User() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
