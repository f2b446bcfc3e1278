package co.kr.cynelix.cowontwit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/**
 * Runs the stand-in server of stubs/twitter as its own process and points the app at it through
 * settings alone: twitter4j's system properties, the JVM's proxy (bit.ly and TwitPic have fixed
 * hosts) and its trust store (xAuth goes over TLS).
 */
final class StandIn {

	private static Process server;
	private static int http, https;

	static void start() throws IOException {
		http = freePort();
		https = freePort();
		restart();
	}

	/** Starts the server again from the seed, on the ports the app is pointed at. */
	static void restart() throws IOException {
		stop();
		File dir = new File("target/standin");
		dir.mkdirs();
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/twitter/TwitterStandIn.java", "--data", "stubs/twitter/seed.txt",
				"--http", "" + http, "--https", "" + https, "--dir", dir.getPath())
				.redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		String line;
		while (!"READY".equals(line = out.readLine())) {
			if (line == null)
				throw new IOException("the stand-in server did not start");
			System.out.println(line);
		}
		new Thread() {
			public void run() {
				try {
					while (out.readLine() != null) {
					}
				} catch (IOException e) {
				}
			}
		}.start();
		System.setProperty("twitter4j.restBaseURL", "http://localhost:" + http + "/1/");
		System.setProperty("twitter4j.searchBaseURL", "http://localhost:" + http + "/");
		System.setProperty("twitter4j.oauth.accessTokenURL", "http://localhost:" + https + "/oauth/access_token");
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + http);
		// twitter4j would take the JVM proxy too, and xAuth's TLS cannot pass it
		System.setProperty("twitter4j.http.proxyHost", "");
		System.setProperty("javax.net.ssl.trustStore", new File(dir, "trust.p12").getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	static void stop() {
		if (server != null) {
			server.destroy();
			try {
				server.waitFor();
			} catch (InterruptedException e) {
			}
		}
		server = null;
	}

	private static int freePort() throws IOException {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}
}
