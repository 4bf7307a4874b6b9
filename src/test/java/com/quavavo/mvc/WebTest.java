/*
 * Starts an embedded Jetty once for the class, serving the test webapp under /app. Tests drive it
 * over HTTP through one helper that replays the session cookie. They cover the page and sfx
 * requesters: actions chosen from the path with path arguments, form and multipart fields,
 * redirects, other views and raw output. They also cover tblData JSON paging, controllers bound to
 * the session, controller lookup and table rendering. Each test instance starts without a session,
 * and setting session to null starts a new one.
 */
package com.quavavo.mvc;

import static org.junit.Assert.*;

import com.quavavo.util.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Serves src/test/webapp, with the library's own tag library and sfxbase.jsp, from an embedded
 * Jetty on a free port of localhost.
 */
public class WebTest {

    private static Server server;
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new Server();
        // No port is set, so the connector binds a free one, which is read after start.
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        server.addConnector(connector);
        WebAppContext webapp = new WebAppContext();
        webapp.setContextPath("/app");
        // Test pages and the library's META-INF/resources are overlaid as one document root, so
        // library JSPs resolve beside the test pages.
        webapp.setBaseResource(new ResourceCollection(Resource.newResource("src/test/webapp"),
                Resource.newResource("src/main/resources/META-INF/resources")));
        // Parent-first loading makes the webapp use the classes of the test class path.
        webapp.setParentLoaderPriority(true);
        // Jetty scans class-path entries that match this pattern, so the library's own tag library
        // in target/classes is found.
        webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/target/classes/");
        webapp.addServletContainerInitializer(new JettyJasperInitializer());
        server.setHandler(webapp);
        server.start();
        // The local port is known only after start.
        base = "http://localhost:" + connector.getLocalPort() + "/app";
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    static class Reply {
        int code;
        String body;
        HttpURLConnection con;
    }

    private String session;

