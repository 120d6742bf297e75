package com.selnono.orangefun.model.domain;

import com.a.a.a_2;

/**
 * isSolar defaults to true. toString delegates to a_2.a.
 */
public class Bazi {
    public String name;
    public boolean isSolar = true;
    public String sex;
    public String birth;

    @Override
    public String toString() {
        return a_2.a(this);
    }
}
