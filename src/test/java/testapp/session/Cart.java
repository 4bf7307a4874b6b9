package testapp.session;

import com.quavavo.mvc.ext.Controller;

/**
 * Session controller kept in the session; every instance gets its own number.
 */
public class Cart extends Controller {

    private static int created;
    private final int number = ++created;
    private int inits;
    private String label;

    public void init() {
        inits++;
    }

    public int getNumber() { return number; }
    public int getInits() { return inits; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
}
