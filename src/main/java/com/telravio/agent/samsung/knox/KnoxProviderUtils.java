/*
 * Gives the agent static read and write access to the Knox content provider, whose tables hold
 * user info, pending commands, Exchange, email, VPN, passcode, browser, application, firewall,
 * container and other policy rows. Each public method fetches the application context from
 * SamsungAgent, builds a table URI from BASE_CONTENT_URI plus a path, runs one ContentResolver
 * query, update or delete, and turns cursor rows into strings, lists, maps or item objects,
 * closing the cursor before returning. The authority inside that base URI is chosen once, during
 * class initialization, from the release type reported by SDKReleaseManager. Status columns drive
 * a shared lifecycle: several update methods skip rows already at a deleted status, and several
 * delete methods remove only rows at a given status. The policies/status table holds per-area
 * changed flags that the is...PolicyChanged and set...PolicyChanged pairs read and write.
 */
package com.telravio.agent.samsung.knox;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.knox.DBConstants.DeviceAccountPolicyColumns;
import com.telravio.agent.samsung.knox.agent.Knox2Manager;
import com.telravio.agent.samsung.knox.application.KnoxApplicationPolicyItem;
import com.telravio.agent.samsung.knox.command.KnoxCommand;
import com.telravio.agent.samsung.knox.email.KnoxEmailAccount;
import com.telravio.agent.samsung.knox.email.KnoxEmailPermission;
import com.telravio.agent.samsung.knox.exchange.ExchangeAccount;
import com.telravio.agent.samsung.knox.firewall.KnoxFirewall;
import com.telravio.agent.samsung.knox.vpn.EnterpriseVpnKnox;
import com.telravio.agent.samsung.knox.vpn.KnoxPerDeviceAppVpnPolicyItem;
import com.telravio.agent.samsung.knox.vpn19.GenericVpnProfile;
import com.telravio.agent.samsung.utils.LogUtil;
import com.telravio.agent.samsung.utils.SqliteUtils;
import com.telravio.android.SDKReleaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public final class KnoxProviderUtils {
    /**
     * Log tag for the LogUtil output written by this class.
     */
    private static final String TAG = "KnoxProviderUtils";
    /**
     * One of the two authorities getContentAuthority can pick. When no provider is registered
     * under the chosen authority, ContentResolver.query returns null, which the readers below turn
     * into their defaults.
     */
    private static final String CONTENT_AUTHORITY_TELRAVIO =
            "com.telravio.mdm.samsung.providers.knox_provider";
    private static final String CONTENT_AUTHORITY_SAMSUNG_REBRANDED =
            "com.samsung.knoxemm.mdm.providers.knox_provider";
    /**
     * Resolved once, when the class is initialized, and never re-evaluated, so the release type
     * seen at first use of this class fixes the authority for the rest of the process. It must
     * stay declared above BASE_CONTENT_URI, because static fields are initialized in textual
     * order.
     */
    private static final String CONTENT_AUTHORITY = getContentAuthority();
    @Deprecated
    private static final String CONTENT_AUTHORITY_OLDCLIENT =
            "com.telravio.directcontrol.providers.knox_provider";


    /**
     * Root of every table URI. The helper methods at the end of the class append one or two path
     * segments to it.
     */
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Path segments appended to BASE_CONTENT_URI. Each names one provider table, and PATH_POLICIES
     * together with PATH_STATUS forms the two-segment URI of the changed-flags table.
     */
    private static final String PATH_USERINFO = "userinfo";
    private static final String PATH_COMMANDS = "commands";
    private static final String PATH_EXCHANGES = "exchanges";
    private static final String PATH_VPNS = "vpns";
    private static final String PATH_GENERICVPNS = "genericvpns";
    private static final String PATH_PASSCODES = "passcodes";
    private static final String PATH_SSOS = "ssos";
    private static final String PATH_BROWSERS = "browsers";
    private static final String PATH_POLICIES = "policies";
    private static final String PATH_STATUS = "status";
    private static final String PATH_PERAPPVPNS = "perappvpns";
    private static final String PATH_PERDEVICEAPPVPNS = "perdeviceappvpns";
    private static final String PATH_PERAPPVPNS2 = "perappvpns2";
    private static final String PATH_PERDEVICEAPPVPNS2 = "perdeviceappvpns2";
    private static final String PATH_EMAILACCOUNTS = "emailaccounts";
    private static final String PATH_EMAILPERMISSIONS = "emailpermissions";
    private static final String PATH_APPLICATIONS = "applications";
    private static final String PATH_RESTRICTIONS = "restrictions";
    private static final String PATH_FIREWALLS = "firewalls";
    private static final String PATH_AUDITLOG = "auditlog";
    private static final String PATH_GOOGLEPLAY = "googleplay";
    private static final String PATH_PROFILE = "profile";
    private static final String PATH_ADVANCEDRESTRICTIONS = "advancedrestrictions";
    private static final String PATH_DEVICE_ACCOUNT_POLICY = "deviceAccountPolicies";
    private static final String PATH_MOBILEAPPS = "mobileapps";
    /**
     * Container name that getContainerName returns when the provider gives no cursor or no row.
     */
    private static final String LWC_DEFAULT_NAME = "KNOX";
    private static final String PATH_CONTAINERCONFIGURATION = "containerconfiguration";
    private static final String PATH_SUB_PROFILE_VALUE = "subprofilevalue";

    /**
     * Private constructor, so the class is used only through its static helpers.
     */
    private KnoxProviderUtils() {}

    /**
     * Reads customer_id from the first userinfo row and returns null when the provider gives no
     * cursor or the table is empty. Only the first row is read, so any further rows are ignored.
     */
    public static String getCustomerId() {
        Context context = SamsungAgent.getApp();
        Cursor cursor = context.getContentResolver()
                .query(KnoxProviderUtils.userinfo(), null, null, null, null);
        String customerId = null;
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                customerId = cursor.getString(cursor
                        .getColumnIndex("customer_id"));
            }
            // The close is reached whether or not a row was found, so the cursor is released on
            // both the empty and the found path. The same isClosed-then-close step recurs
            // throughout the class.
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return customerId;    	
    }
    
    /**
     * Same single-row pattern as getCustomerId, reading the username column. Each of these getters
     * runs its own query, so reading several fields costs one query per field.
     */
    public static String getUserName() {
        Context context = SamsungAgent.getApp();
        Cursor cursor = context.getContentResolver()
                .query(KnoxProviderUtils.userinfo(), null, null, null, null);
        String userName = null;
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                userName = cursor.getString(cursor
                        .getColumnIndex("username"));
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return userName;
    }
    
    public static String getUserPassword() {
        Context context = SamsungAgent.getApp();
        Cursor cursor = context.getContentResolver()
                .query(KnoxProviderUtils.userinfo(), null, null, null, null);
        // Unlike the sibling getters, this starts from an empty string, so a missing cursor or an
        // empty table yields empty text rather than null.
        String password = "";
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                password = cursor.getString(cursor
                        .getColumnIndex("user_password"));
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return password;
    }

    /**
     * Reads company from the first userinfo row. The result is null when there is no cursor or no
     * row.
     */
    public static String getCompany() {
        Context context = SamsungAgent.getApp();
        Cursor cursor = context.getContentResolver()
                .query(KnoxProviderUtils.userinfo(), null, null, null, null);
        String company = null;
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                company = cursor.getString(cursor
                        .getColumnIndex("company"));
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return company;
    }

    /**
     * Reads customer_icon from the first userinfo row. The result is null when there is no cursor
     * or no row.
     */
    public static String getCustomerIcon() {
        Context context = SamsungAgent.getApp();
        Cursor cursor = context.getContentResolver()
                .query(KnoxProviderUtils.userinfo(), null, null, null, null);
        String icon = null;
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                icon = cursor.getString(cursor
                        .getColumnIndex("customer_icon"));
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return icon;
    }

    /**
     * Reads company into index 0 and customer_icon into index 1 with a single query. The array
     * always has length 2, and both entries stay null when no row is found.
     */
    public static String[] getCustomerInfo() {
        Context context = SamsungAgent.getApp();
        Cursor cursor = context.getContentResolver()
                .query(KnoxProviderUtils.userinfo(), null, null, null, null);
        String[] customerInfo = new String[2];
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                customerInfo[0] = cursor.getString(cursor
                        .getColumnIndex("company"));
                customerInfo[1] = cursor.getString(cursor
                        .getColumnIndex("customer_icon"));
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return customerInfo;
    }
    
    /**
     * Counts command rows without loading their contents. Only time_created is projected, and the
     * cursor's row count is the result, which is 0 when the provider returns no cursor.
     */
    public static int getPendingCommandCount() {
        int commandCount = 0;
        Context context = SamsungAgent.getApp();
        Cursor cursor = context.getContentResolver()
                .query(KnoxProviderUtils.commands(), new String[]{"time_created"}, null, null, null);
        if (null != cursor) {
            commandCount = cursor.getCount();
            cursor.close();
        }
        return commandCount;
    }
    
    /**
     * Returns every pending command and passes time_created as the sort order, so the list follows
     * that column's order. The result is an empty list, never null, when there is no cursor or no
     * rows.
     */
    public static List<KnoxCommand> getPendingCommands() {
        Context context = SamsungAgent.getApp();
        List<KnoxCommand> commands = new ArrayList<KnoxCommand>();
        Cursor cursor = context.getContentResolver()
                .query(KnoxProviderUtils.commands(), null, null, null, "time_created");
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    int type = cursor.getInt(cursor
                            .getColumnIndex("type"));
                    String parameter = cursor.getString(cursor
                            .getColumnIndex("command_parameter"));
                    long timestamp = cursor.getLong(cursor
                            .getColumnIndex("time_created"));
                    // Each command keeps its type, parameter and creation time. The type and time
                    // pair is what deleteCommand later matches on.
                    commands.add(new KnoxCommand(type, parameter, timestamp));
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return commands;
    }
    
    /**
     * Removes every row of the commands table and returns how many were removed.
     */
    public static int deleteAllCommands() {
        Context context = SamsungAgent.getApp();
        return context.getContentResolver().delete(KnoxProviderUtils.commands(), null, null);
    }
    
    /**
     * Identifies a command by its commandId, matched against the type column, plus its timestamp.
     * Every row that shares both values is removed, so two commands of one type with equal
     * timestamps are removed together. The return value is the count removed.
     */
    public static int deleteCommand(KnoxCommand command) {
        Context context = SamsungAgent.getApp();
        return context.getContentResolver().delete(KnoxProviderUtils.commands(),
                "type=? AND time_created=?", 
                new String[]{String.valueOf(command.commandId), 
                String.valueOf(command.timestamp)});
    }
    
    
    /**
     * Builds an ExchangeAccount from every exchange row and returns the Knox ones in cursor order.
     * The list is empty, never null, when there is no cursor or no Knox account.
     */
    public static List<ExchangeAccount> getKnoxExchangeAccounts() {
        Context context = SamsungAgent.getApp();
        Cursor cursor = context.getContentResolver()
                .query(KnoxProviderUtils.exchanges(), null, null, null, null);
        List<ExchangeAccount> exchangeAccountLst = new ArrayList<ExchangeAccount>();
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                	ExchangeAccount exchangeAccount = new ExchangeAccount(cursor);
                	// Filtering happens after the query, by comparing mTarget with the text of
                	// TARGET_KNOX. Rows with any other target are read and then dropped.
                	if (exchangeAccount.mTarget.equals(String.valueOf(ExchangeAccount.TARGET_KNOX))) {
                		exchangeAccountLst.add(exchangeAccount);
					}
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return exchangeAccountLst;
    }
   
    
    /**
     * Looks up an account with a selection and arguments supplied by the caller. Unlike
     * getKnoxExchangeAccounts, no target filter is applied. Only the first matching row is used,
     * and null means no match or no cursor.
     */
    public static ExchangeAccount getKnoxExchangeAccount(String selection,
    		String[] selectionArg) {
        Context context = SamsungAgent.getApp();
        Cursor cursor = context.getContentResolver()
                .query(KnoxProviderUtils.exchanges(), null, selection, selectionArg,
                        null);
        ExchangeAccount exchangeAccount = null;
        if (null != cursor) {
            if (cursor.moveToFirst()) {
            	exchangeAccount = new ExchangeAccount(cursor);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return exchangeAccount;
    }
    
    /**
     * Sets one status on every qualifying Knox exchange row and returns how many changed. Example:
     * two Knox rows, one at STATUS_DELETE and one at another status, give a return of 1, and only
     * the second row takes the new value.
     */
    public static int updateExchangeAccountsStatus(int excahngeAccountStatus) {
        Context context = SamsungAgent.getApp();
        ContentValues cvs = new ContentValues();
        cvs.put("status", excahngeAccountStatus);
        // Rows at STATUS_DELETE keep their status. Only TARGET_KNOX accounts are updated,
        // matching the filter used by getKnoxExchangeAccounts.
        String selection = "status!=? AND target=?";
        String[] selectionArg = new String[] {
                String.valueOf(ExchangeAccount.STATUS_DELETE),
                String.valueOf(ExchangeAccount.TARGET_KNOX)};
        return context.getContentResolver().update(exchanges(), cvs, selection,
                selectionArg);
    }
    
    /**
     * Returns the number of rows changed. That is 0 when the correlation id is unknown or its only
     * row is at STATUS_DELETE.
     */
    public static int updateExchangeAccountStatus(String corelationId, int excahngeAccountStatus) {
        Context context = SamsungAgent.getApp();
        ContentValues cvs = new ContentValues();
        cvs.put("status", excahngeAccountStatus);
        // Same STATUS_DELETE exclusion as the bulk update, but limited to one correlation id and
        // not filtered by target.
        String selection = "status!=? AND correlationid =? ";
        String[] selectionArg = new String[] {
                String.valueOf(ExchangeAccount.STATUS_DELETE),
                corelationId};
        return context.getContentResolver().update(exchanges(), cvs, selection,
                selectionArg);
    }
    
    /**
     * Stores the account id on every row with the given correlation id, whatever its status or
     * target, so a row already at STATUS_DELETE also receives it.
     */
    public static int updateExchangeAccountId(String corelationId, long accountId) {
        Context context = SamsungAgent.getApp();
        ContentValues cvs = new ContentValues();
        cvs.put("accountid", accountId);
        String selection = "correlationid=?";
        String[] selectionArg = new String[] {
                corelationId};
        return context.getContentResolver().update(exchanges(), cvs, selection,
                selectionArg);
    }
    
    /**
     * Removes every row with that correlation id regardless of status or target, and returns the
     * count removed.
     */
    public static int deleteExchangeAccount(String corelationId) {
        Context context = SamsungAgent.getApp();
        String where = "correlationid=?";
        String[] selectionArgs = new String[] {corelationId};
        return context.getContentResolver().delete(exchanges(), where, selectionArgs);

    }
    
    /**
     * Rows at STATUS_DELETED are never updated here. They are the only rows deleteVpnProfile
     * removes. The return value is the number of rows changed, 0 when the name is unknown or only
     * a STATUS_DELETED row exists.
     */
    public static int updateVpnProfile(String name, int applyStatus) {
        Context context = SamsungAgent.getApp();
        ContentValues cvs = new ContentValues();
        cvs.put("status", applyStatus);
        // Example: a profile named corp with one row at STATUS_NEW gives a return of 1, and that
        // row takes applyStatus. If its only row is at STATUS_DELETED, nothing changes.
        String selection = "name=? AND status!=?";
        String[] selectionArg = new String[] {
                name,
                String.valueOf(EnterpriseVpnKnox.STATUS_DELETED)};
        return context.getContentResolver().update(vpns(), cvs, selection,
                selectionArg);
    }

    /**
     * Mirrors updateVpnProfile for the generic VPN table, which stores the name in profile_name.
     * Rows at STATUS_DELETED are left unchanged.
     */
    public static int updateGenericVpnProfile(String name, int applyStatus) {
        Context context = SamsungAgent.getApp();
        ContentValues cvs = new ContentValues();
        cvs.put("status", applyStatus);
        String selection = "profile_name=? AND status!=?";
        String[] selectionArg = new String[] {
                name,
                String.valueOf(GenericVpnProfile.STATUS_DELETED)};
        return context.getContentResolver().update(genericVpns(), cvs, selection,
                selectionArg);
    }

    /**
     * Maps true to STATUS_COMPLETED and false to STATUS_NEW, and leaves rows at STATUS_DELETED
     * untouched. This keeps rows waiting for deleteVpnProfile from being overwritten.
     */
    public static int updateAllVpnProfiles(boolean policyApplied) {
        Context context = SamsungAgent.getApp();
        ContentValues cvs = new ContentValues();
        cvs.put("status", policyApplied ? EnterpriseVpnKnox.STATUS_COMPLETED : EnterpriseVpnKnox.STATUS_NEW);
        String selection = "status!=?";
        String[] selectionArg = new String[] {
                String.valueOf(EnterpriseVpnKnox.STATUS_DELETED)};
        return context.getContentResolver().update(vpns(), cvs, selection,
                selectionArg);
    }

    /**
     * Generic VPN counterpart of updateAllVpnProfiles. It uses GenericVpnProfile's status
     * constants, excludes STATUS_DELETED rows the same way and returns the number of rows changed.
     */
    public static int updateAllGenericVpnProfiles(boolean policyApplied) {
        Context context = SamsungAgent.getApp();
        ContentValues cvs = new ContentValues();
        cvs.put("status", policyApplied ? GenericVpnProfile.STATUS_COMPLETED : GenericVpnProfile.STATUS_NEW);
        String selection = "status!=?";
        String[] selectionArg = new String[] {
                String.valueOf(GenericVpnProfile.STATUS_DELETED)};
        return context.getContentResolver().update(genericVpns(), cvs, selection,
                selectionArg);
    }

    /**
     * Removes the named profile only once its row is at STATUS_DELETED. A profile at any other
     * status stays in the table.
     */
    public static int deleteVpnProfile(String name) {
        Context context = SamsungAgent.getApp();
        String selection = "name=? AND status=?";
        String[] selectionArg = new String[] {
                name,
                String.valueOf(EnterpriseVpnKnox.STATUS_DELETED)};
        // Returns 0 while the named row is at any status other than STATUS_DELETED, and otherwise
        // the count of rows removed.
        return context.getContentResolver().delete(vpns(),
                selection, selectionArg);
    }

    /**
     * Generic VPN counterpart of deleteVpnProfile. It matches profile_name and removes only rows
     * at GenericVpnProfile.STATUS_DELETED.
     */
    public static int deleteGenericVpnProfile(String name) {
        Context context = SamsungAgent.getApp();
        String selection = "profile_name=? AND status=?";
        String[] selectionArg = new String[] {
                name,
                String.valueOf(GenericVpnProfile.STATUS_DELETED)};
        return context.getContentResolver().delete(genericVpns(),
                selection, selectionArg);
    }
    
    /**
     * Maps policykey to policyvalue for every passcode row, and a key that appears twice keeps the
     * value of its later row in cursor order. The lint suppression keeps a HashMap with boxed
     * Integer keys where the SparseArray check would otherwise warn.
     */
    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, String> getPasscodePolicies() {
        Context context = SamsungAgent.getApp();
        HashMap<Integer, String> policies = new HashMap<Integer, String>();
        Cursor cursor = context.getContentResolver()
                .query(KnoxProviderUtils.passcodes(), null, null, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    int policyType = cursor.getInt(cursor
                            .getColumnIndex("policykey"));
                    String value = cursor.getString(cursor
                            .getColumnIndex("policyvalue"));
                    policies.put(policyType, value);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return policies;
    }
    
    /**
     * Returns the distinct package names of every sso row whose status is not 2. Rows at status 2
     * with source 0 are the ones getDeletedAppWhitelist reads instead.
     */
    public static List<String> getAppWhitelist() {
        Context context = SamsungAgent.getApp();
        List<String> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver()
                .query(KnoxProviderUtils.ssos(), null, "status<> 2", null,
                        null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    String packageName = cursor.getString(
                            cursor.getColumnIndex("package_name"));
                    list.add(packageName);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
		// Drops duplicates while keeping first-seen order. Example: rows a, b, a give the list a,
		// b.
		List<String> nodupList = new ArrayList<>();
		for (String pkg : list) {
			if (!nodupList.contains(pkg)) {
				nodupList.add(pkg);
			}
		}
		return nodupList;
    }

    /**
     * Delete white list entries with the given status
     * @param status status of the entries to delete
     * @return Deleted  item count
     */
    public static int deleteWhiteListByStatus(int status) {
        Context context = SamsungAgent.getApp();
        // The int status is written straight into the selection text, so status 2 gives the clause
        // status=2, and no selection arguments are passed. The return value is the number of rows
        // removed.
        return context.getContentResolver().delete(KnoxProviderUtils.ssos(),
                "status=" + status, null);

    }

	/**
	 * Reads package names from sso rows at status 2 whose source is 0, deduplicated in first-seen
	 * order like getAppWhitelist. The status value is bound as an argument, while the source value
	 * is fixed in the clause.
	 */
	public static List<String> getDeletedAppWhitelist() {
		Context context = SamsungAgent.getApp();
		List<String> list = new ArrayList<>();
		Cursor cursor = context.getContentResolver().query(
				KnoxProviderUtils.ssos(), null,
				"status=? and source=0",
				new String[] { "2" },
				null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				do {
					String packageName = cursor.getString(cursor
							.getColumnIndex("package_name"));
					list.add(packageName);
				} while (cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		List<String> nodupList = new ArrayList<>();
		for (String pkg : list) {
			if (!nodupList.contains(pkg)) {
				nodupList.add(pkg);
			}
		}
		return nodupList;
	}

    /**
     * Returns an EnterpriseVpnKnox for every vpns row with no status filter, so rows at
     * STATUS_DELETED are included. The list is empty when there is no cursor.
     */
    public static List<EnterpriseVpnKnox> getVpnList() {
        Context context = SamsungAgent.getApp();
        List<EnterpriseVpnKnox> vpnlist = new ArrayList<EnterpriseVpnKnox>();
        Cursor cursor = context.getContentResolver().query(
                KnoxProviderUtils.vpns(), null, null,
                null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    EnterpriseVpnKnox ent = new EnterpriseVpnKnox(cursor);
                    vpnlist.add(ent);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return vpnlist;
    }

    /**
     * Generic VPN counterpart of getVpnList, which is also unfiltered by status.
     */
    public static List<GenericVpnProfile> getGenericVpnList() {
        Context context = SamsungAgent.getApp();
        List<GenericVpnProfile> vpnlist = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                KnoxProviderUtils.genericVpns(), null, null,
                null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    GenericVpnProfile ent = new GenericVpnProfile(cursor);
                    vpnlist.add(ent);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return vpnlist;
    }

    /**
     * Maps package_name to vpn_name across all per-app VPN rows. A package listed twice keeps the
     * vpn_name of its last row, so (p, v1) followed by (p, v2) gives p mapped to v2.
     */
    public static Map<String, String> getPerAppVpnMap() {
        Context context = SamsungAgent.getApp();
        Map<String, String> vpnMap = new HashMap<>();
        Cursor cursor = context.getContentResolver().query(
                KnoxProviderUtils.perAppVpns(), null, null,
                null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    String packageName = cursor.getString(cursor
                            .getColumnIndex("package_name"));
                    String vpnName = cursor.getString(cursor
                            .getColumnIndex("vpn_name"));
                    vpnMap.put(packageName, vpnName);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return vpnMap;
    }

    /**
     * Same mapping as getPerAppVpnMap, read from the perappvpns2 table.
     */
    public static Map<String, String> getPerAppVpnMap2() {
        Context context = SamsungAgent.getApp();
        Map<String, String> vpnMap = new HashMap<>();
        Cursor cursor = context.getContentResolver().query(
                KnoxProviderUtils.perAppVpns2(), null, null,
                null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    String packageName = cursor.getString(cursor
                            .getColumnIndex("package_name"));
                    String vpnName = cursor.getString(cursor
                            .getColumnIndex("vpn_name"));
                    vpnMap.put(packageName, vpnName);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return vpnMap;
    }

    /**
     * Returns a list rather than a map, with one item per row. Duplicates are kept, and each row's
     * policy_status is carried on its item.
     */
    public static List<KnoxPerDeviceAppVpnPolicyItem> getPerDeviceAppVpnMap() {
        Context context = SamsungAgent.getApp();
        List<KnoxPerDeviceAppVpnPolicyItem> policies = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                KnoxProviderUtils.perDeviceAppVpns(), null, null,
                null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    String packageName = cursor.getString(cursor
                            .getColumnIndex("package_name"));
                    String vpnName = cursor.getString(cursor
                            .getColumnIndex("vpn_name"));
                    int status = cursor.getInt(cursor
                            .getColumnIndex("policy_status"));
                    policies.add(new KnoxPerDeviceAppVpnPolicyItem(packageName, vpnName, status));
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return policies;
    }

    /**
     * Same as getPerDeviceAppVpnMap, read from the perdeviceappvpns2 table.
     */
    public static List<KnoxPerDeviceAppVpnPolicyItem> getPerDeviceAppVpnMap2() {
        Context context = SamsungAgent.getApp();
        List<KnoxPerDeviceAppVpnPolicyItem> policies = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                KnoxProviderUtils.perDeviceAppVpns2(), null, null,
                null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    String packageName = cursor.getString(cursor
                            .getColumnIndex("package_name"));
                    String vpnName = cursor.getString(cursor
                            .getColumnIndex("vpn_name"));
                    int status = cursor.getInt(cursor
                            .getColumnIndex("policy_status"));
                    policies.add(new KnoxPerDeviceAppVpnPolicyItem(packageName, vpnName, status));
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return policies;
    }

    /**
     *
     * @return Deleted PerDevice App  item count
     */
	public static int deleteKnoxPerDeviceAppVpnPoliciesByStatus(int status) {
        Context context = SamsungAgent.getApp();
        // Deletes per-device app VPN rows whose policy_status equals the argument. The number is
        // written straight into the selection text.
        return context.getContentResolver().delete(KnoxProviderUtils.perDeviceAppVpns(), "policy_status=" + status, null);
    }

    /**
     * Same status-based delete against the perdeviceappvpns2 table, returning the count removed.
     */
    public static int deleteKnoxPerDeviceAppVpnPoliciesByStatus2(int status) {
        Context context = SamsungAgent.getApp();
        return context.getContentResolver().delete(perDeviceAppVpns2(), "policy_status=" + status, null);
    }

    /**
     * Maps policykey to policyvalue for every browser row, with later rows overwriting earlier
     * ones that share a key. The map is empty when there is no cursor.
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, String> getBrowserPolicies() {
        Context context = SamsungAgent.getApp();
        Map<Integer, String> policyMap = new HashMap<Integer, String>();
        Cursor cursor = context.getContentResolver()
                .query(KnoxProviderUtils.browsers(), null, null, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    int policyType = cursor.getInt(cursor
                            .getColumnIndex("policykey"));
                    String value = cursor.getString(cursor
                            .getColumnIndex("policyvalue"));
                    policyMap.put(policyType, value);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return policyMap;
    }
    
    /**
     * Same key-to-value mapping as getBrowserPolicies, over the auditlog table.
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, String> getAuditLogPolicies() {
        Context context = SamsungAgent.getApp();
        Map<Integer, String> policyMap = new HashMap<Integer, String>();
        Cursor cursor = context.getContentResolver()
                .query(KnoxProviderUtils.auditLog(), null, null, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    int policyType = cursor.getInt(cursor
                            .getColumnIndex("policykey"));
                    String value = cursor.getString(cursor
                            .getColumnIndex("policyvalue"));
                    policyMap.put(policyType, value);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return policyMap;
    }
    
    /**
     * Same key-to-value mapping as getBrowserPolicies, over the googleplay table.
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, String> getGooglePlayPolicies() {
        Context context = SamsungAgent.getApp();
        Map<Integer, String> policyMap = new HashMap<Integer, String>();
        Cursor cursor = context.getContentResolver()
                .query(KnoxProviderUtils.googlePlay(), null, null, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    int policyType = cursor.getInt(cursor
                            .getColumnIndex("policykey"));
                    String value = cursor.getString(cursor
                            .getColumnIndex("policyvalue"));
                    policyMap.put(policyType, value);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return policyMap;
    }

    
    /**
     * The argument is matched against the profiletype column, while the map is keyed by each row's
     * policykey. Rows of other profile types are never read.
     */
    public static Map<Integer, String> getProfilePolicies(
    		int policyType) {
        Context context = SamsungAgent.getApp();
        Map<Integer, String> policyMap = new HashMap<Integer, String>();
        String selection = "profiletype = ?";
        String[] selectionArgs = new String[] {String.valueOf(policyType)};
        Cursor cursor = context.getContentResolver()
                .query(KnoxProviderUtils.profile(), null, selection, selectionArgs,
                		null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    int policyKey = cursor.getInt(cursor
                            .getColumnIndex("policykey"));
                    String value = cursor.getString(cursor
                            .getColumnIndex("policyvalue"));
                    policyMap.put(policyKey, value);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return policyMap;
    }
    
    /**
     * Returns an empty list when there is no cursor or no Knox-targeted row.
     */
    public static List<KnoxEmailAccount> getEmailAccounts() {
        Context context = SamsungAgent.getApp();
        String selection = "target=?";
        String[] selectionArg = new String[]{String.valueOf(KnoxEmailAccount.TARGET_KNOX)};
        Cursor cursor = context.getContentResolver()
                .query(KnoxProviderUtils.emailAccounts(), null, selection,
                		selectionArg, null);
        List<KnoxEmailAccount> list = new ArrayList<KnoxEmailAccount>();
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    // Only TARGET_KNOX accounts are read. Each row is turned into an account object
                    // directly from the cursor.
                    list.add(new KnoxEmailAccount(cursor));
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }
    
    /**
     * Finds a Knox email account by the same four columns that updateEmailAccounts matches on.
     * Only the first matching row is returned, and the result is null when none matches or there
     * is no cursor.
     */
    public static KnoxEmailAccount getEmailAccount(String emailAddress, 
    		String serverAddress, String serverProtocol) {
        Context context = SamsungAgent.getApp();
        String selection = "email_address=? AND incoming_server_address=? AND " +
                "incoming_protocol=? AND target=?";
        String[] selectionArg = new String[] {
        		emailAddress, serverAddress, serverProtocol,
        		String.valueOf(KnoxEmailAccount.TARGET_KNOX)};
        Cursor cursor = context.getContentResolver()
                .query(KnoxProviderUtils.emailAccounts(), null, selection,
                        selectionArg, null);
        KnoxEmailAccount targetAccount = null;
        if (null != cursor) {
            if (cursor.moveToFirst()) {
               targetAccount = new KnoxEmailAccount(cursor);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return targetAccount;
    }

    /**
     * The first argument excludes rows at STATUS_DELETED. The second restricts the update to
     * TARGET_KNOX accounts.
     */
    public static int updateAllEmailProfiles(boolean policyApplied) {
        Context context = SamsungAgent.getApp();
        ContentValues cvs = new ContentValues();
        // true maps to STATUS_COMPLETED and false to STATUS_NEW, the same mapping the VPN bulk
        // updates use.
        cvs.put("status",
        		policyApplied ? KnoxEmailAccount.STATUS_COMPLETED : KnoxEmailAccount.STATUS_NEW);
        String selection = "status!=? AND target=?";
        String[] selectionArg = new String[] {
                String.valueOf(KnoxEmailAccount.STATUS_DELETED),
                String.valueOf(KnoxEmailAccount.TARGET_KNOX)};
        return context.getContentResolver().update(emailAccounts(), cvs, selection,
                selectionArg);
    }

	/**
	 * Returns the number of rows updated for the given type. The type becomes its selection
	 * argument through string concatenation, so 3 becomes the text 3.
	 */
	public static int updateDeviceAccountPolicyStatus(
			boolean policyApplied, int type) {
		Context context = SamsungAgent.getApp();
		// Device account rows use STATUS_SUCCESS for applied and STATUS_FAIL for not applied,
		// unlike the STATUS_COMPLETED/STATUS_NEW used by the VPN and email updates. Rows already at
		// STATUS_SUCCESS are skipped by the selection. Once a row is applied, a later failed apply
		// does not move it to STATUS_FAIL.
		int status = policyApplied ? DeviceAccountPolicyColumns.STATUS_SUCCESS : DeviceAccountPolicyColumns.STATUS_FAIL;
		ContentValues cvs = new ContentValues();
		cvs.put("status", status);
		String selection = "status <> 2 and type = ?";
		return context.getContentResolver().update(deviceAccountPolicyUri(), cvs, selection, 
				new String[]{"" + type});
	}
    
 	/**
 	 * Writes the boolean into policyresult on every profile row with policykey 825, whatever its
 	 * profiletype. deleteVPNModeOfOperation removes only those rows with that key whose
 	 * profiletype is -1.
 	 */
 	public static int updateVpnModeStatus(boolean policyApplied) {
        Context context = SamsungAgent.getApp();
        ContentValues cvs = new ContentValues();
        cvs.put("policyresult", policyApplied);
        String selection = "policykey = 825";
        return context.getContentResolver().update(profile(), cvs, selection, null);
    }
    
    /**
     * An account is identified by email address, incoming server address, incoming protocol and
     * TARGET_KNOX. Every matching row gets the same account id and status.
     */
    public static int updateEmailAccounts(KnoxEmailAccount clientEmailAccount, long accountId, int status) {
        // The identifying fields come from the client account object, while the stored account id
        // and status come from the method arguments, not from that object.
        String emailAddress = clientEmailAccount.emailAddress;
        String serverAddress = clientEmailAccount.incomingServerAddress;
        String serverProtocol = clientEmailAccount.incomingProtocol;
        Context context = SamsungAgent.getApp();
        ContentValues cvs = new ContentValues();
        cvs.put("account_id", accountId);
        cvs.put("status", status);
        String selection = "email_address=? AND incoming_server_address=? AND " +
                "incoming_protocol=? AND target=?";
        String[] selectionArg = new String[] {
                emailAddress, serverAddress, serverProtocol,
                String.valueOf(KnoxEmailAccount.TARGET_KNOX)};
        return context.getContentResolver().update(emailAccounts(), cvs, selection,
                selectionArg);
    }
    
    /**
     * The correlation id is matched against the name column, and only TARGET_KNOX rows are removed.
     */
    public static int deleteEmailAccount(String corelationId) {
        Context context = SamsungAgent.getApp();
        String where = "name=? AND target=?";
        String[] selectionArgs = new String[] {corelationId, 
        		String.valueOf(KnoxEmailAccount.TARGET_KNOX)};
        // Returns the count removed. Status is not checked, so matching rows at any status are
        // deleted.
        return context.getContentResolver().delete(emailAccounts(), where, selectionArgs);

    }
    
    /**
     * Overload keyed on the provider row id instead of the name. It is still limited to TARGET_KNOX.
     */
    public static int deleteEmailAccount(int accountId) {
        Context context = SamsungAgent.getApp();
        String where = "_id=? AND target=?";
        String[] selectionArgs = new String[] {String.valueOf(accountId), 
                String.valueOf(KnoxEmailAccount.TARGET_KNOX)};
        return context.getContentResolver().delete(emailAccounts(), where, selectionArgs);

    }
    
    /**
     * Builds one KnoxEmailPermission per row from the permisson_type and permission_value columns,
     * in cursor order and with duplicates kept. The first column name is looked up exactly as
     * written.
     */
    public static List<KnoxEmailPermission> getEmailPermissions() {
        Context context = SamsungAgent.getApp();
        List<KnoxEmailPermission> permissionList = new ArrayList<KnoxEmailPermission>();
        Cursor cursor = context.getContentResolver()
                .query(KnoxProviderUtils.emailPermissions(), null, null, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    int permissionType = cursor.getInt(cursor
                            .getColumnIndex("permisson_type"));
                    String permissionValue = cursor.getString(cursor
                            .getColumnIndex("permission_value"));
                    KnoxEmailPermission permission = 
                            new KnoxEmailPermission(permissionType, permissionValue);
                    permissionList.add(permission);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return permissionList;
    }

	/**
	 * Reads the JSON array stored in the list column of the first device account row of the given
	 * type whose status is not 4. Returns null when there is no cursor, no such row, or text that
	 * fails to parse, so callers must tell null apart from an empty list. Example: a stored value
	 * holding the strings a and b yields the list a, b, and an empty array yields an empty list
	 * that is not null.
	 */
	public static List<String> queryAdditionList(int type) {
		Context context = SamsungAgent.getApp();
		ContentResolver resolver = context.getContentResolver();

		String[] projection = new String[] { "list" };
		String selection = "status<>4 and type = ?";
		Cursor cursor = resolver.query(deviceAccountPolicyUri(), projection,
				selection, new String[] { "" + type }, null);
		// The early return happens before close, which is reached only with a live cursor.
		if (cursor == null) {
			return null;
		}

		List<String> list = null;
		// Only the first matching row is parsed, and any further rows of the same type are
		// ignored.
		if (cursor.moveToFirst()) {
			String jsonStr = cursor.getString(cursor
					.getColumnIndex("list"));
			try {
				JSONArray jsonArray = new JSONArray(jsonStr);
				list = new ArrayList<String>(jsonArray.length());
				for (int i = 0; i < jsonArray.length(); i++) {
					list.add(jsonArray.getString(i));
				}
			} catch (JSONException e) {
				// A parse failure is only printed. The list stays null, and the cursor is still
				// closed below.
				e.printStackTrace();
			}

		}
		cursor.close();
		return list;
	}

	/**
	 * Removes every device account row at status 4, which are the rows queryAdditionList skips.
	 * The deleted count is discarded.
	 */
	public static void deleteAdditionListWhichMarkedDelete() {
		Context context = SamsungAgent.getApp();
		ContentResolver resolver = context.getContentResolver();
		String selection = "status = 4";
		resolver.delete(deviceAccountPolicyUri(), selection, null);
	}
    
    /**
     * One KnoxApplicationPolicyItem per applications row, carrying its type, value and status. The
     * list is empty when there is no cursor.
     */
    public static List<KnoxApplicationPolicyItem> getApplicationPolicies() {
        Context context = SamsungAgent.getApp();
        List<KnoxApplicationPolicyItem> policis = new ArrayList<>();
        Cursor cursor = context.getContentResolver()
                .query(KnoxProviderUtils.applications(), null, null, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    int policyType = cursor.getInt(cursor
                            .getColumnIndex("policy_type"));
                    String value = cursor.getString(cursor
                            .getColumnIndex("policy_value"));
                    int status = cursor.getInt(cursor
                            .getColumnIndex("policy_status"));
                    KnoxApplicationPolicyItem item = new KnoxApplicationPolicyItem(policyType, value, status);
                    policis.add(item);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return policis;
    }
    
    /**
     * Projects only package_name from mobile app rows whose patition_key is global, keeping
     * duplicates and cursor order.
     */
    public static List<String> getGlobalMobileApps() {
        List<String> packageNameList = new ArrayList<>();
        String[] columns = new String[] { "package_name" };
        String selection = "patition_key=?";
        String[] selectionArg = new String[]{"global"};
        Context context = SamsungAgent.getApp();
        Cursor cursor = context.getContentResolver()
                .query(KnoxProviderUtils.mobileApps(), columns, selection, selectionArg, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    String packageName = cursor.getString(cursor
                            .getColumnIndex("package_name"));
                    packageNameList.add(packageName);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return packageNameList;
    }
    
    /**
     * Deletes application policy rows whose policy_status equals the argument and returns the
     * count removed. The number is written straight into the selection text.
     */
    public static int deleteKnoxApplicationPoliciesByStatus(int status) {
        Context context = SamsungAgent.getApp();
        return context.getContentResolver().delete(applications(), "policy_status="+status, null);
    }
    
    /**
     * Starts from STANDARD_CONTAINER and overwrites it for each container configuration row, so
     * the last row decides. With no cursor or no rows the default stands.
     */
    public static Knox2Manager.CONTAINER_TYPE getContainerConfigurationType() {
        Knox2Manager.CONTAINER_TYPE knoxContainerType = Knox2Manager.CONTAINER_TYPE.STANDARD_CONTAINER;
        Context context = SamsungAgent.getApp();
        Cursor cursor = context.getContentResolver()
                .query(KnoxProviderUtils.containerConfiguration(), null, null, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    int policyType = cursor.getInt(cursor
                            .getColumnIndex("container_type"));
                    // Each stored int is converted through Knox2Manager.CONTAINER_TYPE.valueOf,
                    // and only the value from the final row survives the loop.
                    knoxContainerType = Knox2Manager.CONTAINER_TYPE.valueOf(policyType);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return knoxContainerType;
    }
    
    /**
     * As in getContainerConfigurationType, the last row's container_name wins. LWC_DEFAULT_NAME is
     * kept only when no row is read at all.
     */
    public static String getContainerName() {
        String knoxName = LWC_DEFAULT_NAME;
        Context context = SamsungAgent.getApp();
        Cursor cursor = context.getContentResolver()
                .query(KnoxProviderUtils.containerConfiguration(), null, null, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    knoxName = cursor.getString(cursor
                            .getColumnIndex("container_name"));
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return knoxName;
    }
    
    /**
     * Same key-to-value mapping as the other policy readers, over the restrictions table.
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, String> getRestrictionPolices() {
        Context context = SamsungAgent.getApp();
        Map<Integer, String> policyMap = new HashMap<Integer, String>();
        Cursor cursor = context.getContentResolver()
                .query(KnoxProviderUtils.restrictions(), null, null, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    int policyType = cursor.getInt(cursor
                            .getColumnIndex("policykey"));
                    String value = cursor.getString(cursor
                            .getColumnIndex("policyvalue"));
                    policyMap.put(policyType, value);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return policyMap;
    }

    /**
     * One KnoxFirewall per firewalls row, built from policy_type and policy_value in cursor order.
     */
    public static List<KnoxFirewall> getFirewallPolicies() {
        Context context = SamsungAgent.getApp();
        List<KnoxFirewall> policis = new ArrayList<KnoxFirewall>();
        Cursor cursor = context.getContentResolver()
                .query(firewalls(), null, null, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    int policyType = cursor.getInt(cursor
                            .getColumnIndex("policy_type"));
                    String value = cursor.getString(cursor
                            .getColumnIndex("policy_value"));
                    KnoxFirewall item = new KnoxFirewall(policyType, value);
                    policis.add(item);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return policis;
    } 

	/**
	 * Looks up the first profile row with the given policykey. Its policyvalue, profiletype and
	 * policyresult are returned as strings under those same column names. The map is empty when no
	 * row matches, so a missing key means there was no row.
	 */
	public static Map<String, String> getProfile(int policykey) {
		Context context = SamsungAgent.getApp();
		String selection = "policykey = ?";
		Cursor cursor = context.getContentResolver().query(
				profile(),
				null,
				selection,
				new String[]{ "" + policykey}, null);
		Map<String, String> profilePol = new HashMap<String, String>();
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				String profile_value = cursor
						.getString(cursor
								.getColumnIndex("policyvalue"));
				String policy_type = cursor
						.getString(cursor
								.getColumnIndex("profiletype"));
				String profile_status = cursor
						.getString(cursor
								.getColumnIndex("policyresult"));
				profilePol.put("policyvalue", profile_value);
				profilePol.put("profiletype", policy_type);
				profilePol.put("policyresult", profile_status);
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return profilePol;
	}
    
    /**
     * Builds an item for every subprofilevalue row with the given policykey. Each item takes the
     * argument as its type, not a column value.
     */
    public static List<KnoxSubValueItem> getSubValueStatusProfile(int policykey) {
		Context context = SamsungAgent.getApp();
		String selection = "policykey = ?";
		Cursor cursor = context.getContentResolver().query(subProfileValue(),
				null, selection, new String[]{Integer.toString(policykey)}, null);
		List<KnoxSubValueItem> listSubValue = new ArrayList<KnoxSubValueItem>();
		if (null != cursor) {
			if (cursor.moveToFirst()) {
			    do {
				String policy_sub_value = cursor.getString(cursor
						.getColumnIndex("policy_subvalue"));
				int policy_sub_value_status = cursor.getInt(cursor
						.getColumnIndex("policy_subvalue_status"));
				
				KnoxSubValueItem item = new KnoxSubValueItem(policykey, 
						policy_sub_value, policy_sub_value_status);
				listSubValue.add(item);
			    } while (cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		// The list size is logged even when it is 0, which is what shows when no sub values are
		// stored for that key.
		LogUtil.debug(TAG, "subValue size " + listSubValue.size());
		return listSubValue;
	}
    
	/**
	 * Matches the item's type as policykey and its sub value. The status is always STATUS_DELETE,
	 * whatever the item holds, so items at any other status are never deleted.
	 */
	public static int deleteSubValueStatusProfile(KnoxSubValueItem subValue) {
		Context context = SamsungAgent.getApp();
		String selection = "policykey=? AND policy_subvalue=? AND policy_subvalue_status=?";
		return context.getContentResolver().delete(subProfileValue(), selection, 
				new String[] {Integer.toString(subValue.type), subValue.subValue, String.valueOf(KnoxSubValueItem.STATUS_DELETE)});

	}
    
	/**
	 * Removes profile rows with policykey 825 only when their profiletype is -1. Rows with that
	 * key and any other profiletype stay, and the delete count is dropped.
	 */
	public static void deleteVPNModeOfOperation() {
		Context context = SamsungAgent.getApp();
		String selection = "policykey = 825 and profiletype = -1";
		context.getContentResolver().delete(profile(), selection, null);
	} 
    
    /**
     * Each is/set pair below wraps one column of the policies/status table, and the pairs differ
     * only in the column name they pass.
     */
    public static boolean isPasscodePolicyChanged() {
        return isPolicyChanged("passcode_policy_changed");
    }
    
    public static void setPasscodePolicyChanged(boolean policyChanged) {
    	setPolicyChanged("passcode_policy_changed", policyChanged);
    }
    
    public static boolean isSSOPolicyChanged() {
        return isPolicyChanged("sso_policy_changed");
    }
    
    public static void setSSOPolicyChanged(boolean policyChanged) {
    	setPolicyChanged("sso_policy_changed", policyChanged);
    }
    
    public static boolean isVpnPolicyChanged() {
    	return isPolicyChanged("vpn_policy_changed");
    }
    
    public static void setVpnPolicyChanged(boolean policyChanged) {
    	setPolicyChanged("vpn_policy_changed", policyChanged);
    }

    public static boolean isGenericVpnPolicyChanged() {
        return isPolicyChanged("genericvpn_policy_changed");
    }

    public static void setGenericVpnPolicyChanged(boolean policyChanged) {
        setPolicyChanged("genericvpn_policy_changed", policyChanged);
    }

    public static boolean isPerAppVpnPolicyChanged() {
        return isPolicyChanged("perappvpn_policy_changed");
    }

    public static boolean isPerDeviceAppVpnPolicyChanged() {
        return isPolicyChanged("perdeviceappvpn_policy_changed");
    }

    public static boolean isPerAppVpn2PolicyChanged() {
        return isPolicyChanged("perappvpn2_policy_changed");
    }

    public static boolean isPerDeviceAppVpn2PolicyChanged() {
        return isPolicyChanged("perdeviceappvpn2_policy_changed");
    }

    public static void setPerAppVpnPolicyChanged(boolean policyChanged) {
        setPolicyChanged("perappvpn_policy_changed", policyChanged);
    }

    public static void setPerDeviceAppVpnPolicyChanged(boolean policyChanged) {
        setPolicyChanged("perdeviceappvpn_policy_changed", policyChanged);
    }

    public static void setPerAppVpn2PolicyChanged(boolean policyChanged) {
        setPolicyChanged("perappvpn2_policy_changed", policyChanged);
    }

    public static void setPerDeviceAppVpn2PolicyChanged(boolean policyChanged) {
        setPolicyChanged("perdeviceappvpn2_policy_changed", policyChanged);
    }

    public static boolean isBrowserPolicyChanged() {
        return isPolicyChanged("browser_policy_changed");
    }
    
    public static void setBrowserPolicyChanged(boolean policyChanged) {
    	setPolicyChanged("browser_policy_changed", policyChanged);
    }
    
    public static boolean isEmailAccountPolicyChanged() {
        return isPolicyChanged("emailaccount_policy_changed");
    }
    
    public static void setEmailAccountPolicyChanged(boolean policyChanged) {
    	setPolicyChanged("emailaccount_policy_changed", policyChanged);
    }
    
    public static boolean isEmailPermissionPolicyChanged() {
        return isPolicyChanged("emailpermission_policy_changed");
    }
    
    public static void setEmailPermissionPolicyChanged(boolean policyChanged) {
    	setPolicyChanged("emailpermission_policy_changed", policyChanged);
    }
    
    
    public static boolean isApplicationPolicyChanged() {
        return isPolicyChanged("application_policy_changed");
    }
    
    public static void setApplicationPoicyChanged(boolean policyChanged) {
    	setPolicyChanged("application_policy_changed", policyChanged);
    }
    
    public static boolean isRestrictionPolicyChanged() {
        return isPolicyChanged("restriction_policy_changed");
    }
    
    public static void setRestrictionPolicyChanged(boolean policyChanged) {
    	setPolicyChanged("restriction_policy_changed", policyChanged);
    }

    public static boolean isFirewallPolicyChanged() {
        return isPolicyChanged("firewall_policy_changed");
    }
    
    public static void setFirewallPolicyChanged(boolean policyChanged) {
    	setPolicyChanged("firewall_policy_changed", policyChanged);
    }
    
    public static boolean isDeviceAccountPolicyChanged() {
		return isPolicyChanged("device_account_policy_changed");
	}
    
    public static void setDeviceAccountPolicyChanged(boolean policyChanged) {
    	setPolicyChanged("device_account_policy_changed", policyChanged);
	}
    
    public static boolean isPremiumVpnPolicyChanged() {
		return isPolicyChanged("premium_vpn_policy_changed");
	}
    
    public static void setPremiumVpnPolicyChanged(boolean policyChanged) {
    	setPolicyChanged("premium_vpn_policy_changed", policyChanged);
	}
    
    public static boolean isAuditLogPolicyChanged() {
		return isPolicyChanged("auditlog_policy_changed");
	}
    
    public static void setAuditLogPolicyChanged(boolean policyChanged) {
    	setPolicyChanged("auditlog_policy_changed", policyChanged);
	}
    
    public static boolean isGooglePlayPolicyChanged() {
		return isPolicyChanged("googleplay_policy_changed");
	}
    
    public static void setGooglePlayPolicyChanged(boolean policyChanged) {
    	setPolicyChanged("googleplay_policy_changed", policyChanged);
    }
    
    public static boolean isTimaKeyStorePolicyChanged() {
		return isPolicyChanged("timakeystore_policy_changed");
	}
    
    public static void setTimaKeyStorePolicyChanged(boolean policyChanged) {
    	setPolicyChanged("timakeystore_policy_changed", policyChanged);
    }
    
    public static void setAdavancedRestrictionsPolicyChanged(boolean policyChanged) {
    	setPolicyChanged("advancedrestrictions_policy_changed", policyChanged);
    }
    
    public static boolean isAdavancedRestrictionsPolicyChanged() {
		return isPolicyChanged("advancedrestrictions_policy_changed");
	}
    
    public static boolean isExchangePolicyChanged() {
        return isPolicyChanged("exchange_policy_changed");
    }
    
    public static void setExchangePolicyChanged(boolean policyChanged) {
    	setPolicyChanged("exchange_policy_changed", policyChanged);
    }
    
    public static boolean isMultiFactorAuthenticationPolicyChanged() {
        return isPolicyChanged("multi_factor_authentication_policy_changed");
    }
    
    public static void setMultiFactorAuthenticationPolicyChanged(boolean policyChanged) {
    	setPolicyChanged("multi_factor_authentication_policy_changed", policyChanged);
    }
    
    public static boolean isKnoxBillingPolicyChanged() {
        return isPolicyChanged("knox_billing_policy_changed");
    }
    
    public static void setKnoxBillingPolicyChanged(boolean policyChanged) {
    	setPolicyChanged("knox_billing_policy_changed", policyChanged);
    }
    
    /**
     * Writes one value to 17 flag columns in a single update. The genericvpn, perdeviceappvpn,
     * perappvpn2, perdeviceappvpn2, device_account and premium_vpn flags are not in this set and
     * keep their values, so they change only through their own setters.
     */
    public static void setAllPoliciesChanged(boolean policyChanged) {
    	Context context = SamsungAgent.getApp();
    	ContentValues cv = new ContentValues();
    	cv.put("passcode_policy_changed", policyChanged);
    	cv.put("sso_policy_changed", policyChanged);
    	cv.put("vpn_policy_changed", policyChanged);
        cv.put("perappvpn_policy_changed", policyChanged);
    	cv.put("browser_policy_changed", policyChanged);
    	cv.put("emailaccount_policy_changed", policyChanged);
    	cv.put("emailpermission_policy_changed", policyChanged);
    	cv.put("application_policy_changed", policyChanged);
    	cv.put("restriction_policy_changed", policyChanged);
    	cv.put("firewall_policy_changed", policyChanged);
    	cv.put("auditlog_policy_changed", policyChanged);
    	cv.put("googleplay_policy_changed", policyChanged);
    	cv.put("timakeystore_policy_changed", policyChanged);
    	cv.put("advancedrestrictions_policy_changed", policyChanged);
    	cv.put("exchange_policy_changed", policyChanged);
    	cv.put("multi_factor_authentication_policy_changed", policyChanged);
    	cv.put("knox_billing_policy_changed", policyChanged);
        // With no selection, every row of policies/status receives these values.
        context.getContentResolver().update(policiesStatus(), cv, null, null);
    }

    /**
     * Reads the named flag from the first policies/status row and converts it with
     * SqliteUtils.intToBool. Defaults to true when there is no cursor or no row, so a missing
     * status record makes every area report as changed.
     */
    private static boolean isPolicyChanged(String column) {
        Context context = SamsungAgent.getApp();
        Cursor cursor = context.getContentResolver()
                .query(policiesStatus(), null, null, null, null);
        boolean isChanged = true;
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                int changed = cursor.getInt(cursor
                        .getColumnIndex(column));
                isChanged = SqliteUtils.intToBool(changed);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return isChanged;
    }
    
    /**
     * The update has no selection, so the named column is set on every policies/status row.
     */
    private static void setPolicyChanged(String column, boolean policyChanged) {
    	Context context = SamsungAgent.getApp();
    	ContentValues cv = new ContentValues();
    	cv.put(column, policyChanged);
        context.getContentResolver().update(policiesStatus(), cv, null, null);
    }
    
    /**
     * The Telravio check runs first. The rebranded authority is returned only when the release is
     * not a Telravio release and is a Samsung rebranded one. Every other case, including neither
     * check matching, falls back to the Telravio authority.
     */
    private static String getContentAuthority() {
    	// SamsungAgent.getApp() is called for each check. Because this method runs from the
    	// CONTENT_AUTHORITY initializer, both checks happen while the class is being initialized.
    	return SDKReleaseManager.isTelravioRelease(SamsungAgent.getApp()) ? 
    			CONTENT_AUTHORITY_TELRAVIO : 
    				SDKReleaseManager.isSamsungRebrandedRelease(SamsungAgent.getApp()) ? 
    						CONTENT_AUTHORITY_SAMSUNG_REBRANDED : 
    							CONTENT_AUTHORITY_TELRAVIO;    			
    }
    
    private static Uri userinfo() {
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_USERINFO).build();
    }
    
    private static Uri commands() {
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_COMMANDS).build();
    }

    private static Uri exchanges() {
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_EXCHANGES).build();
    }

    private static Uri passcodes() {
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_PASSCODES).build();
    }
    
    private static Uri ssos() {
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_SSOS).build();
    }
    
    private static Uri vpns() {
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_VPNS).build();
    }

    private static Uri genericVpns() {
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_GENERICVPNS).build();
    }
    
    private static Uri browsers() {
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_BROWSERS).build();
    }
    
    private static Uri policiesStatus() {
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_POLICIES).appendPath(PATH_STATUS).build();
    }
    
    private static Uri perAppVpns() {
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_PERAPPVPNS).build();
    }

    private static Uri perDeviceAppVpns() {
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_PERDEVICEAPPVPNS).build();
    }

    private static Uri perAppVpns2() {
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_PERAPPVPNS2).build();
    }

    private static Uri perDeviceAppVpns2() {
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_PERDEVICEAPPVPNS2).build();
    }
    
    private static Uri emailAccounts() {
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_EMAILACCOUNTS).build();
    }
    
    private static Uri emailPermissions() {
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_EMAILPERMISSIONS).build();
    }
    
    private static Uri applications() {
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_APPLICATIONS).build();
    }
    
    private static Uri restrictions() {
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_RESTRICTIONS).build();
    }

    private static Uri firewalls() {
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_FIREWALLS).build();
    }
    
    private static Uri auditLog() {
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_AUDITLOG).build();
    }
    
    private static Uri googlePlay() {
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_GOOGLEPLAY).build();
    }
    
    private static Uri profile() {
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_PROFILE).build();
    }
    
    /**
     * The mixed-case deviceAccountPolicies segment serves the device account status update,
     * queryAdditionList and the status-4 delete.
     */
    private static Uri deviceAccountPolicyUri() {
		return BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_DEVICE_ACCOUNT_POLICY).build();
	}
    
    private static Uri mobileApps() {
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_MOBILEAPPS).build();
    }
    
    /**
     * Read by both getContainerConfigurationType and getContainerName, each with its own query.
     */
    private static Uri containerConfiguration() {
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_CONTAINERCONFIGURATION).build();
    }
    
    /**
     * Used by getSubValueStatusProfile and deleteSubValueStatusProfile.
     */
    private static Uri subProfileValue() {
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_SUB_PROFILE_VALUE).build();
    }
}
