package com.fenreren.generator;

import com.fenreren.product.Product;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import resourceBufferGenerator.GeneratorOptions;
import resourceBufferGenerator.Reporter;
import resourceBufferGenerator.ResourceCard;
import resourceBufferGenerator.ResourceRepository;

/**
 * Generator of files from the resources found on a classpath
 * 
 */
public abstract class ResourcesGenerator extends Product {

    /** the classpath entries of the current run */
    protected List<ResourceRepository> repositories = new ArrayList<ResourceRepository>();

    public GeneratorOptions getGeneratorOptions() {
        return (GeneratorOptions) options;
    }

    /**
     * Reports each required option that is missing as an error naming its attribute.
     */
    protected void checkOptions() {
        GeneratorOptions gopt = getGeneratorOptions();
        if (gopt.classpath == null) {
            report(1, "classpath");
        }
        if (gopt.outputDirectory == null) {
            report(1, "outputDirectory");
        }
    }

    private void report(final int code, final String argument) {
        Reporter reporter = createReporter(false);
        reporter.code = code;
        errorLog.report(reporter.addArgument(argument));
    }

    /**
     * Opens the classpath entries, then gives one card per resource URI named in
     * <code>list</code> or in a line of a list file.
     * 
     * @return the cards, or null without a classpath
     */
    protected ResourceCard[] listResources() {
        GeneratorOptions gopt = getGeneratorOptions();
        repositories = new ArrayList<ResourceRepository>();
        if (gopt.classpath == null) {
            return null;
        }
        List<ResourceCard> cards = new ArrayList<ResourceCard>();
        try {
            for (String path : split(gopt.classpath)) {
                repositories.add(new ResourceRepository(new File(path)));
            }
            for (String uri : split(gopt.list)) {
                cards.add(new ResourceCard(uri));
            }
            // with neither listExtension nor listPatternSet, no list files are read
            if (gopt.listExtension != null || gopt.listPatternSet != null) {
                for (ResourceRepository repository : repositories) {
                    for (String name : repository.getNames()) {
                        if (isListFile(name)) {
                            readListFile(repository, name, cards);
                        }
                    }
                }
            }
        } catch (IOException e) {
            report(11, e.getMessage());
        }
        return cards.toArray(new ResourceCard[cards.size()]);
    }

    /**
     * A list file ends with <code>listExtension</code> and matches <code>listPatternSet</code>,
     * each when set.
     */
    private boolean isListFile(final String name) {
        GeneratorOptions gopt = getGeneratorOptions();
        return (gopt.listExtension == null || name.endsWith(gopt.listExtension))
                && (gopt.listPatternSet == null || gopt.listPatternSet.matches(name));
    }

    /** Adds a card for each non-blank line. */
    private void readListFile(final ResourceRepository repository, final String name,
            final List<ResourceCard> cards) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                repository.open(name), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    cards.add(new ResourceCard(line));
                }
            }
        }
    }

    private String[] split(final String paths) {
        if (paths == null) {
            return new String[0];
        }
        return paths.split(Pattern.quote(String.valueOf(getGeneratorOptions().pathSeparator)));
    }
}
