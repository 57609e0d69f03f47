package resourceBufferGenerator;

import java.io.PrintStream;
import java.util.Arrays;

/**
 * The messages of a product, in the order they came
 * 
 */
public abstract class ErrorLog {
    public Reporter[] entries = new Reporter[8];

    /** what each entry is about, or null */
    public String[] sources = new String[8];

    /** where in its source, or null */
    public String[] positions = new String[8];

    /** index of the last entry, -1 when the log is empty */
    public int lastIndex = -1;

    public void addError(final String source, final String position, final Reporter error) {
        if (++lastIndex == entries.length) {
            entries = Arrays.copyOf(entries, lastIndex * 2);
            sources = Arrays.copyOf(sources, lastIndex * 2);
            positions = Arrays.copyOf(positions, lastIndex * 2);
        }
        entries[lastIndex] = error;
        sources[lastIndex] = source;
        positions[lastIndex] = position;
    }

    public void report(final Reporter reporter) {
        addError(null, null, reporter);
    }

    /**
     * Prints one entry, as "number. error|warning code [in source[ at position]]: text".
     */
    public void print(final PrintStream out, final Reporter entry, final int number,
            final String source, final String position) {
        out.println(number + ". " + (entry.isError() ? "error " : "warning ") + entry.code
                + (source == null ? "" : " in " + source)
                + (position == null ? "" : " at " + position) + ": " + text(entry));
    }

    /** @return the text of the entry, with its arguments */
    protected abstract String text(Reporter entry);
}
