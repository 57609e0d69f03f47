package com.fenreren.generator;

import com.fenreren.product.ProductTask;

import java.util.Iterator;

import org.apache.tools.ant.types.PatternSet;
import org.apache.tools.ant.types.ResourceCollection;
import org.apache.tools.ant.types.resources.Resources;
import org.apache.tools.ant.types.resources.StringResource;

import resourceBufferGenerator.GeneratorOptions;

/**
 * Ant task interface to the resources generator
 *  
 */
public abstract class ResourcesGeneratorTask extends ProductTask {

    //----------------------    OPTIONS   -------------------------------------
    /**
     * return the <b>GeneratorOptions</b> options values
     * 
     * @return an <b>GeneratorOptions</b> object.
     */
    @Override
    public GeneratorOptions getOptions() {
        return (GeneratorOptions) super.getOptions();
    }

    //----------------------    EXECUTE   -------------------------------------
    
    @Override
    public void execute() {
        // One run with the configured options, then one more run per extra classpath.
        super.execute();
        executeForEachFeature();
    }
    
    private void executeForEachFeature() {
        Iterator itfs;
        StringResource sr;
        int             fc = 0;
        String          fparam;
        Resources       nextpaths = new Resources();
        
        setTargetAsFeature();
        // Computed once, so names do not chain. For example, "out" gives "outF0", "outF1", and so
        // on.
        fparam = getOptions().outputDirectory + 'F';
        itfs = getExtraclasspaths().iterator();
        while (itfs.hasNext()) {
            // Each element of the referenced collection must be a StringResource, or the cast
            // fails.
            sr = (StringResource)itfs.next();
            String outputDir = fparam + fc++;
            // These setters overwrite the shared options. After the loop they keep the values of
            // the last extra run.
            setOutputDirectory(outputDir);
            setClasspath(sr.toString());
            super.execute();
            // Records each input path joined with its generated dir. With ';' this gives
            // "lib.jar;outF0".
            nextpaths.add(new StringResource(sr.toString() 
                    + getOptions().pathSeparator + outputDir));
        }
        // The reference is replaced only when at least one extra run happened. Later tasks reading
        // it then see the extended paths.
        if (fc != 0) {
            getProject().addReference(getOptions().extraClasspaths, nextpaths);
        }
    }
    
    /**
     * A missing reference name, or a name with no project reference, gives an empty collection, so
     * no extra runs happen.
     */
    private ResourceCollection getExtraclasspaths() {
        if (getOptions().extraClasspaths == null) {
            return new Resources();
        }
        Object result;
        if ((result = getProject().getReference(getOptions().extraClasspaths)) == null) {
            return new Resources();
        }
        return (ResourceCollection) result;
    }
    
    private void setTargetAsFeature() {
    }
    
    // ------------------    TASK  PARAMETERS    -----------------------------

    /**
     * Sets the list of the files to handle.
     * 
     * @param list the list of the files to handle.
     * 
     */
    public void setList(final String list) {
        getOptions().list = list.trim();
    }
    

    /**
     * Set path separator to handle multiple paths<br>
     * 
     * Just one char is allowed here, other inputs are ignored.
     * 
     * @param value separator
     * 
     */
    public void setPathSeparator(final String value) {
        // Only a value of exactly one character after trimming is taken, so whitespace can never
        // become the separator. Other values keep the previous separator.
        String sep = value.trim();
        if (sep.length() == 1) {
            getOptions().pathSeparator  = sep.charAt(0);
        }
    }
    
    /**
     * set classpath required by the task.
     * 
     * @param classpath
     *            a valid classpath resolvable by the language
     */
    public void setClasspath(final String classpath) {
        getOptions().classpath = classpath.trim();
    }

    /**
     * Set the name of the project reference holding the extra classpaths;
     * each of them triggers one more run.
     * 
     * @param classpaths
     *            the reference name
     */
    public void setExtraClasspaths(final String classpaths) {
        getOptions().extraClasspaths = classpaths.trim();
    }

    /**
     * Set the formats considered invalid; the value is ignored.
     * 
     * @param list
     */
    public void setInvalidFormats(final String list) {
    }

    /**
     * Obsolete; the value is ignored.
     * 
     */
    public void setOutputFile(final String filename) {
    }

    /**
     * Set the output directory.
     * 
     * @param name
     *            dir-pathname
     */
    public void setOutputDirectory(final String name) {
        getOptions().outputDirectory = name.trim();
    }

    /**
     * set the list pattern set.
     * 
     */
    public void addConfiguredListPatternSet(PatternSet patternSet) {
        getOptions().listPatternSet = new ListPatternSet(patternSet);
    }

    //  ------------------    TWEAKING tool -------------------------   //    
    
    @Override
    public void setVerboseLevel(final int level) {
        // Clamps to 0..9, the same rule as in ProductTask.
        int lev = level;
        if (lev<0) {
            lev = 0;
        } else {
            if (lev>9) {
                lev = 9;
            }
        }
        getOptions().verboseLevel = lev;
    }

    //    ------------------   GENERATION OPTIONS    ---------------   //
    
    public void setListExtension(final String extension) {
        // Stored as given, not trimmed, unlike the other setters.
        getOptions().listExtension = extension;
    }

}
