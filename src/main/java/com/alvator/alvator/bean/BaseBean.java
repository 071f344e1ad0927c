package com.alvator.alvator.bean;

/**
 * Common envelope of every server answer: {"code":0,"msg":...,"data":...}. Code 0 means
 * success; subclasses add the data field.
 */
public class BaseBean {

	private int code;
	private String msg;

	public int getCode() {

		return code;
	}

	public void setCode(int code) {

		this.code = code;
	}

	public String getMsg() {

		return msg;
	}

	public void setMsg(String msg) {

		this.msg = msg;
	}
}
