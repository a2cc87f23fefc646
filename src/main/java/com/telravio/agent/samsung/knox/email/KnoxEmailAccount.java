/*
 * Holds the settings of one email account, either filled in field by field after the no-argument
 * constructor or read from a database cursor row. The cursor constructor looks up each column by
 * name and copies it only when the column exists, so absent columns leave the Java defaults of
 * null, 0 and false. Integer flag columns are turned into booleans through SqliteUtils.intToBool.
 * Passwords are not read from the row: both the incoming and the outgoing password come from the
 * single user password held by KnoxProviderUtils.
 */
package com.telravio.agent.samsung.knox.email;

import android.database.Cursor;
import android.text.TextUtils;

import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.utils.SqliteUtils;

/**
 * Represents an email account.
 */
public class KnoxEmailAccount {
	public static final int TARGET_SAFE = 1;
	public static final int TARGET_KNOX = 2;
	public static final int STATUS_NEW = 0;
	public static final int STATUS_COMPLETED = 1;
	public static final int STATUS_DELETED = 2;
	public static final int STATUS_UPDATE = 3;
	public static final int STATUS_UNKNOWN=4;
	public static final int STATUS_PENDING = 5;
	public static final int STATUS_DUPLICATE = 6;
	
	/**
	 * Default used by the cursor constructor when the outgoing_protocol column exists but holds
	 * null or an empty string.
	 */
	public static final String OUTGOING_PROTOCOL = "smtp";
	public static final int EMAIL_ACCOUNT_NOT_FOUND = -1;
	
    public String name;
    public String emailAddress;
    public String signature;
    public String sender;
    /**
     * Copied from the _id column.
     */
    public int id;
    public boolean isDefault;
    public boolean isNotify;
    public boolean silentVibrate;
    public boolean alwaysVibrate;
    /**
     * Read from account_id with getInt and widened to long.
     */
    public long accountId;
    /**
     * Copied as-is from the status column with no check against the STATUS_ constants.
     */
    public int status;
    public String incomingProtocol;
    public String incomingServerAddress;
    public int incomingServerPort;
    public String incomingServerLogin;
    public String incomingServerPassword;
    public boolean incomingServerUseSSL;
    public boolean incomingServerUseTLS;
    public boolean incomingServerAcceptAllCertificates;
    public String outgoingProtocol; //SMTP
    public String outgoingServerAddress;
    public int outgoingServerPort;
    public String outgoingServerLogin;
    public String outgoingServerPassword;
    public boolean outgoingServerUseSSL;
    public boolean outgoingServerUseTLS;
    public boolean outgoingServerAcceptAllCertificates;
    
    /**
     * Leaves every field at its Java default for callers that fill it in by hand.
     */
    public KnoxEmailAccount(){
    }
    