    private Reply request(String path, String contentType, byte[] content) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
        // Redirects are not followed, so tests can check the 302 and its Location header.
        con.setInstanceFollowRedirects(false);
        if (session != null) {
            con.setRequestProperty("Cookie", session);
        }
        if (content != null) {
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", contentType);
            OutputStream out = con.getOutputStream();
            out.write(content);
            out.close();
        }
        Reply reply = new Reply();
        reply.con = con;
        reply.code = con.getResponseCode();
        // The part of the cookie before the first ';' is kept and sent back as Cookie on later
        // requests, which keeps one session.
        String cookie = con.getHeaderField("Set-Cookie");
        if (cookie != null) {
            session = cookie.split(";")[0];
        }
        // For codes of 400 and above the body comes from the error stream, which can be null.
        InputStream in = reply.code < 400 ? con.getInputStream() : con.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                body.write(b, 0, n);
            }
        }
        reply.body = body.toString("UTF-8");
        return reply;
    }

    private String get(String path) throws Exception {
        Reply reply = request(path, null, null);
        assertEquals(path, 200, reply.code);
        return reply.body;
    }

    @Test
    public void pageRequesterRunsTheControllerAndForwardsToItsView() throws Exception {
        // The path /add/5 runs add with argument 5, and the query string fills the name and count
        // fields.
        String page = get("/page/Hello.jsp/add/5?name=Ann&count=7");
        assertTrue(page, page.contains("name=Ann;count=7;said=number 6;inits=1;upload=;"));
        assertTrue(page, page.matches("(?s)\\s*<!DOCTYPE html>\\s*<html>\\s*<head>\\s*<title>Hello</title>\\s*</head>\\s*<body>\\s*name=.*</body>\\s*</html>\\s*"));

        // The same action accepts a numeric or a text argument.
        assertTrue(get("/page/Hello.jsp/say/42").contains("said=text 42;"));
        assertTrue(get("/page/Hello.jsp/say/abc").contains("said=text abc;"));
        assertTrue(get("/page/Hello.jsp").contains("said=;"));
        // An unknown page gives 404, and the crash action gives 500.
        assertEquals(404, request("/page/Nope.jsp", null, null).code);
        assertEquals(500, request("/page/Hello.jsp/crash", null, null).code);
    }

    @Test
    public void controllerEndsWithRedirectViewOrItsOwnOutput() throws Exception {
        // go ends in a redirect to another action path under /app.
        Reply redirect = request("/page/Hello.jsp/go", null, null);
        assertEquals(302, redirect.code);
        assertTrue(redirect.con.getHeaderField("Location").endsWith("/app/page/Hello.jsp/say/moved"));

        assertEquals("other view of Hello", get("/page/Hello.jsp/other").trim());

        // Raw output keeps its own content type and is sent as written, not escaped or wrapped in
        // the view.
        Reply text = request("/page/Hello.jsp/text", null, null);
        assertEquals("plain <text>", text.body);
        assertTrue(text.con.getContentType().startsWith("text/plain"));
        assertEquals("binary content", get("/page/Hello.jsp/binary"));
    }

    @Test
    public void uploadedFileReachesTheController() throws Exception {
        String boundary = "BoundaryOfTheTest";
        // A hand-built multipart body with one form field and one file part named note.txt.
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\nAnn\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"upload\"; filename=\"note.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nuploaded text\r\n--" + boundary + "--\r\n";
        Reply reply = request("/page/Hello.jsp/say/up", "multipart/form-data; boundary=" + boundary, body.getBytes("UTF-8"));
        assertTrue(reply.body, reply.body.contains("name=Ann;count=;said=text up;inits=1;upload=note.txt;"));
        // The uploaded part is expected to be saved as target/note.txt.
        assertEquals("uploaded text", new String(Files.readAllBytes(new File("target/note.txt").toPath()), "UTF-8"));
    }

    @Test
    public void sfxRequesterDispatchesAndRedirects() throws Exception {
        assertTrue(get("/sfx/Hello.jsp/add/1?name=Bo").contains("name=Bo;count=;said=number 2;"));
        Reply redirect = request("/sfx/Hello.jsp/go", null, null);
        assertEquals(302, redirect.code);
        assertTrue(redirect.con.getHeaderField("Location").endsWith("/app/sfx/Hello.jsp/say/moved"));
        assertEquals(404, request("/sfx/Nope.jsp", null, null).code);
        assertEquals(500, request("/sfx/Hello.jsp/crash", null, null).code);
    }

    @Test
    public void setterAndFrameworkMethodsAreNoActions() throws Exception {
        // Setters, init and redirect are not reachable as actions: setName/Eve leaves name empty,
        // init still counts one call, and redirect/elsewhere gives a plain 200 page.
        assertTrue(get("/sfx/Hello.jsp/setName/Eve").contains("name=;"));
        assertTrue(get("/sfx/Hello.jsp/init").contains("inits=1;"));
        assertEquals(200, request("/sfx/Hello.jsp/redirect/elsewhere", null, null).code);
    }

    @Test
    public void tblDataAnswersAPageOfASessionList() throws Exception {
        get("/page/Hello.jsp/keep");
        // The keep action is expected to leave a three-row list under grid. Page 2 with 2 rows per
        // page holds only the third row, whose n is 3.
        JSONObject json = new JSONObject(get("/page?tblData=grid&page=2&rows=2"));
        assertEquals(3, json.getInt("total"));
        assertEquals(1, json.getJSONArray("rows").length());
        assertEquals(3, json.getJSONArray("rows").getJSONObject(0).getInt("n"));

        json = new JSONObject(get("/sfx?tblData=grid&page=1&rows=2"));
        assertEquals(2, json.getJSONArray("rows").length());
        // An unknown key answers with total 0 and no rows instead of an error.
        json = new JSONObject(get("/sfx?tblData=none"));
        assertEquals(0, json.getInt("total"));
        assertEquals(0, json.getJSONArray("rows").length());
    }

    @Test
    public void sessionControllersAreBoundOnceASession() throws Exception {
        String first = get("/page/Hello.jsp?label=one");
        // Captures the number after cart= to compare it across requests.
        String number = first.replaceAll("(?s).*cart=(\\d+),.*", "$1");
        assertTrue(first, first.contains("cart=" + number + ",1,one;temp=true"));
        assertTrue(get("/page/Hello.jsp").contains("cart=" + number + ",1,one;temp=true"));
        // Dropping the cookie starts a new session, which must not see the same cart number.
        session = null;
        assertFalse(get("/sfx/Hello.jsp").contains("cart=" + number + ","));
    }

    @Test
    public void getControllerFindsRequestAndSessionControllers() throws Exception {
        assertEquals("peer=1,true,true;cart=true;missing=ClassNotFoundException", get("/page/Hello.jsp/lookup"));
    }

    @Test
    public void tablesAndTemplatesRender() throws Exception {
        String page = get("/page/Table.jsp");
        assertTrue(page, page.contains("<table id=\"plain\" class=\"grid\""));
        assertTrue(page, page.contains("<th field=\"name\" width=\"100\">Name</th><th field=\"label\" width=\"100\">Label</th>"));
        assertTrue(page, page.contains("<td>Ann</td><td>[Ann]</td>"));
        // The remote table's data key is the MD5 hex of Tableremote, and the same key later
        // fetches that table's rows as JSON.
        String key = MD5.encrypt("Tableremote");
        assertTrue(page, page.contains("url=\"/app/page?tblData=" + key + "\""));
        assertTrue(page, page.contains("<th field=\"id\" width=\"100\">id</th></tr></thead></table>"));
        assertTrue(page, page.contains("<table id=\"whole\"  singleSelect=\"false\" iconCls=\"icon-save\"><thead><tr><th field=\"id\" width=\"100\">id</th></tr></thead><tbody><tr ><td>1</td></tr>"));
        assertTrue(page, page.contains("<table id=\"none\"  singleSelect=\"false\" iconCls=\"icon-save\"><thead><tr></tr></thead><tbody><tr><td colspan=1>No Data</td></tr></tbody></table>"));
        assertTrue(page, page.contains("<td>Ann</td><td>(Ann)</td></tr><tr ><td>Bob</td><td>(Bob)</td>"));
        assertTrue(page, page.contains("<tr class='head'><th field=\"id\" width=\"100\">id</th>"));
        // Cell text is HTML-escaped in the table, while the JSON below keeps the raw <b>Bob</b>.
        assertTrue(page, page.contains("<td>&lt;b&gt;Bob&lt;/b&gt;</td>"));
        assertTrue(page, page.contains("<main>main part</main>"));

        JSONObject json = new JSONObject(get("/page?tblData=" + key));
        assertEquals(2, json.getInt("total"));
        assertEquals("<b>Bob</b>", json.getJSONArray("rows").getJSONObject(1).getString("name"));
    }
}
