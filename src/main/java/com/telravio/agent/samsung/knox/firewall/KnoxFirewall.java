/*
 * Plain row pairing a numeric rule type code with its string value.
 */
package com.telravio.agent.samsung.knox.firewall;

public class KnoxFirewall {
    public int type;
    public String value;

    public KnoxFirewall(){

    }

    public KnoxFirewall(int type, String value){
        this.type = type;
        this.value = value;
    }
}
