package com.selnono.orangefun.model.domain;

import com.alibaba.fastjson.JSON;

/**
 * isSolar defaults to true. toString gives the JSON form.
 */
public class Bazi {
    public String name;
    public boolean isSolar = true;
    public String sex;
    public String birth;

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
