/*
 * Takes a level and a message, and DetectionReporter logs its detections at level 1.
 */
package app.core.security.engine.task;

public interface Logger {
    void log(int level, String message);
}
