package resourceBufferGenerator;

import java.util.Arrays;

/**
 * One message: its code, which picks its text, and the arguments of that text
 * 
 */
public abstract class Reporter {
    public int code;

    public String[] arguments = new String[0];

    public abstract boolean isError();

    /**
     * Appends an argument of the text.
     * 
     * @return this message
     */
    public Reporter addArgument(final String argument) {
        arguments = Arrays.copyOf(arguments, arguments.length + 1);
        arguments[arguments.length - 1] = argument;
        return this;
    }
}
