/*
 * Performs HTTP GET and POST calls either directly or on a three-thread pool, putting the body in
 * the shared ResponseResult field and the outcome in Failed. The async methods run the request on
 * a pool thread and store the result, then post the callback to the Handler's thread, where it can
 * read ResponseResult. When several requests are in flight, the last one to finish sets the field.
 */
package com.almenix.util;

import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 封装Web访问
 *
 */
public class WebRequester {
	private final ExecutorService executorService;
	private Handler mHandler;	
	public  String ResponseResult;
	/**
	 * Starts true and is set false after a successful read; no code here sets it back to true.
	 */
	public  Boolean Failed = true;	
	public  String mUserAgent = "";
	
	public WebRequester(Handler handler, String userAgent){
		executorService = Executors.newFixedThreadPool(3);
		mHandler = handler;		
		mUserAgent = userAgent;
	}
	
	/**
	 * The callback is posted only when both it and the handler are non-null; otherwise the result
	 * is stored without notice.
	 */
	public void PostRequest(final String strUrl, final String postData, final Runnable callback) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {				
				ResponseResult = Post(strUrl, postData);
				if (callback != null && mHandler != null){
					mHandler.post(callback);				
				}
			}
		});
	}
	
	public void SendRequest(final String strUrl, final Runnable callback) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				// Replies are decoded as gb2312 for every async GET.
				ResponseResult =Get(strUrl, "gb2312");
				if (callback != null && mHandler != null)
					mHandler.post(callback);
			}
		});
	}
	
	public String Post(String strUrl, String postData){
		return Post(strUrl, postData, mUserAgent);
	}
	
	/**
	 * 以Post方式请求数据
	 */
	public String Post(String strUrl, String postData, String userAgent) {	
		URL url = null;
		String retXml = "";

		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// A malformed URL leaves url null, so only a log line is written and an empty string is
		// returned.
		if (url != null) {
			HttpURLConnection urlConn = null;
			try {
				urlConn = (HttpURLConnection) url
						.openConnection();
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setRequestMethod("POST");
				urlConn.setRequestProperty("Charset", "UTF-8");
				urlConn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
				urlConn.setUseCaches(false);
				urlConn.setInstanceFollowRedirects(true);
				urlConn.setConnectTimeout(20 * 1000);
				
				if (!StrUtil.IsNullOrEmpty(userAgent))
				   urlConn.addRequestProperty("User-Agent", userAgent);
				
				urlConn.connect();
				OutputStream out = urlConn.getOutputStream();
				DataOutputStream data = new DataOutputStream(out);
				// The body is sent as UTF-8, matching the Content-Type header.
				byte[] xmlbyte = postData.getBytes("UTF-8");

				data.write(xmlbyte);
				data.flush();
				data.close();
				out.close();

				InputStream input = urlConn.getInputStream();
				// The reply is decoded with the platform default charset, and each line gets its
				// newline back.
				InputStreamReader inputReader = new InputStreamReader(input);
				BufferedReader reader = new BufferedReader(inputReader);
				StringBuffer sb = new StringBuffer();
				String inputLine;
				while ((inputLine = reader.readLine()) != null) {
					sb.append(inputLine).append("\n");
				}
				
				reader.close();
				inputReader.close();
				input.close();
				urlConn.disconnect();
				
				if (sb != null) {
					retXml = sb.toString();
				}
				Failed = false;
			} catch (IOException e) {
				e.printStackTrace();
				// On an I/O failure the connection is closed and the empty string is returned,
				// leaving Failed unchanged.
				if (urlConn != null)
					urlConn.disconnect();
			}
		} else {
			Log.i("TAG", "url is null");
		}
		
		return retXml;
	}
	
	public String Get(String pageURL, String encoding) {
		StringBuffer sb = new StringBuffer();
		BufferedReader in = null;

		try {
			// get URL content
			URL url = new URL(pageURL);
			in = new BufferedReader(new InputStreamReader(
					url.openStream(), encoding));
			String line;
			while ((line = in.readLine()) != null) {
				// Lines are joined with no separator, so line breaks in the page are lost.
				sb.append(line);
			}
			in.close();
			Failed = false;
		} catch (Exception e) {
			if (in != null)
				try { in.close(); } catch (IOException ex) { }
			// On failure the exception text is appended to anything already read and returned as
			// the body; only Failed tells it apart from real content.
			sb.append(e.toString());
			System.err.println(e);
			System.err.println("Usage:   java   HttpClient   <URL>   [<filename>]");
		}

		return sb.toString();
	}
}
