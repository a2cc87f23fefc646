package com.telravio.agent.samsung.knox.command;

import android.text.TextUtils;

/**
 * For each command, there are 2 elements, {@code commandId} and {@code parameter}
 */
public class KnoxCommand {
    /** Command id */
    public int commandId;
    /** Command parameter */
    public String parameter;
    /** Timestamp of the command */
    public long timestamp;

    /**
     * Leaves parameter null and commandId and timestamp at zero.
     */
    public KnoxCommand () {
    }
    
    /**
     * For command without parameter, set {@code parameter} to null
     * @param commandId Command id
     * @param parameter Command parameter
     * @param timestamp Timestamp of command 
     */
    public KnoxCommand(int commandId, String parameter, long timestamp) {
        this.commandId = commandId;
        this.parameter = parameter;
        this.timestamp = timestamp;
    }
    
    @Override
    public String toString() {
        String str = "id=" + this.commandId;
        // The parameter is left out when null or empty: "id=31" rather than "id=31, param=pkg".
        if(!TextUtils.isEmpty(this.parameter)) {
            str += ", param=" + this.parameter;
        }
        return str;
    }
}
