package com.calriria.stubs;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the PC server, the program that presses keys and moves the mouse on the PC. It
 * presses nothing: it prints every message the phone sends, by UDP or TCP, and answers the two
 * service codes the phone waits for, by UDP to the header's ipAddress:port: code 3 (send back)
 * with the message itself and code 4 (PC info) with "#01,ip,name,WxH,os".
 *
 * Run: java stubs/com/calriria/stubs/PCServer.java UDP_PORT TCP_PORT IP NAME WxH OS
 */
public class PCServer {
	private static final Pattern ATTRIBUTE = Pattern.compile("(serviceCode|ipAddress|port)=\"([^\"]*)\"");
	private static final String END = "</CalriRia>";

	private static String sInfo;
	private static DatagramSocket sUDP;

	public static void main(String[] args) throws Exception {
		sInfo = "#01," + args[2] + "," + args[3] + "," + args[4] + "," + args[5];
		sUDP = new DatagramSocket(Integer.parseInt(args[0]));
		ServerSocket tcp = new ServerSocket(Integer.parseInt(args[1]));
		System.out.println("PC server listening on UDP " + args[0] + " and TCP " + args[1]);

		Thread tcpThread = new Thread(() -> {
			while (true) {
				try (Socket client = tcp.accept()) {
					readStream(client.getInputStream());
				} catch (Exception e) {
					System.out.println("TCP error: " + e);
				}
			}
		});
		tcpThread.setDaemon(true);
		tcpThread.start();

		byte[] buf = new byte[65536];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			sUDP.receive(packet);
			received("UDP", new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
		}
	}

	/** TCP carries the messages back to back: each one ends with its closing root tag. */
	private static void readStream(InputStream in) throws Exception {
		StringBuilder text = new StringBuilder();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			text.append(new String(buf, 0, n, StandardCharsets.UTF_8));
			for (int end; (end = text.indexOf(END)) >= 0;) {
				received("TCP", text.substring(0, end + END.length()).trim());
				text.delete(0, end + END.length());
			}
		}
	}

	private static synchronized void received(String transport, String message) throws Exception {
		System.out.println(transport + " " + message.replaceAll("\\s*\n\\s*", ""));
		System.out.flush();
		String code = "", ip = "", port = "";
		Matcher m = ATTRIBUTE.matcher(message);
		while (m.find()) {
			if (m.group(1).equals("serviceCode")) code = m.group(2);
			else if (m.group(1).equals("ipAddress")) ip = m.group(2);
			else port = m.group(2);
		}
		if (ip.isEmpty() || port.isEmpty()) return;
		String answer = code.equals("3") ? message : code.equals("4") ? sInfo : null;
		if (answer == null) return;
		byte[] data = answer.getBytes(StandardCharsets.UTF_8);
		sUDP.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), Integer.parseInt(port)));
	}
}
