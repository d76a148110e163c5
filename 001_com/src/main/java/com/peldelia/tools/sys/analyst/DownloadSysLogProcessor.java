/*
 * Downloads a dated system log from a remote application over HTTP and writes it to a local file.
 * doProcess reads five strings from args: IP, port, application name, date and target path. It
 * posts the date to a fixed page under the application path and streams a 200 response to disk in
 * 2048-byte chunks, updating progress as it goes. exit sets a flag that the copy loop checks
 * before writing each chunk.
 */
package com.peldelia.tools.sys.analyst;

import com.peldelia.tools.base.common.Processor;
import com.peldelia.tools.base.common.bean.ProcessResult;
import com.peldelia.tools.base.logger.AnaylstProgressor;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

/**
 * 下载远程服务器的系统日志
 */
public class DownloadSysLogProcessor implements Processor {

	@Override
	public ProcessResult doProcess(Object[] args) {
		ProcessResult result = new ProcessResult();
		// The casts and indexing run before the try, so a short array or a non-String element
		// throws out of doProcess instead of returning a failed result.
		String ip = (String)args[0];
		String port = (String)args[1];
		String appName = (String) args[2];
		String date = (String)args[3];
		String downloadFilePath = (String)args[4];
		try {
			AnaylstProgressor.showMessage("服务器信息---------------");
			AnaylstProgressor.showMessage("    IP  ：" + ip);
			AnaylstProgressor.showMessage("    端口：" + port);
			AnaylstProgressor.showMessage("    应用：" + appName);
			AnaylstProgressor.showMessage("    日期：" + date);
			AnaylstProgressor.showMessage("连接服务器...");
			// 连接服务器
			HttpClient httpClient = new HttpClient();
			// A non-numeric port raises NumberFormatException, which the outer handler turns into
			// a plain failure.
			httpClient.getHostConfiguration().setHost(ip, Integer.parseInt(port));
			HttpConnectionManagerParams managerParams = httpClient
					.getHttpConnectionManager().getParams();
			// 设置连接超时时间(单位毫秒)
			managerParams.setConnectionTimeout(30000);
			// 设置读数据超时时间(单位毫秒)
			managerParams.setSoTimeout(120000);
			
			// 生成NameValuePair数据分别代表Post请求的name/value
			String downloadURL = "/" + appName + "/common/eos6tools/downloadSysLog.jsp";
			NameValuePair dateParam = new NameValuePair("date", date);
			
			//使用PostMethod来访问一个URL对应的网页
			PostMethod postMethod = new PostMethod(downloadURL);
			
			postMethod.setRequestBody(new NameValuePair[] { dateParam });
			OutputStream out = null;
			try {
				//执行getMethod
				int statusCode = httpClient.executeMethod(postMethod);
				AnaylstProgressor.showMessage("正在下载系统日志...");
				if (statusCode != HttpStatus.SC_OK) {
					//请求失败
					AnaylstProgressor.showMessage("请求失败: " + postMethod.getStatusLine());
					result.setSuccess(false);
					return result;
				}
				AnaylstProgressor.setMinProcess(0);
				// Content length is -1 when the server sends none, and the long value is cast to
				// int for the progress range.
				int len = (int)postMethod.getResponseContentLength();
				AnaylstProgressor.setMaxProcess(len);
				AnaylstProgressor.startProgress();
				// 获取响应流
				InputStream body = postMethod.getResponseBodyAsStream();
			
				out = new BufferedOutputStream(new FileOutputStream(downloadFilePath));
				// With no body stream, an empty file is still created and the download reports
				// success.
				if (body != null) {
					byte[] data = new byte[2048];
					int length = 0;
					while ((length = body.read(data)) >= 0) {
						// Exit takes effect at the next chunk and leaves the partly written file
						// on disk.
						if (exitFlag) {
							out.close();
							result.setSuccess(false);
							return result;
						}
						out.write(data, 0, length);
						AnaylstProgressor.addProcess(length);
						
					}
				}
				out.flush();
				out.close();
				AnaylstProgressor.showMessage("下载完成！");
				AnaylstProgressor.showMessage("日志文件保存路径：" + downloadFilePath);
			} catch (HttpException e) {
				// 发生致命的异常，可能是协议不对或者返回的内容有问题,网络断开或者系统错误
				AnaylstProgressor.showMessage("请求失败！请求检查IP、端口是否正确，服务器是否运行正常！");
				AnaylstProgressor.showMessage(e.getMessage());
				e.printStackTrace();
				result.setSuccess(false);
				return result;
			} catch (IOException e) {
				// 发生网络异常
				e.printStackTrace();
				AnaylstProgressor.showMessage(e.getMessage());
				AnaylstProgressor.showMessage("网络异常！请确认服务器配置是否正确！");
				result.setSuccess(false);
				return result;
			} finally {
				// 释放连接
				postMethod.releaseConnection();
				if (out != null) {
					// Covers paths that leave before the explicit close, such as a write error. An
					// IOException from this close reaches the outer catch and marks failure.
					out.close();
				}
			}
			// Success is set only when the inner try finished without returning.
			result.setSuccess(true);
		} catch (Exception e) {
			AnaylstProgressor.showMessage("失败!" + e.getMessage());
			result.setSuccess(false);
		}
		return result;
	}

	/**
	 * Package-visible flag written by exit and read once per chunk in the copy loop.
	 */
	boolean exitFlag = false;
	
	@Override
	public void exit() {
		this.exitFlag = true;
	}

	@Override
	public boolean isAutoClose() {
		return true;
	}

	

}
