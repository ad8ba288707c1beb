/*
 * Sends HTTP requests over HttpURLConnection and wraps each outcome in a RequestCallBackInfo. Get,
 * Post and PostFile all go through request(), which sets the client-id and login headers read from
 * shared preferences, writes a form or multipart body when one is given, and reads the reply.
 * setXutilsParmes adds the same headers to xutils requests, so both stacks identify the user the
 * same way. Calls share nothing but the stored login values, so they need no particular order.
 */
package com.obdario.model.net;

import android.os.Build;

import com.obdario.control.init.AppSetting;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.tools.AppTool;
import com.obdario.model.net.json.OperateJson;
import com.weihua.tools.SharePreferenceHelp;

import org.json.JSONObject;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP请求: 每个请求都带上客户端标识和登录用户(X-API-USERID, X-API-TOKEN, 登录时存在设置里的userid和token),
 * 服务器据此认出用户
 */
public class HttpNet {

	/**
	 * Timeouts are in milliseconds: 15 s to connect and 30 s to read. When either runs out, the
	 * IOException leaves RequestStatus false.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * 请求结果
	 */
	public static class RequestCallBackInfo {
		/** 是否收到服务器的回应 */
		public boolean RequestStatus = false;
		/** HTTP状态码 */
		public int ServerStatusCode = 0;
		/** 服务器返回的内容 */
		public String ServerCallBackInfo = null;
	}

	/**
	 * 服务器返回内容的解读: m_resultValue为errno(0成功), m_msg为content
	 */
	public static class ExplainRequestInfo {
		/**
		 * Stays -1 when errno is absent, so only an explicit errno of 0 counts as success.
		 */
		public int m_resultValue = -1;
		public String m_msg = "";

		/** type为解读方式, 调用处都是0(errno/content) */
		public static ExplainRequestInfo Explain(String body, int type) {
			ExplainRequestInfo info = new ExplainRequestInfo();
			JSONObject json = OperateJson.ReadJsonString(body, false);
			info.m_resultValue = OperateJson.getInt(json, "errno", -1);
			info.m_msg = OperateJson.getString(json, "content");
			return info;
		}
	}

	/** GET, 参数放在地址后 */
	public static RequestCallBackInfo Get(String url, Map<String, String> params) {
		String query = encode(params);
		return request(query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query, null, null, null, null);
	}

	/** POST表单 */
	public static RequestCallBackInfo Post(String url, Map<String, String> params) {
		return request(url, encode(params), null, null, null);
	}

	/** POST multipart: 参数和一个文件(fileKey为文件的字段名) */
	public static RequestCallBackInfo PostFile(String url, Map<String, String> params, String fileKey, String filePath) {
		return request(url, null, params, fileKey, filePath);
	}

	/**
	 * Only one body mode applies: form is checked before multipart, and with neither the request
	 * goes out as a GET with no body. RequestStatus becomes true whenever any reply is read, even
	 * a 404 or 500, so callers must still check ServerStatusCode. Only an IOException leaves it
	 * false with code 0.
	 */
	private static RequestCallBackInfo request(String url, String form, Map<String, String> multipartParams,
			String fileKey, String filePath) {
		RequestCallBackInfo info = new RequestCallBackInfo();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// All headers must be set before getOutputStream or getResponseCode opens the
			// connection, because the connection rejects header changes after that.
			conn.setRequestProperty("User-Agent", getUserAgent());
			conn.setRequestProperty("X-API-UA", getUserAgent());
			conn.setRequestProperty("X-API-USERID", login().getStringValue("userid"));
			conn.setRequestProperty("X-API-TOKEN", login().getStringValue("token"));
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			} else if (fileKey != null) {
				writeMultipart(conn, multipartParams, fileKey, filePath);
			}
			info.ServerStatusCode = conn.getResponseCode();
			// Replies of 400 and up are read from the error stream so their body is still
			// captured. That stream can be null, which gives an empty string.
			InputStream in = info.ServerStatusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
			info.ServerCallBackInfo = in == null ? "" : new String(readAll(in), "UTF-8");
			info.RequestStatus = true;
		} catch (IOException e) {
			AppLogs.PrintLog("HttpNet", url + " " + e);
		} finally {
			if (conn != null) {
				// Disconnect runs on both success and failure, so the connection is always
				// released.
				conn.disconnect();
			}
		}
		return info;
	}

	private static void writeMultipart(HttpURLConnection conn, Map<String, String> params, String fileKey,
			String filePath) throws IOException {
		// A random UUID is used as the boundary, so it is unlikely to appear inside field values
		// or file bytes.
		String boundary = UUID.randomUUID().toString();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Each text field becomes its own part, and a null value is sent as empty text.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
						+ nonNull(e.getValue()) + "\r\n").getBytes("UTF-8"));
			}
		}
		File file = new File(filePath);
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileKey + "\"; filename=\""
				+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		FileInputStream in = new FileInputStream(file);
		out.write(readAll(in));
		// The final boundary ends with a trailing -- to mark the end of the body. The file stream
		// has already been closed by readAll.
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	private static String encode(Map<String, String> params) {
		StringBuilder s = new StringBuilder();
		if (params != null) {
			try {
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (s.length() > 0) {
						s.append('&');
					}
					// Keys and values are URL-encoded as UTF-8 and joined with '&'; for example,
					// {a: "1", b: null} gives a=1&b=. Fields come out in the map's own iteration
					// order, so a LinkedHashMap keeps the order they were put in.
					s.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(nonNull(e.getValue()), "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported by Java, so this branch is not reached in practice.
				throw new IllegalStateException(e);
			}
		}
		return s.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		try {
			// Reads in 8 KB chunks until the end of the stream (-1). The finally block closes the
			// input even when a read throws.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	/** 登录时保存的用户 */
	private static SharePreferenceHelp login() {
		return SharePreferenceHelp.getInstance(AppSetting.ThisApplication);
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	/** 给xutils的请求加上与HttpNet相同的客户端标识和登录用户 */
	public static void setXutilsParmes(RequestParams params) {
		params.addHeader("User-Agent", getUserAgent());
		params.addHeader("X-API-UA", getUserAgent());
		params.addHeader("X-API-USERID", login().getStringValue("userid"));
		params.addHeader("X-API-TOKEN", login().getStringValue("token"));
	}

	/** 记录xutils请求的错误, 返回HTTP状态码(不是HTTP错误时为0) */
	public static int setXutilsErrorHttpcode(Throwable ex) {
		AppLogs.PrintLog("HttpNet", String.valueOf(ex));
		// Timeouts and other non-HTTP failures give 0, so a 0 means no HTTP status was received.
		return ex instanceof HttpException ? ((HttpException) ex).getCode() : 0;
	}

	/** 客户端标识: 应用名-Android/版本/机型 */
	public static String getUserAgent() {
		// Built from a fixed app prefix, the app version name and the device model, for example
		// prefix-Android/2.1/SM-G950F.
		return "weiling-Android/" + AppTool.getVersionName() + "/" + Build.MODEL;
	}

	/** 语音SDK里本应用的账号 */
	public static String getSDKSpan() {
		return "weiling";
	}

	/** 语音SDK里本应用的密钥 */
	public static String getSDKToken() {
		return "weiling-android";
	}
}
