/*
 * A single string key and value pair.
 */
package com.selnono.orangefun.model.domain;

public class JsStorage {
    public String key;
    public String value;
}
