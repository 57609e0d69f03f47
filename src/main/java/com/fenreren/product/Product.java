package com.fenreren.product;

import resourceBufferGenerator.ErrorLog;
import resourceBufferGenerator.Reporter;

/**
 * Something generated from options, with a log of its messages
 * 
 */
public abstract class Product {

    /** options, made by <code>createOptions()</code> */
    protected final ProductOptions options = createOptions();

    /** messages of the runs, made by <code>createErrorLog()</code> */
    protected final ErrorLog errorLog = createErrorLog();

    protected abstract ProductOptions createOptions();

    public abstract ErrorLog createErrorLog();

    /**
     * Makes a message for the log; the generic checks ask for their errors with
     * <code>false</code>.
     */
    protected abstract Reporter createReporter(boolean useColors);

    public abstract void generate();

    public ProductOptions getProductOptions() {
        return options;
    }

    public ErrorLog getErrorLog() {
        return errorLog;
    }

    /**
     * Prints a progress line when the verbose level is at least <code>level</code>.
     */
    public void log(final int level, final String text) {
        if (options.verboseLevel >= level) {
            System.out.println(text);
        }
    }
}
