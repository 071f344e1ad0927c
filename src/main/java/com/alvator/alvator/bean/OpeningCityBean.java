package com.alvator.alvator.bean;

/**
 * Declares no fields of its own; it carries only what BaseBean declares.
 */
public class OpeningCityBean extends BaseBean {
}
