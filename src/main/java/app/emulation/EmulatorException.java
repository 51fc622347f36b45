/*
 * Checked exception that carries only a detail message, with no cause.
 */
package app.emulation;

public class EmulatorException extends Exception {

    public EmulatorException(String details) {
        super(details);
    }
}
