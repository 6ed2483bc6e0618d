/*
 * A Serializable bean holding ten private fields: seven profile strings, a long timestamp, an int
 * level and a token string. The getters and setters only read or write their field, with no
 * checks. The static string and int constants sit beside the fields but nothing in the class reads
 * them.
 */
package com.fensavio.newslocker.bean;

import java.io.Serializable;

/**
 * Because no serialVersionUID is declared, the JVM derives one from the class shape, so adding or
 * removing a field changes it.
 */
public class AppSettings implements Serializable{

    /**
     * These constants are static but not final, so any code can reassign them and every reader
     * then sees the new value.
     */
    public static String TYPE_ONE="1";

    public static String TYPE_TWO="2";

    public static String TYPE_THREE="3";

    public static String TYPE_FOUR="4";

    public static int MODE_ONE = 1;

    public static int MODE_TWO = 2;


    /**
     * Until a setter runs, the strings are null and the timestamp and level are 0.
     */
    private String name;
    private String avatar;
    private String email;
    private String phone;
    private String address;

    private String city;
    private String country;
    private long timestamp;
    private int level;
    private String token;
    
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
