package com.quavavo.logger;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * src/test/resources/config.properties enables ERROR and WARNING, writes to
 * target/test-logger.log and rolls the file over past 4000 bytes.
 */
public class LoggerTest {

    private final File log = new File("target/test-logger.log");

    private String read() throws Exception {
        return new String(Files.readAllBytes(log.toPath()));
    }

    @Test
    public void writesEnabledLevelsWithTheModuleName() throws Exception {
        Logger logger = Logger.getLogger("LoggerTest");
        assertSame(logger, Logger.getLogger("LoggerTest"));
        logger.error("first message");
        logger.warn("second message", new IllegalStateException("the cause"));
        logger.info("not written");
        logger.debug("not written either");
        String text = read();
        assertTrue(text.matches("(?s).*\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d, ERROR at LoggerTest\\] first message.*"));
        assertTrue(text.contains("WARNING at LoggerTest] second message"));
        assertTrue(text.contains("IllegalStateException: the cause"));
        assertFalse(text.contains("not written"));
    }

    @Test
    public void rollsTheFileOverPastItsSize() throws Exception {
        char[] big = new char[5000];
        Arrays.fill(big, 'x');
        Logger logger = Logger.getLogger("Roll");
        logger.error(new String(big));
        logger.error("after the roll");
        assertTrue(read().contains("after the roll"));
        assertTrue(log.length() < 4000);
        String[] rolled = log.getParentFile().list((dir, name) -> name.matches("test-logger_\\d+\\.log"));
        assertTrue(rolled.length > 0);
    }
}
