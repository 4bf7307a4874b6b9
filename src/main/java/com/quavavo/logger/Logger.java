package com.quavavo.logger;

import com.quavavo.util.CommonUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/*
 * <p>Quavavo-Logger is a thread-safe module logger</p>
 * 
 * <p>This system will create sub-difference log level between file and console output</p>
 * 
 * Please note that this system cannot handle infinite loop output
 * especially in environments where Standard Output is being log underlying logger system.
 */
public final class Logger {
    //static properties
    private static Map<String, Logger> loggers = new HashMap<String, Logger>();

    public static Logger getLogger(Class klass) {
        return getLogger(klass.getName());
    }
    private String name = "";
    private String path;
    private long maxSize;
    private static final long MAX_LOG_SIZE = 10240000; //10MB by default

    //static method
    /**
     * This method return a Logger instance with an empty module name.
     * Instances are cached per module name, so the same instance is returned on later calls.
     * The config is read from config.properties using the Logger ClassLoader:
     * 'logger.file' sets the log file (default '${user.dir}/logger_yyyy-MM-dd.log'),
     * 'logger.size' sets the max file size before the file is rolled (capped at 10240000),
     * 'logger.levels' sets the comma separated enabled levels (default ERROR),
     * 'logger.debug' sets whether DEBUG messages are also written to the file.
     * If a Logger cannot be created the application exits with code 1.
     *
     * @return Logger
     */
    public static Logger getLogger() {
        return getLogger("");
    }

    /**
     * Gets the Logger with specific module name in order to support modularity logging system.
     * Every module name is one instance of specific Logger.
     * @param name The module name
     * @return Logger
     */
    public static synchronized Logger getLogger(String name) {
        Logger tmp;
        if ((tmp = loggers.get(name)) == null) { //keys object initialization here
            try {
                tmp = new Logger(name);
                loggers.put(name, tmp);
            } catch (Exception e) {
                e.printStackTrace();
                System.exit(1);
            }
        }
        return tmp;
    }
    private final Properties prop = new Properties();

