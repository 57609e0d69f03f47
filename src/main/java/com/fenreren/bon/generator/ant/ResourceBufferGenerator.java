/*
 * Copies one byte-order half of each packaged resource buffer into an output directory. generate
 * first checks options, endianness and the output directory, reporting problems to errorLog. It
 * then lists resource cards and, for every repository holding a card's first URI, checks the
 * extension, a 12-byte header and the size. It then streams the chosen half to a file named after
 * the URI without its extension. The factory overrides supply the options, error log and reporter
 * that generate relies on through the inherited options, errorLog and repositories.
 */
package com.fenreren.bon.generator.ant;

import com.fenreren.generator.ResourcesGenerator;
import com.fenreren.product.ProductOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

import resourceBufferGenerator.ErrorLog;
import resourceBufferGenerator.GeneratorErrorLog;
import resourceBufferGenerator.GeneratorOptions;
import resourceBufferGenerator.GeneratorReporter;
import resourceBufferGenerator.Reporter;
import resourceBufferGenerator.ResourceCard;
import resourceBufferGenerator.ResourceRepository;

/**
 * Main resource buffer generator class
 * 
 */
public final class ResourceBufferGenerator extends ResourcesGenerator {

    /**
     * Lower-cased so it can be compared with a lower-cased URI; its length is also used to cut the
     * suffix from output names.
     */
    private static final String bufferExtension
            = ".resourcebuffer".toLowerCase();

    /** parsed output dir */
    private File outputDir;

    /** big endian ? */
    private boolean bigEndian;

    /**
     * Supplies the options object that generate casts to ResourceBufferGeneratorOptions, so this
     * factory and those casts must stay in step.
     */
    @Override
    protected final ProductOptions createOptions() {
        return new ResourceBufferGeneratorOptions();
    }
    
    @Override
    public final ErrorLog createErrorLog() {
        return new GeneratorErrorLog();
    }

    @Override
    protected final Reporter createReporter(boolean useColors) {
        return new GeneratorReporter(useColors);
    }

