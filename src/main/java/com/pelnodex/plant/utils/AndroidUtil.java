/*
 * Static Android helpers: reading a device id with an ANDROID_ID fallback, typed reads and writes
 * to one private SharedPreferences file named by Constants.SYS_PACKAGE, sizing a ListView to the
 * summed height of its items, and reading the app's version name. Every preference method fetches
 * the file again and stores it in the static mShareConfig. That field therefore holds only the
 * latest lookup, and callers need no set order of calls. When StringUtil.isEmpty(key) is true,
 * getters return their default and save methods write nothing.
 */
package com.pelnodex.plant.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelnodex.plant.common.Constants;

/** 
 * 此类中封装了一些android开发过程中经常使用的方法，方便调用 
 */  
public class AndroidUtil{  
  
    // 保存配置项的SharedPreferences   
    private static SharedPreferences mShareConfig;

	/** 
     * 使用getSystemService(String name)方法来获取一个TelephonyManager手机管理， 
     * getDeviceId()方法获取先得到一个唯一的设备id，如果要是为空，采用 
     * Settings.Secure.ANDROID_ID获取设备id 
     *  
     * @param context 
     * @return 
     */  
    public static String getImeiId(Context context) {  
        TelephonyManager telephonyManager = (TelephonyManager) context  
                .getSystemService(Context.TELEPHONY_SERVICE);  
        String imei_id =  telephonyManager.getDeviceId();  
        // When the telephony device id is null, the ANDROID_ID setting is read instead and
        // returned.
        if(imei_id==null)  
        {  
            imei_id=Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);  
        }  
        return imei_id;  
    }  

    /** 
     * 获取指定key的Boolea值 
     *  
     * @param context 
     * @param key 
     * @return 
     */  
    public static boolean getBooleanByKey(Context context, String key) {  
        // A missing entry and a rejected key both give false, so the caller cannot tell them
        // apart.
        boolean value = false;  
        if (!StringUtil.isEmpty(key)) {  
            mShareConfig = context.getSharedPreferences(  
                    Constants.SYS_PACKAGE, Context.MODE_PRIVATE);  
            if (mShareConfig != null)  
                value = mShareConfig.getBoolean(key, false);  
        }  
        return value;  
    }  
  
    /** 
     * 获取指定key的String值 
     *  
     * @param context 
     * @param key 
     * @return 
     */  
    public static String getStringByKey(Context context, String key) {  
        // The two misses differ: a rejected key returns null, while a valid key with no stored
        // entry returns "".
        String value = null;  
        if (!StringUtil.isEmpty(key)) {  
            mShareConfig = context.getSharedPreferences(  
                    Constants.SYS_PACKAGE, Context.MODE_PRIVATE);  
            if (mShareConfig != null)  
                value = mShareConfig.getString(key, "");  
        }  
        return value;  
    }  
  
    /** 
     * 获取指定key的int值 
     *  
     * @param context 
     * @param key 
     * @return 
     */  
    public static int getIntByKey(Context context, String key) {  
        // Both misses return -1, so a stored value of -1 cannot be told apart from an absent one.
        int value = -1;  
        if (!StringUtil.isEmpty(key)) {  
            mShareConfig = context.getSharedPreferences(  
                    Constants.SYS_PACKAGE,Context.MODE_PRIVATE);  
            if (mShareConfig != null)  
                value = mShareConfig.getInt(key, -1);  
        }  
        return value;  
    }  
      
      
    /** 
     * 保存指定的key 
     *  
     * @param context 
     * @param key 
     * @param value 
     * @return 
     */  
    public static boolean saveBooleanByKey(Context context, String key,  
            boolean value) {
        // The result echoes the value argument whether or not anything was written.
        if (!StringUtil.isEmpty(key)) {  
            mShareConfig = context.getSharedPreferences(  
                    Constants.SYS_PACKAGE, Context.MODE_PRIVATE);  
            if (mShareConfig != null) {  
                SharedPreferences.Editor edit = mShareConfig.edit();  
                edit.putBoolean(key, value);  
                // SharedPreferences.commit writes synchronously on the calling thread before it
                // returns.
                edit.commit();  
            }  
        }  
        return value;  
    }  

    /** 
     * 保存String指定的key 
     *  
     * @param context 
     * @param key 
     * @param value 
     */  
    public static void saveStringByKey(Context context, String key, String value) {  
        if (!StringUtil.isEmpty(key)) {  
            mShareConfig = context.getSharedPreferences(  
                    Constants.SYS_PACKAGE, Context.MODE_PRIVATE);  
            if (mShareConfig != null) {  
                SharedPreferences.Editor edit = mShareConfig.edit();  
                edit.putString(key, value);  
                edit.commit();  
            }  
        }  
    }  
  
    /** 
     * 保存Int指定的key 
     *  
     * @param context 
     * @param key 
     * @param value 
     */  
    public static void saveIntByKey(Context context, String key, int value) {  
        if (!StringUtil.isEmpty(key)) {  
            mShareConfig = context.getSharedPreferences(  
                    Constants.SYS_PACKAGE, Context.MODE_PRIVATE);  
            if (mShareConfig != null) {  
                SharedPreferences.Editor edit = mShareConfig.edit();  
                edit.putInt(key, value);  
                edit.commit();  
            }  
        }  
    }  
    /** 
     * 设置ListView的高度 
     *  
     * @param listView 
     */  
    public static void setListViewHeightBasedOnChildren(ListView listView) {  
        // 获取ListView对应的Adapter  
        ListAdapter listAdapter = listView.getAdapter();   
  
        // Without an adapter there is nothing to measure, and the current height is left
        // unchanged.
        if (listAdapter == null) {  
            return;  
        }  
  
        int totalHeight = 0;  
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
            // Passing a null convertView inflates a fresh view for each item. measure(0, 0) uses
            // the UNSPECIFIED mode for both axes, so each item reports its natural height with no
            // width limit.
            View listItem = listAdapter.getView(i, null, listView);  
            listItem.measure(0, 0); // 计算子项View 的宽高  
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
        }  
  
        // The computed height is written back through setLayoutParams so that the ListView is laid
        // out again at the new size.
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        // One divider between each pair of items: three 100px items with 2px dividers give 300 + 2
        // * 2 = 304. An empty list gets no divider and a height of 0.
        params.height = totalHeight  
                + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));  
        // listView.getDividerHeight()获取子项间分隔符占用的高度  
        // params.height最后得到整个ListView完整显示需要的高度  
        listView.setLayoutParams(params);  
    }  
  
    /** 
     * 获取版本号 
     *  
     * @return 当前应用的版本号 
     */  
    public static String getCurrentVersion(Context context) {  
        // If the package lookup fails, the exception is printed and "" is returned.
        String version = "";  
        try {  
            PackageInfo info = context.getPackageManager().getPackageInfo(  
                    context.getPackageName(), 0);  
            version = info.versionName;  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  
        return version;  
    }  
  
}
