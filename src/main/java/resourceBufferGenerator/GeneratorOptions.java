package resourceBufferGenerator;

import com.fenreren.generator.ListPatternSet;
import com.fenreren.product.ProductOptions;

import java.io.File;

/**
 * Options of the resources generators
 * 
 */
public class GeneratorOptions extends ProductOptions {
    /** resource URIs, separated by <code>pathSeparator</code> */
    public String list;

    /** separator of <code>classpath</code> and <code>list</code> */
    public char pathSeparator = File.pathSeparatorChar;

    /** folders and jars holding the resources */
    public String classpath;

    /** name of the project reference holding the extra classpaths */
    public String extraClasspaths;

    public String outputDirectory;

    /** which classpath entries are list files */
    public ListPatternSet listPatternSet;

    /** ending of the names of the list files */
    public String listExtension;
}
