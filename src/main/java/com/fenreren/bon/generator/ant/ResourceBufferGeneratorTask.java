package com.fenreren.bon.generator.ant;

import com.fenreren.generator.ResourcesGeneratorTask;
import com.fenreren.product.Product;

/**
 * Ant task interface to the <code>ResourceBufferGenerator</code>
 * 
 */
public class ResourceBufferGeneratorTask extends ResourcesGeneratorTask {

    @Override
    protected Product newProduct() {
        return new ResourceBufferGenerator();
    }

    /**
     * Set the endianness of the data to extract.
     * 
     * @param endianness "little" or "big", in any case
     */
    public void setEndianness(final String endianness) {
        ((ResourceBufferGeneratorOptions) getOptions()).endianness = endianness.trim();
    }
}
