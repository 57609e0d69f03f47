/*
 * Holds the URIs of one resource to process, keeping the array passed in.
 */
package resourceBufferGenerator;

/**
 * A resource to process
 * 
 */
public class ResourceCard {
    private final String[] uris;

    public ResourceCard(final String... uris) {
        this.uris = uris;
    }

    public String[] getUris() {
        return uris;
    }
}
