/*
 * A page controller whose values its view reads: name starts as world until the form field
 * replaces it, greet fills greeting from a path argument, and getLinks builds two demo link rows.
 */
package example.controller;

import com.quavavo.mvc.ext.Controller;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves /page/Welcome.jsp: the form field "name" reaches setName, and
 * /page/Welcome.jsp/greet/someone calls greet("someone").
 */
public class Welcome extends Controller {

    private String name = "world";
    private String greeting;

    public void init() {
    }

    public void greet(String who) {
        greeting = "Greetings to " + who + ".";
    }

    public List<Map> getLinks() {
        List<Map> links = new ArrayList<Map>();
        String[][] rows = {{"/page/Welcome.jsp?name=Ann", "a form field"}, {"/page/Welcome.jsp/greet/Bob", "a method with an argument"}};
        for (String[] row : rows) {
            Map link = new LinkedHashMap();
            // The path cell is a ready HTML anchor. Only the href gets the context path, so under
            // /app the href reads /app/page/Welcome.jsp?name=Ann while the link text stays
            // /page/Welcome.jsp?name=Ann.
            link.put("path", "<a href=\"" + getRequest().getContextPath() + row[0] + "\">" + row[0] + "</a>");
            link.put("shows", row[1]);
            links.add(link);
        }
        return links;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getGreeting() { return greeting; }
}