    /**
     * Resource buffer generation method:
     * <ul>
     * <li> check parameters
     * <li> check endianness and output dir
     * <li> list the resources to process
     * <li> copy the data of each valid resource buffer matching the
     * endianness into the output dir
     * </ul>
     */
    @Override
    public final void generate() {
        // Runs before the endianness and output directory values are read from options.
        checkOptions();
        
        log(8, "check endianness");
        String endiannessStr = ((ResourceBufferGeneratorOptions) options).endianness;
        // Matching ignores case, so "BIG" or "Little" are accepted. Any other value, and a null
        // one through the NullPointerException from toLowerCase, lands in the catch and is
        // reported as code 8 with the raw value. bigEndian then keeps its current value and
        // generation goes on.
        try {
            if (endiannessStr.toLowerCase().equals("big"))
                bigEndian = true;
            else if (endiannessStr.toLowerCase().equals("little"))
                bigEndian = false;
            else
                throw new Throwable();
        } catch (Throwable t) { // this handles nulls too
            GeneratorReporter reporter = new GeneratorReporter(false);
            reporter.code = 8;
            reporter.arguments = new String[] {
                    endiannessStr==null ? "null" : endiannessStr };
            errorLog.report(reporter);
        }

        log(8, "check output dir");
        String outDirStr = ((ResourceBufferGeneratorOptions) options).outputDirectory;
        outputDir = new File(outDirStr);
        // Only an existing path that is not a directory or is not writable is reported, as code 9;
        // processing still continues, and mkdirs creates a missing directory and its parents.
        if (outputDir.exists()) {
            if ((!outputDir.isDirectory()) || (!outputDir.canWrite())) {
                GeneratorReporter reporter = new GeneratorReporter(false);
                reporter.code = 9;
                reporter.arguments = new String[] {
                        outDirStr==null ? "null" : outDirStr };
                errorLog.report(reporter);
            }
        }
        outputDir.mkdirs();

        // process resources
        ResourceCard[] cards = listResources();
        // A null card list ends generation with nothing written.
        if (cards == null) {
            return;
        }
        for (final ResourceCard card : cards) {
            // Only the first URI of a card is used; a leading slash is dropped so
            // "/img/a.png.resourcebuffer" becomes "img/a.png.resourcebuffer", the form passed to
            // contains and open.
            String[] uris = card.getUris();
            // remove the first '/' (if any)
            String uri = uris[0].trim();
            if (uri.startsWith("/")) {
                uri = uri.substring(1, uri.length());
            }
            uri = uri.trim();

            // Every repository that contains the URI is processed in turn, so a URI present in two
            // repositories is written twice to the same output file, the later copy replacing the
            // earlier.
            for (ResourceRepository repository : repositories) {
                if (repository.contains(uri)) {
                    // kept apart from stream, which rejected paths set to null, so it is closed
                    InputStream opened = null;
                    try {
                        // check if buffer is OK
                        InputStream stream;
                        // Names without the buffer extension are reported and never opened.
                        if (!uri.toLowerCase().
                                endsWith(bufferExtension)) {
                            errorLog.report(
                                    new GeneratorReporter(true)
                                    .addArgument(uri));
                            stream = null;
                        } else {
                            stream = opened = repository.open(uri);
                            long resourceSize = stream.available();
                            // Fewer than 12 available bytes cannot hold the header, so the buffer
                            // is rejected.
                            if (resourceSize < 12) {
                                errorLog.report(
                                        new GeneratorReporter(true)
                                        .addArgument(uri));
                                stream = null;
                            } else {
                                // header: 8 magic bytes then the size of each
                                // of the two data halves (little endian first)
                                byte [] magicBytes = new byte [12];
                                stream.read(magicBytes);
                                // The first eight header bytes must match this fixed signature,
                                // the last being the byte value 1; any mismatch rejects the
                                // buffer.
                                if (
                                        magicBytes[0] != (byte)'M'
                                        ||
                                        magicBytes[1] != (byte)'E'
                                        ||
                                        magicBytes[2] != (byte)'J'
                                        ||
                                        magicBytes[3] != (byte)'_'
                                        ||
                                        magicBytes[4] != (byte)'R'
                                        ||
                                        magicBytes[5] != (byte)'B'
                                        ||
                                        magicBytes[6] != (byte)'G'
                                        ||
                                        magicBytes[7] != (byte)1
                                ) {
                                    errorLog.report(
                                            new GeneratorReporter(
                                                    true).addArgument(uri));
                                    stream = null;
                                } else {
                                    // Bytes 8 to 11 form a big-endian int, the size of one half;
                                    // for example 00 00 01 00 gives 256. The lower three bytes are
                                    // masked so a negative byte does not spread sign bits over the
                                    // higher ones.
                                    int enclosedSize = 
                                      magicBytes[8] << 24
                                      |
                                      magicBytes[9] << 16 & 0xFF0000
                                      |
                                      magicBytes[10] << 8 & 0xFF00
                                      |
                                      magicBytes[11] & 0xFF
                                      ;
                                    // What follows the header must be exactly two halves: with 256
                                    // the resource must be 12 + 512 = 524 bytes. The
                                    // multiplication is done in long so a large size cannot
                                    // overflow int.
                                    if (resourceSize - 12 != enclosedSize * 2L) {
                                        errorLog.report(
                                                new GeneratorReporter(
                                                        true).addArgument(uri));
                                        stream = null;
                                    }
                                }
                            }
                        }
                        if (stream == null) {
                            // have nothing to copy then
                        } else {
                            // After the header, available covers both halves, so halfSize is one
                            // half, 256 in the example. The little-endian half comes first, so a
                            // big-endian target skips it.
                            long halfSize = stream.available() / 2;
                            if (bigEndian) {
                                stream.skip(halfSize);
                            }

                            // remove the ".resourcebuffer"
                            String resourceName = uri.substring(0,
                                    uri.length() - bufferExtension.length());
                            
                            // The suffix-stripped URI keeps its subdirectories, so
                            // "img/a.png.resourcebuffer" becomes outputDir/img/a.png, and mkdirs
                            // creates outputDir/img first.
                            File outputFile = new File(outputDir,resourceName);
                            outputFile.getParentFile().mkdirs();
                            
                            // The output file is created or truncated, and transferFrom copies at
                            // most halfSize bytes from the wrapped input stream, starting at file
                            // position 0.
                            try(FileOutputStream outputStream =
                                    new FileOutputStream(
                                outputFile.getAbsolutePath())) {
                                FileChannel outputChannel =
                                        outputStream.getChannel();
                                ReadableByteChannel inputChannel
                                 = Channels.newChannel(stream);
                                outputChannel.transferFrom(inputChannel, 0,
                                        halfSize);
                            }
                        }
                    } catch (IOException e) {
                        // An IOException from opening, reading or writing is reported as code 11
                        // with its message, and the loop moves on to the next repository.
                        GeneratorReporter reporter = new GeneratorReporter(false);
                        reporter.code = 11;
                        reporter.arguments = new String[] { e.getMessage() };
                        errorLog.report(reporter);
                    } finally {
                        // Runs for every opened stream, whether it was copied, rejected or failed.
                        if (opened != null) {
                            try {
                                opened.close();
                            } catch (IOException e) {
                                // its data has been read or rejected already
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Both accessors return the inherited generator options, so callers asking for product options
     * get that same object.
     */
    @Override
    public final GeneratorOptions getGeneratorOptions() {
       return super.getGeneratorOptions();
    }
    
    @Override
    public final ProductOptions getProductOptions() {
       return super.getGeneratorOptions();
    }
}
