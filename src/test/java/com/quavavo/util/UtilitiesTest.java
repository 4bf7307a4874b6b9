/*
 * Covers assorted utilities: AES encryption, checked by decrypting with the JDK Cipher; the MD5
 * hex digest; reading servlets from a web.xml; the chargeable weight rule; and SocketFactory
 * talking to a server thread on the local machine. Each test builds its own input, with files in a
 * TemporaryFolder and the socket on a free loopback port.
 */
package com.quavavo.util;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilitiesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aesEncryptsThePaddedText() throws Exception {
        AESKey key = new AESKey("k3y-of-the-tests", "iv-of-the-tests!");
        String encrypted = new AESEncryption(key).encrypt("hello world");

        // Decrypting with NoPadding shows that encrypt pads the text itself with
        // CommonUtil.padString and returns MIME Base64; the decrypted bytes must equal the padded
        // string.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key.getKey(), key.getIvspec());
        byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(encrypted));
        assertEquals(CommonUtil.padString("hello world"), new String(plain));
    }

    @Test
    public void md5GivesTheHexDigest() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.encrypt("abc"));
    }

    @Test
    public void servletListReadsWebXml() throws Exception {
        File webxml = folder.newFile("web.xml");
        FileWriter w = new FileWriter(webxml);
        // Two servlets, one with an id attribute, a filter mapping to be ignored, and a servlet
        // mapping with two url-patterns.
        w.write("<?xml version=\"1.0\"?>\n<web-app>"
                + "<servlet id=\"s1\"><servlet-name>page</servlet-name><servlet-class>a.Page</servlet-class></servlet>"
                + "<servlet><servlet-name>sfx</servlet-name><servlet-class>a.Sfx</servlet-class></servlet>"
                + "<filter-mapping><filter-name>f</filter-name><url-pattern>/*</url-pattern></filter-mapping>"
                + "<servlet-mapping><servlet-name>page</servlet-name><url-pattern>/page/*</url-pattern><url-pattern>/p/*</url-pattern></servlet-mapping>"
                + "<servlet-mapping><servlet-name>sfx</servlet-name><url-pattern>/sfx/*</url-pattern></servlet-mapping>"
                + "</web-app>");
        w.close();
        ServletList list = new ServletList(webxml);
        // Names come in document order; a servlet without an id gives null, and an unknown name
        // gives null for both class and patterns.
        assertEquals(Arrays.asList("page", "sfx"), list.getServletNames());
        assertEquals("a.Sfx", list.getClassNameByServletName("sfx"));
        assertEquals("s1", list.getIdByServletName("page"));
        assertNull(list.getIdByServletName("sfx"));
        // Every url-pattern of a mapping is kept, in order.
        assertEquals(Arrays.asList("/page/*", "/p/*"), list.getURLPatternByServletName("page"));
        assertNull(list.getClassNameByServletName("none"));
        assertNull(list.getURLPatternByServletName("none"));
    }

    @Test
    public void chargeableWeightTakesTheLargerOfWeightAndConvertedVolume() {
        // For air the converted volume, 200.00, is larger than the weight 100 and is returned; the
        // next line shows that the mode is matched regardless of case.
        assertEquals(new BigDecimal("200.00"), ChargeableWeightUtil.calculateChargeableWeight(new BigDecimal("100"), new BigDecimal("1.2"), "air"));
        // Here the weight of 150 is returned unchanged.
        assertEquals(new BigDecimal("150"), ChargeableWeightUtil.calculateChargeableWeight(new BigDecimal("150"), new BigDecimal("0.6"), "AIR"));
        assertEquals(new BigDecimal("80"), ChargeableWeightUtil.calculateChargeableWeight(new BigDecimal("80"), new BigDecimal("0.2"), "ROAD"));
        // For ROAD and SEA the weight is returned as given in these cases.
        assertEquals(new BigDecimal("5"), ChargeableWeightUtil.calculateChargeableWeight(new BigDecimal("5"), new BigDecimal("2"), "SEA"));
    }

    @Test
    public void socketFactoryExchangesTestMessages() throws Exception {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server local
        // to the machine.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final List<String> received = new ArrayList<String>();
        // Echo server: it records each line and answers ok until the client closes, and it records
        // any exception so the final assert shows it.
        Thread t = new Thread() {
            public void run() {
                try {
                    Socket s = server.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                    String line;
                    while ((line = in.readLine()) != null) {
                        received.add(line);
                        out.println("ok");
                    }
                    s.close();
                } catch (Exception e) {
                    received.add(e.toString());
                }
            }
        };
        t.start();
        Socket socket = SocketFactory.connect("localhost", server.getLocalPort());
        // Sends two numbered messages tagged with the name; the socket is then expected to be
        // closed, which ends the server's read loop.
        SocketFactory.sendTestMessage("client", socket, 2);
        // Waits at most five seconds for the server thread before comparing what it received.
        t.join(5000);
        server.close();
        assertEquals(Arrays.asList("[client] Test message 1", "[client] Test message 2"), received);
        assertTrue(socket.isClosed());
    }
}
