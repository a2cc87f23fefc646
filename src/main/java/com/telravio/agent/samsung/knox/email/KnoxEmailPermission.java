/*
 * Holds one email permission entry, a numeric type and its string value.
 */
package com.telravio.agent.samsung.knox.email;

public class KnoxEmailPermission {
    public int type;
    public String value;

    public KnoxEmailPermission(){}
    public KnoxEmailPermission(int type, String value) {
        this.type = type;
        this.value = value;
    }
}
