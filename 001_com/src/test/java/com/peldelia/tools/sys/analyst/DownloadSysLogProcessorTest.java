/*
 * Before each test, starts a loopback HttpServer on a free port that answers the download page
 * under context app with a zip holding logs/eos-sys.log, and records the body that was posted.
 * DownloadSysLogProcessor takes the host, port, context, date and target zip path. The success
 * test then unzips and analyses the file with SysLogLocalJobTest's helper. The failure test tries
 * a port that is not a number, an unknown context and a socket that does not speak HTTP, and
 * expects no zip to be left.
 */
package com.peldelia.tools.sys.analyst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldelia.tools.base.ua.bean.SysLogAnalystResult;
import com.peldelia.tools.comm.FileUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 下载、解压、导入、分析，与SysLogRemoteAction的调用方式一致，对端是测试自己起的回环HTTP服务
 */
public class DownloadSysLogProcessorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private String port;
	private String postedBody;

	/**
	 * One log line in the layout SysLogLocalJobTest.line writes, fixed to level P, parent null and
	 * user u1.
	 */
	static String line(String time, String reqId, String type, String name) {
		return "[2024-03-12 " + time + "][" + reqId + "][P][" + type + "][" + name
				+ "][][null][127.0.0.1][u1][u1name][2097152K][1048576K][]\n";
	}

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Only this path is served; HttpServer answers 404 for any other path, such as a different
		// context.
		server.createContext("/app/common/eos6tools/downloadSysLog.jsp", exchange -> {
			postedBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// r1 runs 1 s and r2 7 s, so with the 5 s slow limit only r2 is slow.
			String log = line("10:00:00.000", "r1", "Begin", "flowA") + line("10:00:01.000", "r1", "End", "flowA")
					+ line("10:00:02.000", "r2", "Begin", "flowA") + line("10:00:09.000", "r2", "End", "flowA");
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
				zip.putNextEntry(new ZipEntry("logs/eos-sys.log"));
				zip.write(log.getBytes(StandardCharsets.UTF_8));
			}
			// The length is known, so the reply is sent with a Content-Length.
			exchange.sendResponseHeaders(200, zipped.size());
			try (OutputStream out = exchange.getResponseBody()) {
				zipped.writeTo(out);
			}
		});
		server.start();
		// Read after start, because the real port is known only once the server is bound; the
		// processor takes it as a string.
		port = String.valueOf(server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void downloadsUnzipsImportsAndAnalyses() throws Exception {
		String zipPath = new File(tmp.getRoot(), "srv1_2024-03-12_1.zip").getPath();
		assertTrue(new DownloadSysLogProcessor()
				.doProcess(new String[] { "127.0.0.1", port, "app", "2024-03-12", zipPath }).isSuccess());
		// The posted body carries only the date.
		assertEquals("date=2024-03-12", postedBody);

		File unzipDir = tmp.newFolder("temp4unzip");
		assertTrue(FileUtil.unZip(zipPath, unzipDir.getPath()));
		SysLogAnalystResult result = SysLogLocalJobTest.analyse(unzipDir.listFiles());
		assertEquals(2, result.getFunctionMap().get("flowA").getReqCount());
		assertEquals(1, result.getSlowRequestList().size());
	}

	/** A port that is not a number, a failure status and an answer that is not HTTP all fail. */
	@Test
	public void failsWithoutAZip() throws Exception {
		String zipPath = new File(tmp.getRoot(), "x.zip").getPath();
		assertFalse(new DownloadSysLogProcessor()
				.doProcess(new String[] { "127.0.0.1", "80a", "app", "2024-03-12", zipPath }).isSuccess());
		// With context other, the server answers 404.
		assertFalse(new DownloadSysLogProcessor()
				.doProcess(new String[] { "127.0.0.1", port, "other", "2024-03-12", zipPath }).isSuccess());

		// Accepts one connection, answers with a line that is not an HTTP status, then reads until
		// the client closes.
		try (ServerSocket notHttp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread answer = new Thread(() -> {
				try (Socket s = notHttp.accept()) {
					s.getOutputStream().write("not http\r\n".getBytes(StandardCharsets.US_ASCII));
					s.shutdownOutput();
					s.getInputStream().readAllBytes();
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			answer.start();
			assertFalse(new DownloadSysLogProcessor().doProcess(new String[] { "127.0.0.1",
					String.valueOf(notHttp.getLocalPort()), "app", "2024-03-12", zipPath }).isSuccess());
			// Waits for the answering thread before the ServerSocket closes.
			answer.join();
		}
		// None of the failed attempts leaves a zip file behind.
		assertFalse(new File(zipPath).exists());
	}
}
