/*
 * Holds a user secret, a salt and a timestamp. Unlike the other beans it does not extend BaseBean.
 */
package com.alvator.alvator.bean;

public class TokenBean {

	private String user_secret;
	private String salt;
	/**
	 * Held as an int, so its range is limited to 32-bit signed values.
	 */
	private int timestamp;

	public String getUser_secret() {

		return user_secret;
	}

	public void setUser_secret(String user_secret) {

		this.user_secret = user_secret;
	}

	public String getSalt() {

		return salt;
	}

	public void setSalt(String salt) {

		this.salt = salt;
	}

	public int getTimestamp() {

		return timestamp;
	}

	public void setTimestamp(int timestamp) {

		this.timestamp = timestamp;
	}

}
