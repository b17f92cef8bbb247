package com.calriria;

import static org.junit.Assert.assertNotNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Runs the PC server stand-in (stubs/) in its own network namespace, reached from the phone at
 * PC_IP over a veth pair whose host end is TestApp.PHONE_IP, so that both can bind the UDP port.
 */
class TestPC implements AutoCloseable {
	static final String PC_IP = "198.51.100.2";
	static final String UDP_PORT = "10112", TCP_PORT = "10111";
	private static final String NAMESPACE = "gamepad-pc";

	private final Process mProcess;
	private final LinkedBlockingQueue<String> mLines = new LinkedBlockingQueue<>();

	TestPC(String name) throws Exception {
		// Skipped when the namespace already exists, so later tests reuse the veth pair; the /30
		// holds just the two addresses. Needs root.
		run("ip netns exec " + NAMESPACE + " true 2>/dev/null || { ip netns add " + NAMESPACE
				+ " && ip link add gp-host type veth peer name gp-pc && ip link set gp-pc netns " + NAMESPACE
				+ " && ip addr add " + TestApp.PHONE_IP + "/30 dev gp-host && ip link set gp-host up"
				+ " && ip netns exec " + NAMESPACE + " ip addr add " + PC_IP + "/30 dev gp-pc"
				+ " && ip netns exec " + NAMESPACE + " ip link set gp-pc up; }");
		// Starts the server with this JDK's java from target/test-classes, so the stubs must be
		// compiled there first.
		mProcess = new ProcessBuilder("ip", "netns", "exec", NAMESPACE, System.getProperty("java.home") + "/bin/java",
				"-cp", "target/test-classes", "com.calriria.stubs.PCServer", UDP_PORT, TCP_PORT, PC_IP, name, "1920x1080", "windows")
				.redirectErrorStream(true).start();
		// Draining the output keeps the server from blocking on a full pipe; lines queue for find.
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(mProcess.getInputStream(), "UTF-8"))) {
				for (String line; (line = in.readLine()) != null;) mLines.add(line);
			} catch (Exception e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		// Returns only once the server has printed its start line, after both sockets are bound.
		await("listening");
	}

	private static void run(String script) throws Exception {
		new ProcessBuilder("sh", "-c", script).inheritIO().start().waitFor();
	}

	/** The next line the server prints that contains the text, waiting up to 10 s and running the app's looper. */
	String await(String text) throws Exception {
		return awaitMatching(".*" + Pattern.quote(text) + ".*");
	}

	String awaitMatching(String regex) throws Exception {
		String line = find(regex, 10000);
		assertNotNull("the server never printed " + regex, line);
		return line;
	}

	/** The next line the server prints that matches, within ms, or null. */
	String find(String regex, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			String line = mLines.poll(20, TimeUnit.MILLISECONDS);
			// Lines that do not match are dropped, so a later find never sees them.
			if (line != null && line.matches(regex)) return line;
			TestApp.idle(0);
		}
		return null;
	}

	void stop() throws Exception {
		mProcess.destroy();
		mProcess.waitFor();
	}

	/** The app disconnects first: a TCP link that breaks under it reconnects and keeps the UDP port. */
	@Override
	public void close() throws Exception {
		TestApp.finish();
		stop();
	}
}
