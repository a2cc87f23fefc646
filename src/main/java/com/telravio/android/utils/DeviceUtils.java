/*
 * Builds device identity strings and classifies Samsung enterprise SDK support for the rest of the
 * client. Display names and the persistent UDID both draw on getSerialString, which calls
 * getDeviceFlavor, which calls getDeviceMDMVersion. Each call to these repeats the reflective
 * EnterpriseDeviceManager lookup. SDK versions are read by reflection so the class still loads on
 * devices without the Samsung classes, where the lookups yield empty strings. Version strings are
 * mapped onto the two flavor enums by comparing them with the SDK version constants through
 * isFirstVersionEqualOrLaterThanSecond.
 */
package com.telravio.android.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.telravio.agent.samsung.utils.LogUtil;
import com.telravio.android.SDKReleaseManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public final class DeviceUtils {
	private static final String TAG = "DeviceUtils";

	//Definition for the SAFE SDK version string
	public static final String SAMSUNG_SAFE_V2 = "ENTERPRISE_SDK_VERSION_2";
	public static final String SAMSUNG_SAFE_V2_1 = "ENTERPRISE_SDK_VERSION_2_1";
	public static final String SAMSUNG_SAFE_V2_2 = "ENTERPRISE_SDK_VERSION_2_2";
	public static final String SAMSUNG_SAFE_V3 = "ENTERPRISE_SDK_VERSION_3";
	public static final String SAMSUNG_SAFE_V4 = "ENTERPRISE_SDK_VERSION_4";
	public static final String SAMSUNG_SAFE_V5 = "ENTERPRISE_SDK_VERSION_5";
	public static final String SAMSUNG_SAFE_V5_1 = "ENTERPRISE_SDK_VERSION_5_1";

	//Definition for the KNOX SDK version string
	public static final String SAMSUNG_KNOX_V1_0 = "KNOX_ENTERPRISE_SDK_VERSION_1_0";
	public static final String SAMSUNG_KNOX_V1_1_0 = "KNOX_ENTERPRISE_SDK_VERSION_1_1_0";
	public static final String SAMSUNG_KNOX_V1_2_0 = "KNOX_ENTERPRISE_SDK_VERSION_1_2_0";
	public static final String SAMSUNG_KNOX_V2_0 = "KNOX_ENTERPRISE_SDK_VERSION_2_0";
	public static final String SAMSUNG_KNOX_V2_1 = "KNOX_ENTERPRISE_SDK_VERSION_2_1";
	public static final String SAMSUNG_KNOX_V2_2 = "KNOX_ENTERPRISE_SDK_VERSION_2_2";
	
	//Definition for fingerprint feature string
	public static final String FINGERPRINT_FEATURE = "com.sec.feature.fingerprint_manager_service";

	// Devices that should be identified as SAFE V3 version.
	private final static List<SafeV3Obj> DECLARED_V3_OBJ = Arrays.asList(
		new SafeV3Obj("N5110UEFMI1", "konawifiue"),
		new SafeV3Obj("N5110UEFMI1", "konawifi")
	);
	
	/**
	 * Result of getDeviceKnoxFlavor; the mapping comes from that method's comparison chain, not
	 * from these ordinals.
	 */
	public enum DeviceKnoxFlavor {
		ANDROID_GENERIC,
		SAMSUNG_KNOX_V1,
		SAMSUNG_KNOX_V1_1_0,
		SAMSUNG_KNOX_V1_2_0,
		SAMSUNG_KNOX_V2,
		SAMSUNG_KNOX_V2_1,
		SAMSUNG_KNOX_V2_2
	}

	//Definition for Samsung Flavor 
	public enum DeviceFlavor {
		/**
		 * Declaration order is relied on: getSerialString compares ordinals against
		 * SAMSUNG_SAFE_V3, so ANDROID_GENERIC must stay first and the SAFE flavors must stay in
		 * ascending order.
		 */
		ANDROID_GENERIC,
		SAMSUNG_SAFE_V3,
		SAMSUNG_SAFE_V4,
		SAMSUNG_SAFE_V5,
		SAMSUNG_SAFE_V5_1
	}

	private DeviceUtils() {
		//do nothing
	}

	/**
	 * Get the device name from the bluetooth adapter, or generated from
	 * manufacturer and model, with a unique identifier appended.
	 */
	public static String getDeviceName(final Context context) {
		String deviceName = null;
		// Any exception from the Bluetooth adapter is logged and swallowed, so a failure here only
		// falls back to the generated name.
		try {
			BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			if (btAdapter != null) {
				deviceName = btAdapter.getName();
				LogUtil.debug(TAG, "deviceName:" + deviceName);
			}
		} catch (Exception ex) {
			LogUtil.warning(TAG, "Failed to obtain device name via bluetooth adapter hack.", ex);
		}
		// A null or empty Bluetooth name falls back to manufacturer plus model; both paths get the
		// same identifier suffix.
		return StringUtils.isEmpty(deviceName) ? getGeneratedDeviceName(context) : appendUniqueIdentifier(context, deviceName);
	}
	
	private static String getGeneratedDeviceName(Context context) {
		// Concatenating with an empty string turns a null model into the text "null" rather than
		// throwing.
		String deviceModelName = Build.MODEL + "";
		// capitalize only upper-cases the first character, so a manufacturer "samsung" and model
		// "SM-T" give "Samsung SM-T".
		String dname = (StringUtils.capitalize(Build.MANUFACTURER )+ " " + deviceModelName);
		return appendUniqueIdentifier(context, dname);
	}
	
	private static String appendUniqueIdentifier(Context context, String dname) {
		// append additional unique identifier
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Never empty: getSerialString substitutes NO_SERIAL_NUMBER, which is why the check below
		// compares against the sentinel.
		String tmSerial = getSerialString(context);
		String deviceIMEI = tm.getDeviceId();//may be null
		String simSerialNumber = tm.getSimSerialNumber();//may be null
		// SIM serial replaces the serial only when the device serial is the sentinel. A serial that
		// is still the sentinel counts as none, so the IMEI suffix follows.
		String deviceSerial = (tmSerial.equals(NO_SERIAL_NUMBER) && simSerialNumber != null) ? simSerialNumber
				: tmSerial;
		String devicePhoneNumber = (tm.getLine1Number()==null) ? "" : tm.getLine1Number();
		
		// At most one suffix is added, in priority phone number, then serial, then IMEI. Example:
		// no line number, serial sentinel, SIM serial null and IMEI "123" give "Samsung SM-T
		// (IMEI: 123)".
		if (!TextUtils.isEmpty(devicePhoneNumber)) {
			dname += (" (PN: " + devicePhoneNumber + ")");
		} else if (!TextUtils.isEmpty(deviceSerial) && !NO_SERIAL_NUMBER.equals(deviceSerial)) {
			dname += (" (SN: " + deviceSerial + ")");
		} else if (!TextUtils.isEmpty(deviceIMEI)) {
			dname += (" (IMEI: " + deviceIMEI + ")");
		}
		return dname;
	}
	
	/**
	 * Sentinel that getSerialString returns instead of an empty serial; callers compare against it
	 * to decide whether to use a SIM serial or device id.
	 */
	public final static String NO_SERIAL_NUMBER = "noSerialNumber";

	public static String getDeviceVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceProduct() {
		return Build.MODEL + "/" + Build.PRODUCT;
	}

	/**
	 * Returns a serial number: from the Samsung device inventory on SAFE V3
	 * or later devices, otherwise Build.SERIAL.
	 */
	public static String getSerialString(Context context) {
		DeviceFlavor flavor = getDeviceFlavor(context);
		String tmSerial;
		// Relies on DeviceFlavor declaration order, so every SAFE flavor from V3 upward uses the
		// reflective Samsung inventory lookup.
		if (flavor.ordinal() >= DeviceFlavor.SAMSUNG_SAFE_V3.ordinal()) {
			tmSerial = getSamsungSerialNumber(context);
		} else {
			tmSerial = Build.SERIAL;
		}
		// Both an empty Samsung result and a null or empty Build.SERIAL end here, so this method
		// never returns null or empty.
		if (TextUtils.isEmpty(tmSerial))
			tmSerial = NO_SERIAL_NUMBER;
		return tmSerial;
	}

	/**
	 * Get device unique id
	 */
	public static String getDeviceUDID(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The id is computed once and cached under this key; later calls return the stored value
		// even if ANDROID_ID, serial or IMEI change.
		String udid = preferences.getString("DEVICE_UDID", "");
		if (TextUtils.isEmpty(udid)) {
			// Combine ANDROID_ID with the device id or serial and the package name
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String tmDevice = tm.getDeviceId();
			String tmSerial = getSerialString(context);
			// Prefixing an empty string turns a null ANDROID_ID into the text "null" instead of a
			// null reference.
			String androidId = "" + Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			String uniqueID;
			// The device id replaces the serial only when the serial is the sentinel and the
			// device id is non-empty. Example: ANDROID_ID "a1" and serial "R58" give "a1-R58-"
			// followed by the package name hash.
			if (tmSerial.equals(NO_SERIAL_NUMBER) && !TextUtils.isEmpty(tmDevice))
				uniqueID = androidId + "-" + tmDevice;
			else
				uniqueID = androidId + "-" + tmSerial;

			String currentPackageName = context.getPackageName();
			// String.hashCode can be negative, in which case the suffix carries a minus sign after
			// the separator.
			uniqueID = uniqueID + "-" + currentPackageName.hashCode();
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("DEVICE_UDID", uniqueID);
			// commit writes synchronously, so the value is stored before this method returns.
			edit.commit();
			udid = uniqueID;
		}
		return udid;
	}

	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	@SuppressWarnings("rawtypes")
	private static String getSamsungSerialNumber(Context c) {
		String serialNumber = "";
		try {
			//Deal with Samsung specific device
			Class enterpriseDeviceManager = Class
					.forName("android.app.enterprise.EnterpriseDeviceManager");
			Method getDeviceInventory = enterpriseDeviceManager
					.getDeclaredMethod("getDeviceInventory");
			Constructor con = enterpriseDeviceManager
					.getConstructor(Context.class);
			// EnterpriseDeviceManager is built with the caller's Context through its public
			// one-argument constructor, then asked for its DeviceInventory.
			Object edm = con.newInstance(c);
			Object devIventoryObj = getDeviceInventory.invoke(edm);
			Class deviceInventory = Class
					.forName("android.app.enterprise.DeviceInventory");
			Method getSerialNumber = deviceInventory
					.getDeclaredMethod("getSerialNumber");
			String serialNumberObj = (String) getSerialNumber
					.invoke(devIventoryObj);
			if (null != serialNumberObj) {
				serialNumber = serialNumberObj.toString();
			} else {
				LogUtil.info(TAG, "Can't get serialNumber using default");
			}
		} catch (NoSuchMethodException e) {
			LogUtil.error(TAG, e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			LogUtil.error(TAG, e.getMessage(), e);
		} catch (InstantiationException e) {
			LogUtil.error(TAG,e.getMessage(), e);
		} catch (IllegalAccessException e) {
			LogUtil.error(TAG, e.getMessage(), e);
		} catch (InvocationTargetException e) {
			LogUtil.error(TAG, e.getMessage(), e);
		} catch (ClassNotFoundException e) {
			LogUtil.error(TAG ,e.getMessage(), e);
		}
		LogUtil.info(TAG, "serialNumber: " + serialNumber);
		return serialNumber;
	}
	
	/**
	 * Get KNOX SDK version
	 */
	@SuppressWarnings("rawtypes")
	public static String getKnoxSDKVersion(Context context) {
		String knoxSdkVersion = "";
		// Skip the KNOX lookup on old client releases.
		if (SDKReleaseManager.isOldClientRelease(context)) {
			LogUtil.info(TAG, "getKnoxSDKVersion, old client return");
			return knoxSdkVersion;
		}
		try {
			Class knoxManager = Class
					.forName("com.sec.enterprise.knox.EnterpriseKnoxManager");
			Method getInstance = knoxManager.getDeclaredMethod("getInstance");
			// getInstance is invoked with a null receiver, so it is called as a static method.
			Object knox = getInstance.invoke(null);
			Method getSdkVer = knoxManager.getDeclaredMethod("getVersion");
			Object knoxSdkVersionObj = getSdkVer.invoke(knox);

			if (null != knoxSdkVersionObj) {
				knoxSdkVersion = knoxSdkVersionObj.toString();
			}
		} catch (ClassNotFoundException e) {
			LogUtil.error(TAG , "Cannot get KNOX SDK version",e);
		} catch (NoSuchMethodException e) {
			LogUtil.error(TAG ,"Cannot get KNOX SDK version",e);
		} catch (IllegalArgumentException e) {
			LogUtil.error(TAG ,"Cannot get KNOX SDK version",e);
		} catch (IllegalAccessException e) {
			LogUtil.error(TAG ,"Cannot get KNOX SDK version",e);
		} catch (InvocationTargetException e) {
			LogUtil.error(TAG ,"Cannot get KNOX SDK version",e);
		}
		LogUtil.debug(TAG, "Knox version:" + knoxSdkVersion);
		return knoxSdkVersion;
	}
	
	/**
	 * Get Samsung SAFE SDK version
	 */
	@SuppressWarnings("rawtypes")
	public static String getDeviceMDMVersion(Context c) {
		String safeSdkVersion = "";
		// Devices matched by DECLARED_V3_OBJ skip reflection entirely and report the
		// SAMSUNG_SAFE_V3 string.
		if (isDeclaredV3Device()) {
			// Declared devices are treated as SAFE V3.
			safeSdkVersion = SAMSUNG_SAFE_V3;
		} else {
			try {
				Class enterpriseDeviceManager = Class
						.forName("android.app.enterprise.EnterpriseDeviceManager");
				Method getEnterpriseSdkVer = enterpriseDeviceManager
						.getDeclaredMethod("getEnterpriseSdkVer");
				Constructor con = enterpriseDeviceManager
						.getConstructor(Context.class);
				Object edm = con.newInstance(c);
				Object safeSdkVersionObj = getEnterpriseSdkVer.invoke(edm);

				if (null != safeSdkVersionObj) {
					safeSdkVersion = safeSdkVersionObj.toString();
				}
			} catch (ClassNotFoundException e) {
				LogUtil.info(TAG, "Can't find EnterpriseDeviceManager, not a Samsung SAFE device");
				return "";
			} catch (NoSuchMethodException e) {
				LogUtil.error(TAG ,"Cannot get SAFE SDK version",e);
			} catch (IllegalArgumentException e) {
				LogUtil.error(TAG ,"Cannot get SAFE SDK version",e);
			} catch (InstantiationException e) {
				LogUtil.error(TAG ,"Cannot get SAFE SDK version",e);
			} catch (IllegalAccessException e) {
				LogUtil.error(TAG ,"Cannot get SAFE SDK version",e);
			} catch (InvocationTargetException e) {
				LogUtil.error(TAG ,"Cannot get SAFE SDK version",e);
			}
			LogUtil.info(TAG, "Safe version:" + safeSdkVersion);
		}
		return safeSdkVersion;
	}

	public static boolean isDeclaredV3Device() {
		boolean isSafeV3 = false;
		// Stops at the first entry that reports a match; with no match the result stays false.
		for (SafeV3Obj v3Obj : DECLARED_V3_OBJ) {
			if (v3Obj.isCurrentV3Device()) {
				isSafeV3 = true;
				break;
			}
		}
		return isSafeV3;

	}
	
	/**
	 * Get device Flavor
	 */	
	public static DeviceFlavor getDeviceFlavor(Context c) {
		DeviceFlavor flavor;
		String safeSdkVersion = getDeviceMDMVersion(c);
		// Thresholds are tested from highest to lowest, so the first match is the highest flavor
		// the version reaches; a non-empty version below SAMSUNG_SAFE_V3 still maps to
		// ANDROID_GENERIC, as no SAFE V2 flavor exists.
		if (TextUtils.isEmpty(safeSdkVersion)) {
			flavor = DeviceFlavor.ANDROID_GENERIC;
		} else if (isFirstVersionEqualOrLaterThanSecond(safeSdkVersion,
				SAMSUNG_SAFE_V5_1)) {
			flavor = DeviceFlavor.SAMSUNG_SAFE_V5_1;
		} else if (isFirstVersionEqualOrLaterThanSecond(safeSdkVersion,
				SAMSUNG_SAFE_V5)) {
			flavor = DeviceFlavor.SAMSUNG_SAFE_V5;
		} else if (isFirstVersionEqualOrLaterThanSecond(safeSdkVersion,
				SAMSUNG_SAFE_V4)) {
			flavor = DeviceFlavor.SAMSUNG_SAFE_V4;
		} else if (isFirstVersionEqualOrLaterThanSecond(safeSdkVersion,
				SAMSUNG_SAFE_V3)) {
			flavor = DeviceFlavor.SAMSUNG_SAFE_V3;
		} else {
			flavor = DeviceFlavor.ANDROID_GENERIC;
		}
		LogUtil.debug(TAG, "Safe version:" + safeSdkVersion + " flavor: " + flavor);
		return flavor;
	}
	
	/**
	 * Get Device Knox Family
	 */
	public static DeviceKnoxFlavor getDeviceKnoxFlavor(String deviceKnoxVersion) {
		DeviceKnoxFlavor flavor = DeviceKnoxFlavor.ANDROID_GENERIC;
		// Same highest-first chain as getDeviceFlavor; a version reaching none of the thresholds
		// keeps the initial ANDROID_GENERIC.
		if (TextUtils.isEmpty(deviceKnoxVersion)) {
			flavor = DeviceKnoxFlavor.ANDROID_GENERIC;
		} else if (isFirstVersionEqualOrLaterThanSecond(deviceKnoxVersion,
				SAMSUNG_KNOX_V2_2)) {
			flavor = DeviceKnoxFlavor.SAMSUNG_KNOX_V2_2;
		} else if (isFirstVersionEqualOrLaterThanSecond(deviceKnoxVersion,
				SAMSUNG_KNOX_V2_1)) {
			flavor = DeviceKnoxFlavor.SAMSUNG_KNOX_V2_1;
		} else if (isFirstVersionEqualOrLaterThanSecond(deviceKnoxVersion,
				SAMSUNG_KNOX_V2_0)) {
			flavor = DeviceKnoxFlavor.SAMSUNG_KNOX_V2;
		} else if (isFirstVersionEqualOrLaterThanSecond(deviceKnoxVersion,
				SAMSUNG_KNOX_V1_2_0)) {
			flavor = DeviceKnoxFlavor.SAMSUNG_KNOX_V1_2_0;
		} else if (isFirstVersionEqualOrLaterThanSecond(deviceKnoxVersion,
				SAMSUNG_KNOX_V1_1_0)) {
			flavor = DeviceKnoxFlavor.SAMSUNG_KNOX_V1_1_0;
		} else if (isFirstVersionEqualOrLaterThanSecond(deviceKnoxVersion,
				SAMSUNG_KNOX_V1_0)) {
			flavor = DeviceKnoxFlavor.SAMSUNG_KNOX_V1;
		}
		
		return flavor;
	}
	
	/**
	 * Whether the specified feature is available
	 */
	public static boolean isFeatureAvailable(final Context context, String featureName) {
		// Asks PackageManager whether the system declares the feature, for example
		// FINGERPRINT_FEATURE.
		boolean isFeatureAva = context.getPackageManager().hasSystemFeature(
				featureName);
		LogUtil.debug(TAG,
				"isFeatureAvailable featureName: " + featureName
						+ " isFeatureAvailable" + isFeatureAva);
		return isFeatureAva;
	}
	
	public static boolean isFirstVersionEqualOrLaterThanSecond(String firstVersion, String secondVersion) {
		boolean ret = false;
		// A blank string on either side yields false, so an unknown version never counts as new
		// enough.
		if (StringUtils.isNotBlank(firstVersion) && StringUtils.isNotBlank(secondVersion)) {
			DefaultArtifactVersion first = new DefaultArtifactVersion(firstVersion);
			DefaultArtifactVersion second = new DefaultArtifactVersion(secondVersion);
			// Ordering comes from Maven's version comparison, not plain string order; equal
			// strings compare as 0 and return true, so comparing KNOX_ENTERPRISE_SDK_VERSION_2_0
			// with itself gives true.
			if (first.compareTo(second) >= 0) {
				ret = true;
			} else {
				ret = false;
			}
		}
		LogUtil.debug(TAG ,"firstVersion: " + firstVersion + " secondVersion: "
				+ secondVersion + "isFirstVersionEqualOrLaterThanSecond ret: " + ret);
		return ret;
	}

	
	/**
	 * Get Device Model
	 */
    public static String getModel() {
    	// Returns Build.PRODUCT, the same value as the part after the slash in getDeviceProduct.
    	return Build.PRODUCT;
    }

	/**
	 * Get Device ModelName
	 */
    public static String getModelName() {
    	// Returns Build.MODEL, the same value as the part before the slash in getDeviceProduct.
    	return Build.MODEL;
    }

	/**
	 * Get Device Manufacturer Name
	 */
    public static String getManufacturer() {
    	return Build.MANUFACTURER;
    }
}
