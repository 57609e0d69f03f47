package com.fenreren.generator;

import java.io.File;

import org.apache.tools.ant.types.PatternSet;
import org.apache.tools.ant.types.selectors.SelectorUtils;

/**
 * The includes and excludes of a PatternSet, resolved against its project, that pick the list
 * files
 * 
 */
public class ListPatternSet {
    private final String[] includes;

    private final String[] excludes;

    public ListPatternSet(final PatternSet patternSet) {
        includes = patternSet.getIncludePatterns(patternSet.getProject());
        excludes = patternSet.getExcludePatterns(patternSet.getProject());
    }

    /**
     * Whether a '/'-separated name matches an include (any name when there is none) and no
     * exclude.
     */
    public boolean matches(final String name) {
        boolean included = includes == null;
        for (int i = 0; !included && i < includes.length; i++) {
            included = matchPath(includes[i], name);
        }
        for (int i = 0; included && excludes != null && i < excludes.length; i++) {
            included = !matchPath(excludes[i], name);
        }
        return included;
    }

    /** Ant's matching, which splits on the platform's separator; "dir/" stands for "dir/**" */
    private static boolean matchPath(final String pattern, final String name) {
        String path = pattern.replace('\\', '/');
        if (path.endsWith("/")) {
            path += "**";
        }
        return SelectorUtils.matchPath(path.replace('/', File.separatorChar),
                name.replace('/', File.separatorChar));
    }
}
