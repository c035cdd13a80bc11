package com.telvimex.Util;

public class My_Util {
    private static My_Util self;

    public static synchronized My_Util getInstance() {
        if (self == null) {
            self = new My_Util();
        }
        return self;
    }

    /**
     * True for text that is neither null nor blank.
     */
    public boolean strNotNullAndBlank(String str) {
        return str != null && !str.trim().isEmpty();
    }
}
