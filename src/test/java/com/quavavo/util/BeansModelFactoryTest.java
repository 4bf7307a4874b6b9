/*
 * Exercises the reflection helpers in BeansModelFactory: building a bean from a form map with type
 * conversion, wrapping failures in BeanMappingException, calling overloaded methods chosen by the
 * runtime types of the arguments, and filling a bean through a ModelMBean from snake_case keys.
 * Customer inherits name and age from CommonUtilTest.Person and adds members that give the method
 * lookup overloads and a primitive parameter to resolve.
 */
package com.quavavo.util;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import javax.management.modelmbean.ModelMBean;

import org.junit.Test;

public class BeansModelFactoryTest {

    public static class Customer extends CommonUtilTest.Person {
        private String firstName;

        public String getFirstName() { return firstName; }
        public void setFirstName(String firstName) { this.firstName = firstName; }
        /**
         * The two greet overloads differ only in the first parameter, so a String argument and an
         * Integer argument must select different methods.
         */
        public String greet(String whom, Integer times) { return whom + times; }
        public String greet(Integer whom, Integer times) { return "number " + whom + times; }
        /**
         * Takes a primitive int, so the boxed Integer passed by the test has to be matched to it.
         */
        public int twice(int n) { return 2 * n; }
    }

    @Test
    public void mapsAFormMapOntoANewBean() {
        Map form = new HashMap();
        // Values are converted to the setter's type: "42" becomes Integer 42 and 2.5d becomes the
        // string "2.5"; a key with no setter is skipped rather than failing the mapping.
        form.put("age", "42");
        form.put("name", 2.5d);
        form.put("unknown", "ignored");
        Customer c = (Customer) BeansModelFactory.createObjectWithAttributeMaping(form, Customer.class);
        assertEquals(Integer.valueOf(42), c.getAge());
        assertEquals("2.5", c.getName());
    }

    @Test
    public void mappingFailuresBecomeBeanMappingException() {
        try {
            // An interface cannot be instantiated, so the mapping fails and the exception message
            // must name the class.
            BeansModelFactory.createObjectWithAttributeMaping(new HashMap(), Runnable.class);
            fail();
        } catch (BeanMappingException expected) {
            assertTrue(expected.getMessage().contains("Runnable"));
        }
    }

    @Test
    public void invokesMethodsByAssignableOrExactTypes() throws Exception {
        Customer c = new Customer();
        assertEquals("x3", BeansModelFactory.invokeMethod(c, "greet", "x", 3));
        assertEquals("number 13", BeansModelFactory.invokeMethod(c, "greet", 1, 3));
        assertEquals(6, BeansModelFactory.invokeMethod(c, "twice", 3));
        assertEquals("y4", BeansModelFactory.oldInvokeMethod(c, "greet", "y", 4));
        try {
            // No greet overload takes a String as its second argument, so the lookup throws
            // NoSuchMethodException.
            BeansModelFactory.invokeMethod(c, "greet", "x", "3");
            fail();
        } catch (NoSuchMethodException expected) {
        }
        try {
            // No greet overload accepts a Long, so oldInvokeMethod also throws
            // NoSuchMethodException.
            BeansModelFactory.oldInvokeMethod(c, "greet", "x", 3L);
            fail();
        } catch (NoSuchMethodException expected) {
        }
    }

    @Test
    public void modelMBeanTakesSnakeCaseKeys() throws Exception {
        Customer c = new Customer();
        ModelMBean mmb = BeansModelFactory.createModelMBean(c);
        Map map = new HashMap();
        map.put("first_name", "Bob");
        // first_name reaches setFirstName, and a one-element array, like a request parameter
        // value, is unwrapped to its element 7.
        map.put("age", new Integer[]{7});
        BeansModelFactory.mapToObject(map, mmb);
        assertEquals("Bob", c.getFirstName());
        assertEquals(Integer.valueOf(7), c.getAge());
        Customer made = (Customer) BeansModelFactory.mapToObject(map, Customer.class);
        assertEquals("Bob", made.getFirstName());
    }
}
