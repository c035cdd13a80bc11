package com.telvimex.home_mobile.Bean;

/**
 * A name and its value, such as one form field of a request.
 */
public class NameCode_Bean {
    private final String name;
    private final String code;

    public NameCode_Bean(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
