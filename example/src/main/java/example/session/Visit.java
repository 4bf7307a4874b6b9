package example.session;

import com.quavavo.mvc.ext.Controller;

import java.util.Date;

/**
 * Kept in the session as "Visit": remembers when the session started.
 */
public class Visit extends Controller {

    private Date started;

    public void init() {
        started = new Date();
    }

    public Date getStarted() { return started; }
}
