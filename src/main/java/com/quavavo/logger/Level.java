/*
 * Five fixed log levels, each pairing a name with an int. Logger enables a level by matching
 * getName against its configuration, and here the int is used only by equals.
 */
package com.quavavo.logger;

/**
 * <p>Log level of the Quavavo-Logger module.</p>
 */
public final class Level {
    private final int value;
    private final String name;

    public String getName() {
        return name;
    }
    
    protected Level(String name, int value) {
        this.name = name;
        this.value = value;
    }

     public static final Level ERROR = new Level("ERROR", 0);
     public static final Level WARNING = new Level("WARNING", 1);
     public static final Level INFO = new Level("INFO", 2);
     public static final Level DEBUG = new Level("DEBUG", 3);
     public static final Level FATAL = new Level("FATAL", 4);
     
     /**
      * Overloads rather than overrides Object.equals. A null argument throws NullPointerException
      * inside the try, so the result is false.
      */
     public boolean equals(Level comp) {
        try {
            return comp.value == this.value  && comp.name.equalsIgnoreCase(this.name);
        }catch (Exception ex) {
            return false;
        }
    }
}
