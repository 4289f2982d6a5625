/*
 * Static helpers for the account client: they read system properties through
 * SystemPropertiesProxy, falling back to defaults or to platform values, and use them to build the
 * server URL and the request headers. The remaining helpers turn an intent description into an
 * intent URI with getIntentUri, start whatever that URI resolves to with launchApp, and
 * form-encode JSON parameters for POST bodies. No method keeps state between calls, so they can be
 * called in any order.
 */
package com.mirino.account.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import com.mirino.account.MyAccountApplication;
import com.mirino.api.SystemPropertiesProxy;
import com.google.common.base.Strings;

import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.EBean;
import org.json.JSONObject;

/**
 * Declared as an AndroidAnnotations bean, but every member is static and can be used without an
 * instance.
 */
@EBean
public class Utils {
	
	private static String TAG = "com.uncube.account" + Utils.class.getSimpleName();
	
	public static final String WINDOWS_FRONTEND_ADDRESS = "bst.windowsFrontend.addr";
	/**
	 * Property key read by isPopupDisabled; its value must be a decimal integer used as a bitmask.
	 */
	public static final String APP_FEATURES = "bst.config.appsfeatures";
	
	public static final int CONNECTION_TIME_OUT = 5000;
	
	// Request Header Objects
	public static final String X_BS_COUNTRY = "x-bs-country";
	public static final String X_BS_VERSION = "x-bs-version";
	public static final String X_BS_OEM = "x-bs-oem";
	public static final String X_BS_GL_MODE = "x-bs-gl-mode";
	public static final String X_BS_USER_AGENT = "x-bs-user-agent";
	public static final String X_BS_GUID = "x-bs-guid";
	public static final String X_BS_LOCALE = "x-bs-locale";
	public static final String X_BS_APP_VERSION = "x-bs-app-version";
	public static final String X_BS_APP_EMAIL = "x-bs-app-email";
	public static final String X_BS_APP_SOURCE = "x-bs-app-source";
	public static final String X_BS_TOKEN = "x-bs-token";
	
	/**
	 * Default host used by getServerURL when the account server property is unset.
	 */
	private static String SERVER_URL = "bluestacks-cloud.appspot.com";
	
	/**
	 * Writes debug logs only when the application reports debug mode; in other builds the message
	 * is dropped.
	 */
	public static void logForTest(String tag, String msg){
		if(MyAccountApplication.isInDebugMode()){
			Log.d(tag, msg);
		}
	}
	
	/**
	 * The host can be overridden by a system property; web views get https, as everything else does.
	 */
	public static String getServerURL(Context context, boolean isWebView){
		String insideUrl = SystemPropertiesProxy.get(context, "bst.config.account_server_url", SERVER_URL);
		return "https://" + insideUrl + "/";
	}
	
	/**
	 * Builds a new mutable map on each call, so callers may add or change headers freely.
	 */
	public static Map<String, String> getHeaderForUrl(Context context, 
			final String token, final String email, final String source) {
        Map<String, String> headers = new HashMap<String, String>();
        // The country falls back to "US" and is upper-cased, so "in" becomes "IN".
        headers.put(X_BS_COUNTRY, 
        		SystemPropertiesProxy.get(context, "bst.config.country", "US").toUpperCase(Locale.ENGLISH));
        headers.put(X_BS_VERSION, 
        		SystemPropertiesProxy.get(context, "bst.config.version"));
        headers.put(X_BS_OEM, 
        		SystemPropertiesProxy.get(context, "bst.config.oem"));
        // Becomes "true" only when the property is exactly "1"; unset (default "-1") or any other
        // value gives "false".
        headers.put(X_BS_GL_MODE, 
        		SystemPropertiesProxy.get(context, "bst.config.GlMode",
        									"-1").equals("1") ? "true" : "false");
        // With version "4.1" and guid "AbC", the whole string is lower-cased, giving a fixed name
        // followed by "/4.1/abc gzip".
        headers.put(X_BS_USER_AGENT, 
        		String.format("%s/%s/%s gzip", "BlueStacks", 
        				SystemPropertiesProxy.get(context, "bst.config.version"), 
        				SystemPropertiesProxy.get(context, "bst.config.guid", "gamepop0-0000-0000-0000-gamepop00000"))
        				.toLowerCase(Locale.ENGLISH));
        headers.put(X_BS_GUID, 
        		SystemPropertiesProxy.get(context, "bst.config.guid", "gamepop0-0000-0000-0000-gamepop00000"));
        // The locale's toString form, such as "en_US".
        headers.put(X_BS_LOCALE, 
        		context.getResources().getConfiguration().locale.toString());
        logForTest(TAG, "context.getResources().getConfiguration().locale.toString()" + context.getResources().getConfiguration().locale.toString());
        // The token is stored as given; a HashMap accepts null here.
        headers.put(X_BS_TOKEN, token);
        headers.put(X_BS_APP_VERSION, "7004");
        // Email and source must be non-null, because both are lower-cased before being stored.
        headers.put(X_BS_APP_EMAIL, email.toLowerCase(Locale.ENGLISH));
        headers.put(X_BS_APP_SOURCE, source.toLowerCase(Locale.ENGLISH));
        return headers;

	}	
	
