/*
 * Fetches content over HTTP through URLConnection and uploads a log archive through Apache
 * HttpClient. getInoputStreamFromUrl is the shared entry point: getFileFromUrl hands its stream to
 * FileUtils to save a file, and getTheContextFromUrl reads it into one string. doHttpClientPost
 * builds its client from getNewHttpClient and attaches username/password credentials for the
 * target host. It then posts the zip at FileUtils' log path as a multipart "file" part and reports
 * the outcome as a status string.
 */
package com.chinamobile.cmi.jego.util;

import com.chinamobile.cmi.jego.httpclient.mime.MultipartEntity;
import com.chinamobile.cmi.jego.httpclient.mime.content.ContentBody;
import com.chinamobile.cmi.jego.httpclient.mime.content.FileBody;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpDownloader {

	/**
	 * Holds the most recent URL that getInoputStreamFromUrl parsed successfully.
	 */
	private URL currentUrl = null;

	/**
	 * Compared by exact string equality with the status line, so a 200 under another protocol
	 * version, such as HTTP/1.0 200 OK, counts as a failure.
	 */
	public static final String HTTP_OK = "HTTP/1.1 200 OK";

	/**
	 * Returns 1 when FileUtils produced a file and 0 when it returned null or an IOException
	 * escaped. Any file already at savepath/savefilename is deleted first so the download replaces
	 * it.
	 */
	public int getFileFromUrl(String urlstring, String savepath, String savefilename) {
		int result = 1;
		FileUtils fileUtil = FileUtils.getInstance();
		try {

			if (fileUtil.isFileExits(savepath, savefilename)) {
				fileUtil.deleteFile(savefilename, savepath);
				result = 1;
			}
			InputStream inputStream = getInoputStreamFromUrl(urlstring);
			File file = fileUtil.writeInputStreamToSDCard(savepath, savefilename, inputStream);
			if (null != file) {
				result = 1;
			} else {
				result = 0;
			}
		} catch (IOException e) {
			result = 0;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the connection's input stream, or null if the URL is malformed or cannot be opened;
	 * both errors are printed, not thrown, and the caller must close the stream.
	 */
	public InputStream getInoputStreamFromUrl(String urlstring) {
		InputStream inputStream = null;
		try {
			currentUrl = new URL(urlstring);
			try {
				URLConnection urlConn = currentUrl.openConnection();
				inputStream = urlConn.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	/**
	 * Decodes with the platform default charset and joins lines with their breaks removed, so a
	 * body of "a\nb\n" yields "ab". Returns an empty string when no stream opens, and the text
	 * read so far if reading fails midway.
	 */
	public String getTheContextFromUrl(String urlstring) {
		String result = null;
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		try {
			try {
				InputStream in = getInoputStreamFromUrl(urlstring);
				if (in == null) {
					return sb.toString();
				}
				br = new BufferedReader(new InputStreamReader(in));
				String inputLine = null;
				while ((inputLine = br.readLine()) != null) {
					sb.append(inputLine);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		result = sb.toString();
		return result;
	}

	private static HttpDownloader instance = null;

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static HttpDownloader getInstance() {
		if (null == instance) {
			instance = new HttpDownloader();
		}
		return instance;
	}

	/**
	 * 创建支持http和https的HttpClient，创建失败时返回默认的DefaultHttpClient
	 */
	public static HttpClient getNewHttpClient() {
		// Pools connections for http on port 80 and https on port 443, with HTTP/1.1, a UTF-8
		// content charset and a 20000 ms connect timeout. If any step throws, the fallback client
		// has none of these settings.
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			HttpConnectionParams.setConnectionTimeout(params, 20000);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			return new DefaultHttpClient(ccm, params);
		}

		catch (Exception e) {
			return new DefaultHttpClient();
		}
	}

	/**
	 * 用HttpClient以POST方式上传日志压缩文件，并使用用户名密码进行认证
	 * 
	 * @param actionUrl
	 *            请求的URL地址,请求的目标地址
	 * @return 返回响应状态行或错误信息，发生异常时返回null
	 */
	public static String doHttpClientPost(String actionUrl) {
		// Returns null when an exception ends the attempt early, "file not found" when no zip
		// exists, or the raw status line for HTTP/1.1 200 OK. Otherwise it returns the status line
		// with a suffix, e.g. "HTTP/1.1 500 Internal Server Error log upload failed".
		LoggerUtil.d("REG", "HttpDownloader", "doHttpClientPost", "actionUrl_HW1 is " + actionUrl);
		String statu = null;
		try {
			LoggerUtil.d("GEN", "HttpDownloader", "doHttpClientPost", "start time");
			// 创建url资源
			URL url = new URL(actionUrl);
			String username = "upload";
			String pwd = "UPLOAD_PASSWORD";
			UsernamePasswordCredentials creds;
			creds = new UsernamePasswordCredentials(username, pwd);
			String strRealm = "FileStore Authenticate";
			String strHost = url.getHost();
			// getPort returns -1 when the URL has no explicit port, and AuthScope treats -1 as any
			// port of that host.
			int iPort = url.getPort();
			LoggerUtil.d("REG", "HttpDownloader", "doHttpClientPost", "iPort is : " + iPort);
			LoggerUtil.d("REG", "HttpDownloader", "doHttpClientPost", "strHost is : " + strHost);
			// The credentials are offered only to a challenge from this host, port and realm name.
			AuthScope authscope = new AuthScope(strHost, iPort, strRealm);
			BasicCredentialsProvider credsProvider = new BasicCredentialsProvider();
			credsProvider.setCredentials(authscope, creds);

			// 创建HttpClient对象
			HttpClient httpClient = getNewHttpClient();

			((AbstractHttpClient) httpClient).setCredentialsProvider(credsProvider);
			// 创建POST方法的实例
			HttpPost httppost = new HttpPost(actionUrl);

			File files = new File(FileUtils.getInstance().getLogZipPath());
			if (!files.exists()) {
				statu = "file not found";
			} else {
				// 创建一实体
				MultipartEntity mpEntity = new MultipartEntity();
				// 创建一表单元素 参数1 表单名称 参数2 具体内容
				ContentBody cbFile = new FileBody(files);
				mpEntity.addPart("file", cbFile);
				// 设置POST请求的实体
				httppost.setEntity(mpEntity);

				// 发送请求并获取响应状态
				try {
					HttpResponse httpResponse = httpClient.execute(httppost);
					statu = httpResponse.getStatusLine().toString();
					LoggerUtil.d("REG", "HttpDownloader", "doHttpClientPost", "statu =" + statu);

					if (!HTTP_OK.equals(statu)) {
						statu += " log upload failed";
					} else {
						Header[] head = httpResponse.getAllHeaders();
						for (Header hd : head) {
							LoggerUtil.d("REG", "HttpDownloader", "doHttpClientPost", "head name =" + hd.getName());
							LoggerUtil.d("REG", "HttpDownloader", "doHttpClientPost", "head value =" + hd.getValue());
						}
						// The body is read to the end only to be logged, before the finally block
						// shuts the manager down.
						String content = EntityUtils.toString(httpResponse.getEntity());

						LoggerUtil.d("REG", "HttpDownloader", "doHttpClientPost", "content =" + content);
					}
				} finally {
					// Releases every pooled connection, so this client cannot be reused after the
					// call.
					httpClient.getConnectionManager().shutdown();
				}
			}
		} catch (ConnectTimeoutException e) {

			// ConnectTimeoutException and ClientProtocolException extend IOException, so they must
			// be caught first. Each handler only logs, so statu stays null, or keeps the status
			// line if the failure came after it was read.
			LoggerUtil.d("REG", "HttpDownloader", "doHttpClientPost", "catch SocketTimeoutException or ConnectTimeoutException");
		} catch (MalformedURLException e) {
			LoggerUtil.d("REG", "HttpDownloader", "doHttpClientPost", "MalformedURLException");
		} catch (ClientProtocolException e) {
			LoggerUtil.d("REG", "HttpDownloader", "doHttpClientPost", "ClientProtocolException");
		} catch (IOException e) {
			LoggerUtil.d("REG", "HttpDownloader", "doHttpClientPost", "IOException");
		}
		return statu;
	}

}
