package com.fensavio.newslocker.bean;

import java.io.Serializable;

/**
 * A signed-in user or a comment's author, as the account and comment parsers fill it.
 */
public class UserInfo implements Serializable {

    /**
     * Serializable, so fields added here must be serializable or transient.
     */
    public String accessToken;
    public String userId;
    public String nick;
    public String gender;
    public String avatar;
    public String birthday;
    public String status;
    public String country;
    public String city;
}