	/**
	 * When the guid property is unset or still holds the placeholder default, the device's
	 * ANDROID_ID is returned in its place.
	 */
	public static String getGuid(Context context){
		String guid = SystemPropertiesProxy.get(context, "bst.config.guid", "gamepop0-0000-0000-0000-gamepop00000");
		if (guid.equals("gamepop0-0000-0000-0000-gamepop00000")) {
			guid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return guid;
	}
	
	/**
	 * Tries bst.config.version first and falls back to ro.product.version; if both are unset, the
	 * result is "0.0.0.0000".
	 */
	public static String getProdVersion(Context context){
		String version = SystemPropertiesProxy.get(context, "bst.config.version", "0.0.0.0000");
		if (version.equals("0.0.0.0000")) {
			version = SystemPropertiesProxy.get(context,
					"ro.product.version", "0.0.0.0000");
		}
		return version;
	}
	
	public static String getMacAdress(Context context){
		// Goes through the application context to reach the Wi-Fi service.
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo connectionInfo = wm.getConnectionInfo();
		return connectionInfo.getMacAddress();
	}
	
	public static String getOEM(Context context) {
		String oem = SystemPropertiesProxy.get(context, "ro.product.oem").toLowerCase(
				Locale.ENGLISH);
		// A blank or whitespace-only ro.product.oem counts as missing, and bst.config.oem with its
		// own default is used in its place.
		if(oem.trim().equals("")){
			logForTest(TAG, "ro.product.oem not found, checking for bst.config.oem");
			oem = SystemPropertiesProxy.get(context, "bst.config.oem", "bluestacks")
				.toLowerCase(Locale.ENGLISH);
		} else {
			logForTest(TAG, "ro.product.oem found = " + oem);
		}
		return oem;
	}
	
	public static boolean isPopupDisabled(Context context) {
		// Throws NumberFormatException if the property is not a decimal integer; "1048576" has the
		// tested bit set and returns true.
		int appsFeatures = Integer.parseInt(SystemPropertiesProxy.get(context, Utils.APP_FEATURES, "0"));
		// 0x100000 is the BST_DISABLE_S2P bit
		if((appsFeatures & 0x100000) != 0){
			logForTest(TAG, "Disabled showing popup by BST_DISABLE_S2P bit");
			return true;
		}else {
			logForTest(TAG, "isPopupDisabled false");
			return false;
		}
	}
	
	/**
	 * Returns false only for an empty URI, a null package manager or an unparsable URI; every
	 * other path starts something and returns true, even when it falls back to the store page.
	 */
	public static boolean launchApp(Context context, String intentUri){
		if(Strings.isNullOrEmpty(intentUri)){
			return false;
		}else{
			PackageManager pm = context.getPackageManager();
			if(pm == null){
				logForTest(TAG, "Package manager is null, returning");
				return false;
			} else {
				try {
					Intent intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
					// Clears any selector and strips the URI-grant flags, so the parsed intent
					// resolves only on its own fields and carries no URI grants.
					intent.setSelector(null);
					intent.setFlags(intent.getFlags()
							& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
					
					List<ResolveInfo> activities=pm.queryIntentActivities(intent, 0);
					// Only the first resolved activity is checked, and it must be exported before
					// it is started.
					if(activities!=null && activities.size()>0 && activities.get(0).activityInfo.exported){
						logForTest(TAG, "activity found for intent action");
						if(Strings.isNullOrEmpty(intent.getAction()))
							intent.setAction(Intent.ACTION_VIEW);
						// NEW_TASK is needed to start an activity from a non-activity context.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						// Pins the launch to the first matching activity, in its own package.
						intent.setComponent(new ComponentName(activities.get(0).activityInfo.packageName, activities.get(0).activityInfo.name));
						context.startActivity(intent);
						return true;
					} else{
						// Reached when no exported activity matches; the same intent is then tried
						// as a service.
						List<ResolveInfo> services=pm.queryIntentServices(intent, 0);
						if(services!=null && services.size()>0 && services.get(0).serviceInfo.exported){
							logForTest(TAG, "service found for intent action");
							intent.setComponent(new ComponentName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name));
							context.startService(intent);
							return true;
						} else{
							//Redirect to play store
							Intent fallBackIntent = new Intent(Intent.ACTION_VIEW);
							// The last fallback opens the store app on the details page for the
							// intent's package.
							fallBackIntent.setPackage("com.android.vending");
							fallBackIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
							fallBackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							fallBackIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
							context.startActivity(fallBackIntent);
							return true;
						}
					
					}
				} catch (URISyntaxException e) {
					// A malformed URI is logged and reported as false, and nothing is launched.
					e.printStackTrace();
					return false;
				}
			}
		}
	}
	
	/**
	 * Returns an empty string when pkgName is null or empty; otherwise the intent is encoded with
	 * the intent: scheme.
	 */
	public static String getIntentUri(String pkgName, String action, String category,
			String component, String[] extras){
		String uri = "";
		if(Strings.isNullOrEmpty(pkgName)){
			return uri;
		} else {
			Intent intent =  new Intent();
			intent.setPackage(pkgName);
			intent.setAction(action);
			if(!Strings.isNullOrEmpty(category))
				intent.addCategory(category);
			if(!Strings.isNullOrEmpty(component))
				intent.setComponent(new ComponentName(pkgName, component));
			// Extras are applied only when the array length is a multiple of three; otherwise the
			// URI carries no extras at all.
			if(extras == null)
				return intent.toUri(Intent.URI_INTENT_SCHEME);
			else if(extras.length%3 != 0)
				return intent.toUri(Intent.URI_INTENT_SCHEME);
			// extras are triples of type, key, value
			for(int i = 0; i < extras.length; i += 3){
				String key = extras[i+1];
				String value = extras[i+2];
				String classType = extras[i];
				// A triple with an empty key or value is skipped, and so is a triple with an
				// unknown type.
				if(Strings.isNullOrEmpty(key)||Strings.isNullOrEmpty(value))
					continue;
				if(classType.equals("int")){
					// For example {"int","count","3"} stores the int 3 under "count"; a
					// non-numeric value throws NumberFormatException.
					intent.putExtra(key, Integer.parseInt(value));
				}else if(classType.equals("float")){
					// A "float" value is parsed with Double.parseDouble, so the extra is stored as
					// a double.
					intent.putExtra(key, Double.parseDouble(value));				
				}else if(classType.equals("string")){
					intent.putExtra(key, value);
				}else if(classType.equals("bool")){
					intent.putExtra(key, Boolean.parseBoolean(value));
				}else if(classType.equals("char")){
					// Only the first character of the value is kept.
					intent.putExtra(key, value.charAt(0));
				}
			}
			return intent.toUri(Intent.URI_INTENT_SCHEME);
		}
	}
	
	/**
	 * Produces application/x-www-form-urlencoded text such as "a=x+y&b=1" for {"a":"x y","b":1};
	 * an empty object gives "", and the pairs follow the JSONObject's key order.
	 */
	public static String getPostDataString(JSONObject params) throws Exception {

		StringBuilder result = new StringBuilder();
		boolean first = true;

		Iterator<String> itr = params.keys();

		while(itr.hasNext()){

			String key= itr.next();
			Object value = params.get(key);

			if (first)
				first = false;
			else
				result.append("&");

			// Both key and value are UTF-8 URL-encoded, so "&" and "=" inside them cannot break
			// the pairs apart.
			result.append(URLEncoder.encode(key, "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(value.toString(), "UTF-8"));

		}
		return result.toString();
	}
}
