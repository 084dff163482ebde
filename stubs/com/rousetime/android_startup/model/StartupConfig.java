// Stand-in for android-startup's model.StartupConfig.
package com.rousetime.android_startup.model;

public class StartupConfig {
    private final LoggerLevel loggerLevel;

    private StartupConfig(LoggerLevel loggerLevel) {
        this.loggerLevel = loggerLevel;
    }

    public LoggerLevel getLoggerLevel() {
        return loggerLevel;
    }

    public static class Builder {
        private LoggerLevel loggerLevel = LoggerLevel.NONE;

        public Builder setLoggerLevel(LoggerLevel loggerLevel) {
            this.loggerLevel = loggerLevel;
            return this;
        }

        public StartupConfig build() {
            return new StartupConfig(loggerLevel);
        }
    }
}
