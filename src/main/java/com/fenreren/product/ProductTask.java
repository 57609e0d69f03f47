/*
 * Ant task base that runs a Product and turns its error log into build output. The product comes
 * from newProduct when the task object is built, and the setters write into its options. execute
 * runs generate, records any throwable as an error entry, then calls outputError. That either
 * prints the log and fails the build on errors, or passes the log to a configured error container.
 */
package com.fenreren.product;

import java.io.PrintStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

import resourceBufferGenerator.ErrorContainer;
import resourceBufferGenerator.ErrorLog;
import resourceBufferGenerator.GeneratorError;

/**
 * Ant task interface to the <code>Product</code>
 *  
 */
public abstract class ProductTask extends Task {
    /**
     * newProduct runs during field initialization, before a subclass's own fields are set, so
     * implementations must not depend on them.
     */
    protected Product product = newProduct(); 
    
    //----------------------    OPTIONS   -------------------------------------
    /**
     * return the <b>ProductOptions</b> options values
     * 
     * @return an <b>ProductOptions</b> object.
     */
    public ProductOptions getOptions() {
        return product.getProductOptions();
    }

    
    /**
     * set the verbose level.
     * 
     * @param level
     *            the verbose level of the tool. The higher the more verbose.
     */
    public void setVerboseLevel(final int level) {
        int lev = level;
        // Clamps into 0 to 9: 12 becomes 9 and -3 becomes 0.
        if (lev < 0) {
            lev = 0;
        } else {
            if (lev > 9) {
                lev = 9;
            }
        }
        getOptions().verboseLevel = lev;
    }

    /**
     * Set the sanity check level.
     * 
     */
    public void setSanityCheck(final boolean b) {
        getOptions().sanityCheck = b;
    }

    
    //----------------------    EXECUTE   -------------------------------------
    
    public void execute() {
        ErrorLog errorLog = product.getErrorLog();
        try {
            // Any throwable, unchecked ones included, is caught so the log is still output. It
            // becomes one error entry with code 0 and argument "-1", and the stack trace is
            // printed only when sanityCheck is set.
            product.generate();
        } catch(Throwable e) {
            if (getOptions().sanityCheck) {
                e.printStackTrace();
            }
            GeneratorError error = new GeneratorError();
            error.code = 0;
            error.arguments = new String[] { "-1" };
            errorLog.addError(null, null, error);
        }
        outputError(); 
    }
    
    public void outputError() {
        ErrorLog errorLog = product.getErrorLog();
        // Without a container the log is printed here; with one, collect receives it unprinted and
        // this method never fails the build.
        if (errorContainer == null) {
            boolean error = false;
            int size = errorLog.lastIndex + 1;
            // Scans entries from last to first and stops at the first error; warnings alone do not
            // fail the build.
            while (size-- > 0) {
                if (errorLog.entries[size].isError()) {
                    error = true;
                    break;
                }
            }
            // print all messages to System.out
            PrintStream out = System.out;
            if (errorLog.lastIndex != -1) {
                int number = 0;
                // Entries are numbered from 1 in log order.
                for (int i = 0; i <= errorLog.lastIndex; i++) {
                    number++;
                    errorLog.print(out, errorLog.entries[i], number,
                            errorLog.sources[i], errorLog.positions[i]);
                }
                // Resetting lastIndex empties the log, so a later execute on the same task prints
                // only its own entries.
                errorLog.lastIndex = -1;
            }
            if (error) {
                // Thrown after printing, so the messages are visible before the build fails.
                throw new BuildException("Terminated with errors");
            }
        } else {
            errorContainer.collect(errorLog);
            
        }
    }
    
    protected abstract Product newProduct();
    //------------------------------------------------------------------------
    // error container
    private ErrorContainer errorContainer = null;
    public void addConfiguredErrorTaskContainer(
            final ErrorContainer container) {
       errorContainer = container;
    }
    
    public Product getProduct() {
        return product;
    }
    
}