    private void write(String message) throws LoggerWriteException {
        BufferedWriter out = null;
        try{
            File f = new File(path);
            if(f.isDirectory()) throw new LoggerWriteException("Cannot Write Logger in Directory");
            if(f.exists()) {
                if(f.length()>maxSize) {
                    // the number goes before the extension, or at the end of a name without one
                    String ext = f.getName().lastIndexOf(".") < 0 ? "" : f.getName().substring(f.getName().lastIndexOf("."));
                    String rename = f.getAbsolutePath().substring(0, f.getAbsolutePath().length() - ext.length()) + "_" + incFile(f, ext)+ext;
                    boolean renamesuccess = f.renameTo(new File(rename));
                    if(renamesuccess) {
                        f = new File(path);
                        if(!f.exists()) {
                            f.createNewFile();
                        }
                    }
                }
            } else {
                f.createNewFile();
            }
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f, true)));
            try {
                out.newLine();
                out.write(message);
            } finally {
                if(out!=null) out.close();
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    private Logger(String name) throws IOException {
        try(InputStream in = Logger.class.getResourceAsStream("/config.properties")){
            prop.load(in);
        } catch(Exception e){}
        if ((path = prop.getProperty("logger.file"))==null) path = String.format("%s"+File.separator+"%s_%tF.log", System.getProperty("user.dir"), "logger", new Date());
        try {
            maxSize = new Long(prop.getProperty("logger.size", MAX_LOG_SIZE+""));
            //if exceed use the default max size
            maxSize = maxSize > MAX_LOG_SIZE ? MAX_LOG_SIZE : maxSize;
        } catch(NumberFormatException e) {
            maxSize = MAX_LOG_SIZE;
        }
        this.name = name;
    }
    
    /**
     * Put the Throwable's stack trace into the file.
     * The order of logging is from String / Exception / Object / null
     * @param level The Log Level
     * @param message any message written before the trace.
     * @param t Actual Exception to be traced.
     */
    public void log(Level level, Object message, Throwable t) {
        StringWriter writer = new StringWriter();
        PrintWriter w = new PrintWriter(writer);
        if(message instanceof String) { w.println(message); }
        else if(message instanceof Exception) ((Exception)message).printStackTrace(w);
        else try{w.println(message.getClass().getName());}catch(NullPointerException e) { //null message
            
        }
        if(t != null) t.printStackTrace(w);
        this.log(level, writer.getBuffer().toString());
        try {
            w.close(); writer.close();
        } catch(Exception e) { }
    }

    /**
     * This will check if a log level is enabled or not
     *
     * @param level Build-in module Log level
     * @return boolean value
     */
    private boolean isLogLevelEnabled(Level level) {
        boolean result = false;
        try {
            for(String s : prop.getProperty("logger.levels", Level.ERROR.getName()).split(",")) {
                if(s.trim().equalsIgnoreCase(level.getName())) {
                    result=true;
                    break;
                }
            }
        } catch(Exception e) {
            result=false;
        }
        return result;
    }
    public void debug(Object message) {
        this.log(Level.DEBUG, message);
    }
    public void debug(Object message, Throwable t) {
        this.log(Level.DEBUG, message, t);
    }public void error(Object message) {
        this.log(Level.ERROR, message);
    }
    public void error(Object message, Throwable t) {
        this.log(Level.ERROR, message, t);
    }public void warn(Object message) {
        this.log(Level.WARNING, message);
    }
    public void warn(Object message, Throwable t) {
        this.log(Level.WARNING, message, t);
    }public void fatal(Object message) {
        this.log(Level.FATAL, message);
    }
    public void fatal(Object message, Throwable t) {
        this.log(Level.FATAL, message, t);
    }public void info(Object message) {
        this.log(Level.INFO, message);
    }
    public void info(Object message, Throwable t) {
        this.log(Level.INFO, message, t);
    }

    /**
     * Writes the message to the log file and the Standard Output.
     * This method is synchronized on the Logger instance.
     *
     * The output format will be [DATETIME, LOG LEVEL at name] message
     * The datetime format is yyyy-MM-dd HH:mm:ss
     * 
     * This method suppressing Exceptions.
     */
    public void log(Level level, Object message) {
        try {
            synchronized(this) {
                String line = "[" + now() + ", " + level.getName() + (!name.isEmpty()?" at "+name : "") + "] " + message;
                if(!isLogLevelEnabled(level)) throw new DisabledLevelException();
                try {
                    //catch the DEBUG level
                    if(level.equals(Level.DEBUG))
                        if(!Boolean.parseBoolean(prop.getProperty("logger.debug", "false")))
                            
                            throw new LoggerWriteException();
                    write(line);
                } catch(LoggerWriteException e) { //Do not throw Exception else caller will break!!
                }
                System.out.println(line);
            }
        } catch(DisabledLevelException e) {
            //DO NOTHING. NO PRINTING~~~
        }
    }

    private String now() {
        String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
        return sdf.format(cal.getTime());
    }
    private int incFile(File file, final String ext) {
        int result = 0;
        File parent = file.getAbsoluteFile().getParentFile();
        if(parent.isDirectory()) {
            File[] files = parent.listFiles(new FileFilter(){
                public boolean accept(File pathname) {
                        return CommonUtil.wildCardMatch(pathname.getName(), "*_*" + ext);
                }

            });
            for(File f : files) {
                String tempFile = f.getName();
                try {
                    String toParse = tempFile.substring(tempFile.lastIndexOf("_")+1, tempFile.length() - ext.length());
                    int tmp = new Integer(toParse);
                    result = tmp > result ? tmp : result;
                } catch(Exception e) {
                    
                }
            }
        }
        return result+1;
    }
}
