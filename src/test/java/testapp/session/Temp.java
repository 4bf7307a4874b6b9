package testapp.session;

import com.quavavo.mvc.ext.Controller;

/**
 * Session controller that asks not to be kept in the session.
 */
public class Temp extends Controller {

    public void init() {
        keepSessionAlive(false);
    }
}
