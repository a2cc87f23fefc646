/*
 * Extends the Knox premium VPN connection with a record status, auth-mode constants, and
 * certificate paths and passwords, and can be built from a database cursor row. The cursor
 * constructor copies each named column into the inherited connection fields and these extra
 * fields. Integer columns are turned into booleans with SqliteUtils.intToBool, and the route
 * string becomes a list.
 */
package com.telravio.agent.samsung.knox.vpn;

import android.database.Cursor;

import com.telravio.agent.samsung.utils.SqliteUtils;
import com.sec.enterprise.knox.EnterprisePremiumVpnConnection;

import java.util.Arrays;
import java.util.List;

public class EnterpriseVpnKnox extends EnterprisePremiumVpnConnection {

    /**
     * Values stored in the status field of each record.
     */
    public static final int STATUS_NEW      = 0;
    public static final int STATUS_COMPLETED = 1;
    public static final int STATUS_DELETED   = 2;
    /**
     * Used to indicate the status of this record
     * @see #STATUS_NEW
     * @see #STATUS_COMPLETED
     * @see #STATUS_DELETED
     */
    public int status;
    
    /**
     * Authentication mode constants. The cursor constructor reads authMethod as a raw int and does
     * not check it against these values.
     */
    public static final int AUTH_MODE_CERTIFICATE = 1;
    public static final int AUTH_MODE_PSK         = 2;
    public static final int AUTH_MODE_HYBRID_RSA  = 3;
    public static final int AUTH_MODE_EAP_MD5     = 4;
    public static final int AUTH_MODE_EAP_MSCHAPV2= 5;
    
    public String userCertPath;
    public String userCertPwd;
    public String caCertPath;
    public String caCertPwd;
    
    /**
     * Sets nothing here, so status stays 0, which equals STATUS_NEW.
     */
    public EnterpriseVpnKnox(){
        
    }
    
    
    /**
     * Reads the cursor's current row, so the caller must first move the cursor onto a row. Every
     * named column must be in the query, because getColumnIndex returns -1 for a column that is
     * absent.
     */
    public EnterpriseVpnKnox(Cursor cursor) {
        host=        cursor.getString(cursor.getColumnIndex("host"));
        name=        cursor.getString(cursor.getColumnIndex("name"));
        type=        cursor.getString(cursor.getColumnIndex("type"));
        authMethod=  cursor.getInt(cursor.getColumnIndex("auth_method"));
        
        backupServerEnabled = SqliteUtils.intToBool(cursor.getInt(cursor.getColumnIndex("backup_server_enabled")));
        backupVPNServer = cursor.getString(cursor.getColumnIndex("backup_vpn_server"));
        
        deadPeerDetect = SqliteUtils.intToBool(cursor.getInt(cursor.getColumnIndex("dead_peer_detect")));
        // A null column value gives a null list rather than an empty one.
        forwardRoutes= getForwardRoutesList(cursor.getString(cursor.getColumnIndex("forward_routes")));
        groupname = cursor.getString(cursor.getColumnIndex("group_name"));
        ikeVersion = cursor.getInt(cursor.getColumnIndex("ike_version"));
        iPSecIDType = cursor.getInt(cursor.getColumnIndex("ipsec_id_type"));
        
        isDefaultrouteEnabled = SqliteUtils.intToBool(cursor.getInt(cursor.getColumnIndex("is_default_troute_enabled")));
        isUserAuthEnabled = SqliteUtils.intToBool(cursor.getInt(cursor.getColumnIndex("is_user_auth_enabled")));
        mobikeEnabled = SqliteUtils.intToBool(cursor.getInt(cursor.getColumnIndex("mobike_enabled")));
        
        p1DHGroup = cursor.getInt(cursor.getColumnIndex("p1dh_group"));
        p1Mode = cursor.getInt(cursor.getColumnIndex("p1mode"));
        password = cursor.getString(cursor.getColumnIndex("password"));
        pfs = SqliteUtils.intToBool(cursor.getInt(cursor.getColumnIndex("pfs")));
        psk = cursor.getString(cursor.getColumnIndex("psk"));
        
        splitTunnelType = cursor.getInt(cursor.getColumnIndex("split_tunnel_type"));
        suiteBType = cursor.getInt(cursor.getColumnIndex("suite_b_type"));
        username = cursor.getString(cursor.getColumnIndex("user_name"));
        status = cursor.getInt(cursor.getColumnIndex("status"));
        userCertPath = cursor.getString(cursor.getColumnIndex("user_cert_path"));
        userCertPwd = cursor.getString(cursor.getColumnIndex("user_cert_pwd"));
        caCertPath = cursor.getString(cursor.getColumnIndex("ca_cert_path"));
        caCertPwd = cursor.getString(cursor.getColumnIndex("ca_cert_pwd"));
        
    }
    
    /**
     * Splits on runs of commas, spaces and newlines, so "a, b\nc" gives [a, b, c]. A leading
     * separator yields an empty first entry, and trailing separators are dropped. Null input
     * returns null. The list comes from Arrays.asList, so it is fixed-size: adding or removing
     * entries throws UnsupportedOperationException.
     */
    private List<String> getForwardRoutesList(String separate){
        List<String> list = null;
        if(separate != null){
            String[] routes = separate.split("[, \n]+");
            list = Arrays.asList(routes);
        }
        
        return list;
    }
    
    
    
}
