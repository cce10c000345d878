package com.bytedance.applog;

/**
 * Stand-in for the Toutiao AppLog reporting service (an ad and reporting SDK); not the real one. It records what it is given.
 */
public interface ILogger {
    void log(String msg, Throwable throwable);
}
