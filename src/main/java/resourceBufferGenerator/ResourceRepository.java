package resourceBufferGenerator;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * One classpath entry: a folder, or a jar or zip file. An entry that does not exist holds nothing.
 * 
 */
public class ResourceRepository {
    private final File root;

    /** names of the files of a jar or zip, '/'-separated */
    private final Set<String> names = new LinkedHashSet<String>();

    /** Reads the names of a jar or zip; a folder is only walked when its names are asked for. */
    public ResourceRepository(final File root) throws IOException {
        this.root = root;
        if (root.isFile()) {
            try (ZipFile zip = new ZipFile(root)) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if (!entry.isDirectory()) {
                        names.add(entry.getName());
                    }
                }
            }
        }
    }

    public boolean contains(final String uri) {
        return root.isDirectory() ? new File(root, uri).isFile() : names.contains(uri);
    }

    /** @return the '/'-separated names of the files it holds, at any depth */
    public Set<String> getNames() throws IOException {
        if (!root.isDirectory()) {
            return names;
        }
        Set<String> files = new LinkedHashSet<String>();
        try (Stream<Path> paths = Files.walk(root.toPath())) {
            paths.filter(Files::isRegularFile).forEach(file -> files.add(
                    root.toPath().relativize(file).toString().replace(File.separatorChar, '/')));
        }
        return files;
    }

    /**
     * Opens a resource held in memory, so that <code>available()</code> gives its whole
     * remaining size, for a jar entry as for a file.
     */
    public InputStream open(final String uri) throws IOException {
        if (root.isDirectory()) {
            return new ByteArrayInputStream(Files.readAllBytes(new File(root, uri).toPath()));
        }
        try (ZipFile zip = new ZipFile(root)) {
            ZipEntry entry = zip.getEntry(uri);
            byte[] data = new byte[(int) entry.getSize()];
            try (InputStream stream = zip.getInputStream(entry)) {
                new DataInputStream(stream).readFully(data);
            }
            return new ByteArrayInputStream(data);
        }
    }
}
