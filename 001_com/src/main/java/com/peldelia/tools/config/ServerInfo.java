package com.peldelia.tools.config;

/**
 * One server entry of server.properties. toString gives the six fields joined by '|' in
 * constructor order, which is the form ServerConfigWin writes and split("\\|") reads back.
 * <p>
 * String.split drops trailing empty pieces, so an entry whose last field is empty would come back
 * with fewer than six fields and be skipped by the readers. The application name, which ServerInput
 * never leaves empty, is therefore the last field, and the two fields no caller shows (empty for
 * new entries) sit before it.
 */
public class ServerInfo {
	private String serverName;
	private String serverIP;
	private String serverPort;
	private String extra1;
	private String extra2;
	private String appName;

	public ServerInfo(String serverName, String serverIP, String serverPort, String extra1, String extra2, String appName) {
		this.serverName = serverName;
		this.serverIP = serverIP;
		this.serverPort = serverPort;
		this.extra1 = extra1;
		this.extra2 = extra2;
		this.appName = appName;
	}

	public String getServerName() {
		return serverName;
	}

	public String getServerIP() {
		return serverIP;
	}

	public String getServerPort() {
		return serverPort;
	}

	public String getAppName() {
		return appName;
	}

	/* ServerInput keeps these two unchanged when an entry is edited. */
	String getExtra1() {
		return extra1;
	}

	String getExtra2() {
		return extra2;
	}

	public String toString() {
		return serverName + "|" + serverIP + "|" + serverPort + "|" + extra1 + "|" + extra2 + "|" + appName;
	}
}
