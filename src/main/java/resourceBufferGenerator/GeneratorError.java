package resourceBufferGenerator;

/**
 * Error of the resources generators
 * 
 */
public class GeneratorError extends GeneratorReporter {
    public GeneratorError() {
        super(false);
    }
}
