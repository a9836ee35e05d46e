/*
 * Account details keyed by their exact field names; the constructor takes user name, email, then
 * password, and leaves both name fields null.
 */
package com.elvavex.app.logic.model;

import java.io.Serializable;

public class UserInfo implements Serializable {

    public String UserName;
    public String Password;
    public String Email;
    public String LastName;
    public String FirstName;

    public UserInfo(String UserName , String Email , String Password) {
        this.UserName = UserName;
        this.Password = Password;
        this.Email = Email;
    }
}
