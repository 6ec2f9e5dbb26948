/*
 * Sends info messages through one static SLF4J logger keyed on this class, shared by every caller.
 */
package com.evvivex.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 统一的日志输出，通过 SLF4J 记录
 */
public class Ulog {

    private static final Logger LOGGER = LoggerFactory.getLogger(Ulog.class);

    /**
     * 输出一条 info 级别的日志
     */
    public static void info(String message) {
        LOGGER.info(message);
    }
}
