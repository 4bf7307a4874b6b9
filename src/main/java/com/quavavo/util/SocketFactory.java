/*
 * Opens plain TCP sockets and runs a line-based echo test: each numbered message goes out, one
 * reply line is read back, and both are printed to standard output.
 */
package com.quavavo.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketFactory {

	public static Socket connect(String location, int port) throws UnknownHostException, IOException {
		return new Socket(location, port);
	}

	public static void sendTestMessage(String name, Socket socket, int tries) throws IOException {
		String sndMessage, retMessage;

		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
		BufferedReader bread = new BufferedReader(new InputStreamReader(socket.getInputStream()));

		for (int i = 0; i < tries; i++) {
			// With name "A", the first pass sends "[A] Test message 1\n".
			sndMessage = "[" + name + "] Test message " + (i + 1) + "\n";
			System.out.println(sndMessage);
			bw.write(sndMessage);
			bw.flush();
			// Blocks until the peer sends a line, and yields null once the stream ends.
			retMessage = bread.readLine();
			System.out.println("[" + name + "] Server response:" + retMessage);
		}
		
		// Closing a socket's stream also closes the socket, so it cannot be reused after this
		// method.
		bw.close();
		bread.close();
	}
}