    /**
     * The cursor must already sit on a row; this constructor neither moves nor closes it. Column
     * names here must match the provider schema exactly, because a mismatched name returns -1 and
     * silently leaves that field unset.
     */
    public KnoxEmailAccount(Cursor cursor){
    	int index = cursor.getColumnIndex("name");
    	if (index > -1){
    		this.name = cursor.getString(index);
    	}
    	index = cursor.getColumnIndex("email_address");
    	if (index > -1){
    		this.emailAddress = cursor.getString(index);
    	}
    	index = cursor.getColumnIndex("incoming_protocol");
    	if (index > -1){
    		// Lowercased so protocol comparisons elsewhere need not care about case, e.g. "IMAP"
    		// becomes "imap".
    		this.incomingProtocol = cursor.getString(index).toLowerCase();
    	}
    	index = cursor.getColumnIndex("incoming_server_address");
    	if (index > -1){
    		this.incomingServerAddress = cursor.getString(index);
    	}
    	index = cursor.getColumnIndex("incoming_server_port");
    	if (index > -1){
    		this.incomingServerPort = cursor.getInt(index);
    	}
    	index = cursor.getColumnIndex("incoming_server_login");
    	if (index > -1){
    		this.incomingServerLogin = cursor.getString(index);
    	}
    	index = cursor.getColumnIndex("incoming_server_use_ssl");
    	if (index > -1){
    		// Flags are stored as integers and converted by SqliteUtils.intToBool.
    		this.incomingServerUseSSL = SqliteUtils.intToBool(cursor.getInt(index));
    	}
    	index = cursor.getColumnIndex("incoming_server_use_tls");
    	if (index > -1){
    		this.incomingServerUseTLS = SqliteUtils.intToBool(cursor.getInt(index));
    	}
    	index = cursor.getColumnIndex("incoming_server_accept_all_certificate");
    	if (index > -1){
    		this.incomingServerAcceptAllCertificates = SqliteUtils.intToBool(cursor.getInt(index));
    	}
    	index = cursor.getColumnIndex("outgoing_protocol");
    	if (index > -1){
    		this.outgoingProtocol = cursor.getString(index);
            // The fallback only applies when the column exists. A null or "" value becomes "smtp",
            // while a missing column leaves outgoingProtocol null.
            if (TextUtils.isEmpty(this.outgoingProtocol)) {
                this.outgoingProtocol = OUTGOING_PROTOCOL;
            }
    	}
    	index = cursor.getColumnIndex("outgoing_server_address");
    	if (index > -1){
    		this.outgoingServerAddress = cursor.getString(index);
    	}
    	index = cursor.getColumnIndex("outgoing_server_port");
    	if (index > -1){
    		this.outgoingServerPort = cursor.getInt(index);
    	}
    	index = cursor.getColumnIndex("outgoing_server_login");
    	if (index > -1){
    		this.outgoingServerLogin = cursor.getString(index);
    	}
    	index = cursor.getColumnIndex("outgoing_server_use_ssl");
    	if (index > -1){
    		this.outgoingServerUseSSL = SqliteUtils.intToBool(cursor.getInt(index));
    	}
    	index = cursor.getColumnIndex("outgoing_server_use_tls");
    	if (index > -1){
    		this.outgoingServerUseTLS = SqliteUtils.intToBool(cursor.getInt(index));
    	}
    	index = cursor.getColumnIndex("outgoing_server_accept_all_certificate");
    	if (index > -1){
    		this.outgoingServerAcceptAllCertificates = SqliteUtils.intToBool(cursor.getInt(index));
    	}
    	index = cursor.getColumnIndex("signature");
    	if (index > -1){
    		this.signature = cursor.getString(index);
    	}
    	index = cursor.getColumnIndex("sender");
    	if (index > -1){
    		this.sender = cursor.getString(index);
    	}
    	index = cursor.getColumnIndex("is_notify");
    	if (index > -1){
    		this.isNotify = SqliteUtils.intToBool(cursor.getInt(index));
    	}
    	index = cursor.getColumnIndex("is_default");
    	if (index > -1){
    		this.isDefault = SqliteUtils.intToBool(cursor.getInt(index));
    	}
    	index = cursor.getColumnIndex("always_vibrate");
    	if (index > -1){
    		this.alwaysVibrate =SqliteUtils.intToBool(cursor.getInt(index));
    	}
    	index = cursor.getColumnIndex("silent_vibrate");
    	if (index > -1){
    		this.silentVibrate = SqliteUtils.intToBool(cursor.getInt(index));
    	}
    	index = cursor.getColumnIndex("status");
    	if (index > -1){
    		this.status = cursor.getInt(index);
    	}
    	index = cursor.getColumnIndex("_id");
    	if (index > -1){
    		this.id = cursor.getInt(index);
    	}
    	index = cursor.getColumnIndex("account_id");
    	if (index > -1){
    		// getInt limits the value to int range before it is stored in the long field.
    		this.accountId = cursor.getInt(index);
    	}
        // The same user password serves every account; a null or empty result is normalized to ""
        // so later code gets a non-null string.
        this.incomingServerPassword = KnoxProviderUtils.getUserPassword();
        if (TextUtils.isEmpty(this.incomingServerPassword)) {
            this.incomingServerPassword = "";
        }
        // The outgoing server shares the incoming password, so both logins authenticate with one
        // secret.
        this.outgoingServerPassword = this.incomingServerPassword;
    }
}
