/*
 * Helpers for checking a channel login token with the channel server. verify builds a signed JSON
 * body, post sends it over HTTP, calcMD5 makes the signature and getMetaString reads the app key
 * from manifest meta-data. Failures are not thrown but come back as empty strings, which callers
 * must treat as unverified.
 */
package com.zenrotor.huounion.aqianyou;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zenrotor.huounion.sdk.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public final class VerifyTool {
	private static String vurl="https://sid.spe.qian-you.com/verifyToken";
	
	/**
	 * Returns the digest as 32 lowercase hex characters, or an empty string if MD5 is unavailable.
	 */
	public static  String calcMD5(byte[] bs) {
		MessageDigest md5;
		String res="";

		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			return "";  
		}  
		md5.update(bs);
		
		byte[] digest = md5.digest();
		
		StringBuffer digestStr= new StringBuffer();
		
		for (int i = 0; i < digest.length; i++) {
			// The mask turns the signed byte into 0..255. Values below 16 get a leading zero, so
			// byte 0x0a becomes "0a" and each byte always gives two digits.
			int b = digest[i] & 0xFF;
			if(b<0x10){
				digestStr.append('0');
			}
			digestStr.append(Integer.toString(b, 16));
		}
		res= digestStr.toString();
		return res;
	}

	/**
	 * A failed package lookup or a missing metaData bundle throws and yields an empty string. A
	 * bundle without the key makes getString return null.
	 */
	public static String getMetaString(Context context, String key) {
		PackageManager localPackageManager = context.getPackageManager();
		String str = "";
		try {
			ApplicationInfo localApplicationInfo = localPackageManager.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			str = localApplicationInfo.metaData.getString(key);
		} catch (Exception localNameNotFoundException) {
			localNameNotFoundException.printStackTrace();

		}
		return str;
	}

	/**
	 * Returns the UTF-8 body on HTTP 200 and an empty string on any other status or exception.
	 * Connect and read timeouts are both 10 seconds.
	 */
	public static String post(String urlPath, String requerstData){
		StringBuffer responseMsg = new StringBuffer();
		HttpURLConnection conn = null;
		OutputStream outStream = null;
		InputStream inStream = null;
		try {
			URL url = new URL(urlPath);
			conn = (HttpURLConnection) url.openConnection();
			conn.setAllowUserInteraction(true);
			// setFollowRedirects is static, so it changes the default for every HttpURLConnection
			// in the process.
			HttpURLConnection.setFollowRedirects(true);
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			conn.setRequestProperty("contentType", "UTF-8");
			conn.setConnectTimeout(10* 1000);
			conn.setReadTimeout(10* 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			outStream = conn.getOutputStream();
			outStream.write(requerstData.getBytes());
			outStream.flush();
			int statecode = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == statecode) {
				byte[] bs = new byte[1024];
				int len = -1;
				responseMsg = new StringBuffer();
				inStream = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				// Reads in 1 KB chunks into a byte buffer and decodes only once at the end, so
				// multi-byte UTF-8 characters split across chunks stay intact.
				while ((len = inStream.read(bs)) > 0) {
					body.write(bs, 0, len);
				}
				responseMsg.append(new String(body.toByteArray(), "UTF-8"));
			} else {
				LogUtils.d(MessageFormat.format("连接url【{0}】返回状态码【{1}】，请求失败！", urlPath, statecode));
			}
		} catch (Exception e) {
			LogUtils.d(MessageFormat.format("连接url【{0}】返回状态码【{1}】，请求失败！", urlPath, e.getMessage()));
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return responseMsg.toString();
	}
	
	public static String verify(String sid, String userIdtmp,String gameId, String version, String channel,String ext,String appkey){
		String result = "";
		// Compares thread ids with the main looper's thread and returns empty there, since Android
		// forbids network calls on the main thread.
		if(Looper.getMainLooper().getThread().getId()==Thread.currentThread().getId()){
			LogUtils.d("不能通过主线程访问网络");
			return result;
		}
		
		// The fields are joined by "|" in a fixed order, so "g", "c", "u", "s", "v" and key "k"
		// give "g|c|u|s|v|k". The app key is signed but not sent in the body.
		String token_data = gameId + "|" + channel + "|" + userIdtmp + "|" + sid
				+ "|" + version + "|" + appkey;
		try {
			JSONObject jsonObject= new JSONObject();
			jsonObject.put("sid", sid);
			jsonObject.put("channel", channel);
			jsonObject.put("version", version);
			jsonObject.put("userId", userIdtmp);
			jsonObject.put("gameId", gameId);
			jsonObject.put("sign", calcMD5(token_data.getBytes()));
			LogUtils.d("登录认证: : "+vurl+"verifyToken__"+jsonObject.toString());
			result = post(vurl, jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;		
	}
}
