/*
 * Stand-in for the log-download page of an EOS application (common/eos6tools/downloadSysLog.jsp),
 * which the remote system-log analysis calls. Not part of the plug-in; start it with
 *
 *     java stubs/EosLogServer.java <port> <logdir>
 *
 * It listens on the loopback address. A POST of date=yyyy-MM-dd to
 * /<any application>/common/eos6tools/downloadSysLog.jsp answers with a zip of the system log files
 * in <logdir> (names eos-sys.* or system.*) that hold records of that date, that is lines starting
 * with "[yyyy-MM-dd "; the zip is empty when none do. Other paths and methods get a failure status.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class EosLogServer {
	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java stubs/EosLogServer.java <port> <logdir>");
			System.exit(2);
		}
		File logDir = new File(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			try {
				answer(exchange, logDir);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		System.out.println("EosLogServer on " + server.getAddress() + " over " + logDir.getAbsolutePath());
	}

	static void answer(HttpExchange exchange, File logDir) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (!path.matches("/[^/]+/common/eos6tools/downloadSysLog\\.jsp")) {
			send(exchange, 404, ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (!exchange.getRequestMethod().equals("POST")) {
			send(exchange, 405, "POST only".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String date = null;
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals("date")) {
				date = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}")) {
			send(exchange, 400, "date=yyyy-MM-dd expected".getBytes(StandardCharsets.UTF_8));
			return;
		}
		File[] files = logDir.listFiles();
		if (files == null) {
			send(exchange, 500, ("no log folder: " + logDir).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Arrays.sort(files);
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
			for (File file : files) {
				String name = file.getName();
				if (!file.isFile() || !(name.startsWith("eos-sys.") || name.startsWith("system."))) {
					continue;
				}
				String prefix = "[" + date + " ";
				boolean hasDate;
				// ISO-8859-1 reads any bytes; the records' time stamps are ASCII
				try (var lines = Files.lines(file.toPath(), StandardCharsets.ISO_8859_1)) {
					hasDate = lines.anyMatch(line -> line.startsWith(prefix));
				}
				if (hasDate) {
					zip.putNextEntry(new ZipEntry(name));
					Files.copy(file.toPath(), zip);
					zip.closeEntry();
				}
			}
		}
		System.out.println("date=" + date + ": " + zipped.size() + " bytes");
		exchange.getResponseHeaders().set("Content-Type", "application/zip");
		send(exchange, 200, zipped.toByteArray());
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
		exchange.close();
	}
}
