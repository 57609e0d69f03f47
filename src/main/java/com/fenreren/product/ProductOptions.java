package com.fenreren.product;

/**
 * Options shared by every <code>Product</code>
 * 
 */
public class ProductOptions {
    /** 0 to 9, the higher the more verbose */
    public int verboseLevel;

    /** print the stack trace of an exception during generation ? */
    public boolean sanityCheck;
}
