package resourceBufferGenerator;

/**
 * Message of the resources generators
 * 
 */
public class GeneratorReporter extends Reporter {
    private final boolean warning;

    /**
     * @param warning true for a warning that a resource is skipped, false for an error whose code
     *            the caller sets
     */
    public GeneratorReporter(final boolean warning) {
        this.warning = warning;
        if (warning) {
            code = 10; // see messages.properties
        }
    }

    @Override
    public boolean isError() {
        return !warning;
    }
}
