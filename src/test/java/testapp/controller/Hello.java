/*
 * A controller the web tests call by method name through the request path: add and say take an
 * argument, while go, other, text and binary each end a request in a different way (a redirect,
 * another view, printed text, a file body), and crash throws. Fields with setters receive form
 * values and an upload, and inits and said record what ran so that views and tests can read them.
 * lookup reports how getController resolves a peer in request scope, a cart in session scope and
 * an unknown name.
 */
package testapp.controller;

import com.quavavo.mvc.ext.Controller;
import com.quavavo.util.ControllerNotFoundException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request controller of the web tests: a form field, an upload, methods with arguments and
 * every way a controller can end a request.
 */
public class Hello extends Controller {

    private String name;
    private Integer count;
    private File upload;
    private int inits;
    private String said;

    public void init() {
        // Counts the calls so a test can see how often the framework initialises this instance.
        inits++;
    }

    public void add(Integer n) {
        // Adds one so the output shows the argument was converted to Integer: an argument of 4
        // gives "number 5".
        said = "number " + (n + 1);
    }

    public void say(String text) {
        said = "text " + text;
    }

    public void crash() {
        throw new IllegalStateException("crashed");
    }

    public void go() {
        // Redirects to the say action with the argument moved, so following the redirect yields
        // "text moved".
        redirect(getBaseURL() + "/Hello.jsp/say/moved");
    }

    public void other() {
        setView("/Other.jsp");
    }

    public void text() throws IOException {
        print("plain <text>");
    }

    public void binary() throws IOException {
        // Writes a temporary file to send as the response body.
        File f = File.createTempFile("binary", ".bin");
        FileWriter w = new FileWriter(f);
        w.write("binary content");
        w.close();
        responseBinary(f);
    }

    public void keep() {
        List<Map> grid = new ArrayList<Map>();
        for (int i = 1; i <= 3; i++) {
            Map row = new HashMap();
            row.put("n", i);
            grid.add(row);
        }
        // Stores three rows, with n from 1 to 3, in the session for a later request to read.
        getSession().setAttribute("grid", grid);
    }

    public void lookup() throws IOException, ControllerNotFoundException {
        Peer peer = (Peer) getController("Peer");
        // True when the default lookup and REQUEST_SCOPE return the same instance.
        boolean same = getController(REQUEST_SCOPE, "Peer") == peer;
        Object cart = getController(SESSION_SCOPE, "Cart");
        String missing;
        try {
            getController("Missing");
            missing = "found";
        } catch (ControllerNotFoundException e) {
            // Reports the type of the cause wrapped in ControllerNotFoundException.
            missing = e.getCause().getClass().getSimpleName();
        }
        // Prints one line: the peer's init count, whether the peer shares this request, whether
        // the two lookups agree, whether the cart is the session attribute Cart, and the failure
        // type.
        print("peer=" + peer.getInits() + "," + (peer.getRequest() == getRequest()) + "," + same + ";cart=" + (cart == getSession().getAttribute("Cart")) + ";missing=" + missing);
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Integer getCount() { return count; }
    public void setCount(Integer count) { this.count = count; }
    public File getUpload() { return upload; }
    public void setUpload(File upload) { this.upload = upload; }
    public int getInits() { return inits; }
    public String getSaid() { return said; }
}
