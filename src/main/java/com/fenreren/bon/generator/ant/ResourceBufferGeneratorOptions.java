package com.fenreren.bon.generator.ant;

import resourceBufferGenerator.GeneratorOptions;

/**
 * Options of the resource buffer generator
 * 
 */
public class ResourceBufferGeneratorOptions extends GeneratorOptions {
    /** "little" or "big", in any case */
    public String endianness;
}
