package testapp.controller;

import com.quavavo.mvc.ext.Controller;

/**
 * Request controller that Hello looks up through getController.
 */
public class Peer extends Controller {

    private int inits;

    public void init() {
        inits++;
    }

    public int getInits() { return inits; }
}
