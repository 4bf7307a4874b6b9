/*
 * The tests write through Logger and then read the shared log file to check which levels appear,
 * the line format, rollover by size and the names of rolled files. Loggers are cached per module
 * name. The last test sets a private path field by reflection to point a logger at other files.
 */
package com.quavavo.logger;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * src/test/resources/config.properties enables ERROR and WARNING, writes to
 * target/test-logger.log and rolls the file over past 4000 bytes.
 */
public class LoggerTest {

    /**
     * All tests share this file, so they check with contains instead of comparing whole contents.
     */
    private final File log = new File("target/test-logger.log");

    private String read() throws Exception {
        return new String(Files.readAllBytes(log.toPath()));
    }

    @Test
    public void writesEnabledLevelsWithTheModuleName() throws Exception {
        Logger logger = Logger.getLogger("LoggerTest");
        assertSame(logger, Logger.getLogger("LoggerTest"));
        logger.error("first message");
        // A null cause still writes the message line.
        logger.error("no cause", null);
        logger.warn("second message", new IllegalStateException("the cause"));
        logger.info("not written");
        logger.debug("not written either");
        String text = read();
        // Each entry starts with a bracket holding a timestamp to the second, the level and the
        // module name.
        assertTrue(text.matches("(?s).*\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d, ERROR at LoggerTest\\] first message.*"));
        assertTrue(text.contains("WARNING at LoggerTest] second message"));
        assertTrue(text.contains("IllegalStateException: the cause"));
        assertTrue(text.contains("ERROR at LoggerTest] no cause"));
        assertFalse(text.contains("not written"));
    }

    @Test
    public void rollsTheFileOverPastItsSize() throws Exception {
        char[] big = new char[5000];
        Arrays.fill(big, 'x');
        Logger logger = Logger.getLogger("Roll");
        // The 5000-character message takes the file past 4000 bytes. The next write lands in a
        // fresh file that stays small, and the old one is kept as test-logger_N.log.
        logger.error(new String(big));
        logger.error("after the roll");
        assertTrue(read().contains("after the roll"));
        assertTrue(log.length() < 4000);
        String[] rolled = log.getParentFile().list((dir, name) -> name.matches("test-logger_\\d+\\.log"));
        assertTrue(rolled.length > 0);
    }

    /** A file of the working folder, and one without an extension, roll over to numbered names. */
    @Test
    public void rollsBareAndExtensionlessNames() throws Exception {
        char[] big = new char[5000];
        Arrays.fill(big, 'x');
        Field path = Logger.class.getDeclaredField("path");
        path.setAccessible(true);
        for (String name : new String[]{"test-logger-bare.log", "target/test-logger-plain"}) {
            // base is the name without .log, such as test-logger-bare, and it prefixes both the
            // live file and every rolled one.
            final String base = new File(name).getName().replace(".log", "");
            File folder = new File(name).getAbsoluteFile().getParentFile();
            FilenameFilter ours = (dir, file) -> file.startsWith(base);
            try {
                // Files left from earlier runs are removed first so that the count below is exact.
                for (File f : folder.listFiles(ours)) {
                    f.delete();
                }
                Logger logger = Logger.getLogger(name);
                // The private path field is overwritten so that writes go to this file instead of
                // the configured one.
                path.set(logger, name);
                for (int i = 0; i < 3; i++) {
                    logger.error(new String(big));
                }
                // Three oversized writes leave one live file and two rolled ones, both for a name
                // with no folder and for one with no extension.
                assertEquals(3, folder.list(ours).length);
            } finally {
                for (File f : folder.listFiles(ours)) {
                    f.delete();
                }
            }
        }
    }
}
