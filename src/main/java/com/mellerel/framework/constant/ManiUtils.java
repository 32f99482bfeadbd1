/*
 * Reads app configuration in two ways. One reads values from the application's manifest meta-data
 * through PackageManager, and the other reads an opid field from a JSON file in the assets, which
 * getOPID loads through readFileToString.
 */
package com.mellerel.framework.constant;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.elvano.bcore.base.BCoreLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**  
 * <p>Title: ManiUtils.java</p>  
 * <p>Description: xml中元数据工具</p>  
 */

public class ManiUtils {

	public static String getMetaDataValue(Context context,String metaName) {
		String metaValue = null;
		PackageManager pmManager = context.getPackageManager();
		try {
			ApplicationInfo appInfo = pmManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// A key missing from the meta-data, no meta-data at all, or an unknown package name
			// gives null. A value of any type that is present is returned through toString.
			if(appInfo != null && appInfo.metaData != null){
				Object value = appInfo.metaData.get(metaName);
				if (value != null) {
					metaValue = value.toString();
				}
			}
		} 
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();	} 

		return metaValue;
	}
	public static String getOPID(Context ct) {
		String result = "0";
		String config = readFileToString(ct,"bcore_module_config.json");
		if(!TextUtils.isEmpty(config)){
			try {
				JSONObject jsonObject = new JSONObject(config);
				// Walks yz_sdk, then the first entry of sdk_list, then extr, and reads opid. Any
				// missing key or malformed JSON throws and falls back to "0", and so does an empty
				// file, which skips parsing.
				result = jsonObject.getJSONObject("yz_sdk").getJSONArray("sdk_list").getJSONObject(0).getJSONObject("extr").getString("opid");
			} catch (Exception e) {
				result = "0";
				e.printStackTrace();
			}
		}
	        return result;
	}

    public static String readFileToString(Context ct,String fileName){
        BCoreLog.d("result", "read file: " + fileName);
        InputStream inStream = null;
        StringBuffer buff = new StringBuffer();
        BufferedReader br;
        try {
            inStream = ct.getAssets().open(fileName);

            br = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
            String newLine;
            // Lines are appended with no separator between them, so a multi-line file comes back
            // as one line. If the asset cannot be opened, the exception is logged and what was
            // read so far, often an empty string, is returned.
            buff.append(br.readLine());
            while (br.ready()){
                newLine = br.readLine();
                if (newLine == null){
                    newLine = "";
                }
                buff.append(newLine);
            }
            br.close();
            inStream.close();
        } catch (IOException e) {
            BCoreLog.w("result", "read config " + fileName + " IOException");
        } catch (Exception e) {
            BCoreLog.w("result", "read config " + fileName + " Exception: " + e.getMessage());
        }
        BCoreLog.v("result", "read file result: " + buff.toString());
        return buff.toString();
    }
}
