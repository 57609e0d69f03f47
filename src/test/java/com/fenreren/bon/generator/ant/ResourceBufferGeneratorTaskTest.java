/*
 * Drives ResourceBufferGeneratorTask end to end through Ant. Each test writes buffers, jars or
 * list files into a temporary folder, then wraps a task body in a build file. It runs that target
 * with run(), which captures what was printed and the build failure message. buffer() makes each
 * buffer from a little and a big half, so a test can check which half reached the output
 * directory. The tests cover extraction per endianness, extra classpaths, skipped buffers, printed
 * errors, messages handed to an ErrorContainer, verbose progress and list-file selection.
 */
package com.fenreren.bon.generator.ant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.types.ResourceCollection;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import resourceBufferGenerator.ErrorContainer;

/** Runs the task from build files, on buffers written here. */
public class ResourceBufferGeneratorTaskTest {
    /**
     * A fresh folder per test, deleted afterwards, so written files never carry over between
     * tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept from the last run() so that a test can read, afterwards, the project references the
     * task changed.
     */
    private Project project;

    /** message of the failed build, null when it succeeded */
    private String failure;

    /**
     * Layout: an 8-byte header, the int length of the little half, the little bytes, then the big
     * bytes; the size allocated assumes both halves have the same length. Example: buffer("le",
     * "be") is 12 + 2 * 2 = 16 bytes.
     */
    private static byte[] buffer(String little, String big) {
        return ByteBuffer.allocate(12 + 2 * little.length()).put("MEJ_RBG\1".getBytes())
                .putInt(little.length()).put(little.getBytes()).put(big.getBytes()).array();
    }

    private File write(String name, byte[] data) throws Exception {
        File file = new File(tmp.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    /** Zips the files of a folder into name.jar. */
    private String jar(String name) throws Exception {
        // Each file at the folder's top level becomes an entry named by its file name alone, so it
        // sits at the jar's root.
        File jar = new File(tmp.getRoot(), name + ".jar");
        File dir = new File(tmp.getRoot(), name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar))) {
            for (File file : dir.listFiles()) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
            }
        }
        return jar.getPath();
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()));
    }

    /** Runs a target of the given body, after declaring the task as "rb"; returns what it printed. */
    private String run(String body) throws Exception {
        // The task is declared under the short name rb, so each body can use <rb .../>; each call
        // writes build.xml again, replacing the previous one.
        File buildFile = write("build.xml", ("<project name='test'><taskdef name='rb' classname='"
                + ResourceBufferGeneratorTask.class.getName() + "'/><target name='t'>" + body
                + "</target></project>").getBytes(StandardCharsets.UTF_8));
        project = new Project();
        project.init();
        ProjectHelper.configureProject(project, buildFile);
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out, err = System.err;
        System.setOut(new PrintStream(printed, true));
        // System.out is already the capturing stream here, so errors and output share one buffer
        // in the order they came; finally restores both streams even when the target fails.
        System.setErr(System.out);
        // Reset so that a successful run after a failing one reads as null.
        failure = null;
        try {
            project.executeTarget("t");
        } catch (BuildException e) {
            failure = e.getMessage();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return printed.toString();
    }

    @Test
    public void extractsTheHalfOfTheEndiannessFromFoldersAndJars() throws Exception {
        write("dir/a/b.bin.resourcebuffer", buffer("little", "big!!!"));
        write("lib/c.resourcebuffer", buffer("le", "be"));
        // ';' together with pathSeparator=';' makes the classpath independent of
        // File.pathSeparatorChar; the second entry is the jar made from lib.
        String classpath = tmp.getRoot() + "/dir;" + jar("lib");
        // "Big" in mixed case checks that endianness is matched in any case; each run writes to
        // its own folder named after the endianness.
        for (String endianness : new String[] {"little", "Big"}) {
            run("<rb classpath='" + classpath + "' pathSeparator=';' endianness='" + endianness
                    + "' list='/a/b.bin.resourcebuffer;c.resourcebuffer' outputDirectory='"
                    + tmp.getRoot() + "/" + endianness + "' invalidFormats='x' outputFile='y'/>");
            assertNull(failure);
        }
        // The .resourcebuffer ending is dropped and the leading '/' of the list URI is not kept:
        // a/b.bin.resourcebuffer gives little/a/b.bin.
        assertEquals("little", read("little/a/b.bin"));
        assertEquals("le", read("little/c"));
        assertEquals("big!!!", read("Big/a/b.bin"));
        assertEquals("be", read("Big/c"));
    }

    @Test
    public void runsOncePerExtraClasspath() throws Exception {
        write("one/x.resourcebuffer", buffer("1", "-"));
        write("two/x.resourcebuffer", buffer("2", "-"));
        String out = tmp.getRoot() + "/out";
        run("<resources id='extra'><string value='" + tmp.getRoot() + "/two'/></resources>"
                + "<rb classpath='" + tmp.getRoot() + "/one' list='x.resourcebuffer' endianness='little'"
                + " outputDirectory='" + out + "' extraClasspaths='extra' pathSeparator=';'/>");
        assertEquals("1", read("out/x"));
        // The extra classpath gets its own output folder, which is the output directory with F0
        // appended.
        assertEquals("2", read("outF0/x"));
        ResourceCollection paths = (ResourceCollection) project.getReference("extra");
        // The task rewrites the extra reference: its value now ends with the separator and that
        // output folder.
        assertEquals(tmp.getRoot() + "/two;" + out + "F0", paths.iterator().next().toString());
    }

    @Test
    public void warnsOfEachInvalidBufferAndWritesTheOthers() throws Exception {
        // Four invalid cases come first: a name without the .resourcebuffer ending, a header with
        // nothing after it, a changed header byte and a wrong size.
        write("dir/plain.txt", buffer("a", "b"));
        write("dir/short.resourcebuffer", "MEJ_RBG\1".getBytes());
        byte[] magic = buffer("a", "b");
        magic[6] = 'X';
        write("dir/magic.resourcebuffer", magic);
        // buffer("a", "b") is 12 + 2 = 14 bytes; copying it to 15 adds one zero byte, so the data
        // no longer has the size the buffer states.
        write("dir/size.resourcebuffer", Arrays.copyOf(buffer("a", "b"), 15));
        write("dir/ok.resourcebuffer", buffer("a", "b"));
        // No pathSeparator here, so the list is split on File.pathSeparatorChar.
        String printed = run("<rb classpath='" + tmp.getRoot() + "/dir' endianness='little' outputDirectory='"
                + tmp.getRoot() + "/out' list='plain.txt:short.resourcebuffer:magic.resourcebuffer:"
                + "size.resourcebuffer:ok.resourcebuffer'/>");
        assertNull(failure);
        // The warnings are numbered in list order and name the skipped resource, without its
        // .resourcebuffer ending when it has one.
        for (String uri : new String[] {"1. warning 10: skipped plain.txt", "2. warning 10: skipped short",
                "3. warning 10: skipped magic", "4. warning 10: skipped size"}) {
            assertTrue(printed, printed.contains(uri));
        }
        // Only the valid buffer is written, as out/ok.
        assertEquals(Arrays.asList("ok"), Arrays.asList(new File(tmp.getRoot(), "out").list()));
    }

    @Test
    public void printsAllErrorsThenFails() throws Exception {
        write("dir/x.resourcebuffer", buffer("a", "b"));
        // There is no outputDirectory and the endianness is unknown; sanityCheck makes the
        // exception that follows print its stack trace.
        String printed = run("<rb classpath='" + tmp.getRoot() + "/dir' list='x.resourcebuffer'"
                + " endianness='middle' sanityCheck='true'/>");
        // All errors are printed first, then the build fails with this single message.
        assertEquals("Terminated with errors", failure);
        assertTrue(printed, printed.contains("1. error 1: missing attribute outputDirectory\n"
                + "2. error 8: unknown endianness middle: use little or big\n3. error 0: "));
        assertTrue(printed, printed.contains("NullPointerException"));

        // An existing empty file is given as the output directory: error 9 names it, then writing
        // fails with I/O error 11.
        File notFolder = write("file", new byte[0]);
        printed = run("<rb classpath='" + tmp.getRoot() + "/dir' list='x.resourcebuffer'"
                + " endianness='little' outputDirectory='" + notFolder + "'/>");
        assertEquals("Terminated with errors", failure);
        assertTrue(printed, printed.contains("1. error 9: output directory " + notFolder));
        assertTrue(printed, printed.contains("2. error 11: I/O failure: "));
    }

    @Test
    public void handsTheMessagesToTheContainerOnce() throws Exception {
        // With an errorTaskContainer nested, the container takes the messages: nothing is printed
        // and the build does not fail despite the errors.
        String printed = run("<rb classpath='" + tmp.getRoot() + "' endianness='middle'"
                + " outputDirectory='" + tmp.getRoot() + "/out'><errorTaskContainer/></rb>");
        assertNull(failure);
        assertEquals("", printed);

        // A task built by hand, with no build file, so that the container can be read afterwards.
        ResourceBufferGeneratorTask task = new ResourceBufferGeneratorTask();
        task.setProject(project);
        ErrorContainer container = new ErrorContainer();
        task.addConfiguredErrorTaskContainer(container);
        task.setEndianness("middle");
        task.execute();
        // A second run on the same task appends its own messages and does not hand over the first
        // run's again, since collect empties the log.
        task.execute();
        assertEquals(Arrays.asList("missing attribute classpath", "missing attribute outputDirectory",
                "unknown endianness middle: use little or big"), container.messages.subList(0, 3));
        assertEquals(Arrays.asList(true, true, true, true), container.errors.subList(0, 4));
        // Two runs give 8 messages in all, four per run.
        assertEquals(8, container.messages.size());
    }

    @Test
    public void printsProgressFromVerboseLevelEight() throws Exception {
        String task = "<rb classpath='" + tmp.getRoot() + "' endianness='little' outputDirectory='"
                + tmp.getRoot() + "/out' verboseLevel='";
        // Level 7 prints no progress; level 8 prints the first steps of the run, in this order.
        assertFalse(run(task + "7'/>").contains("check endianness"));
        assertTrue(run(task + "8'/>").contains("check endianness\ncheck output dir\n"));
    }

    @Test
    public void readsTheListFilesThatThePatternSetIncludes() throws Exception {
        write("dir/x.resourcebuffer", buffer("x", "-"));
        // Under sub/ in the folder, with a blank line and a URI padded with spaces and led by '/',
        // which the test expects to resolve to x.resourcebuffer.
        write("dir/sub/in.lst", "\n  /x.resourcebuffer \n".getBytes());
        write("lib/y.resourcebuffer", buffer("y", "-"));
        // At the jar's root; the exclude out* drops this list file, so y is never written.
        write("lib/out.lst", "y.resourcebuffer\n".getBytes());
        run("<rb classpath='" + tmp.getRoot() + "/dir;" + jar("lib") + "' pathSeparator=';'"
                + " endianness='little' outputDirectory='" + tmp.getRoot() + "/out' listExtension='.lst'>"
                + "<listPatternSet><exclude name='out*'/></listPatternSet></rb>");
        assertNull(failure);
        // Only x is written: the blank line adds no card and the excluded list file is not read.
        assertArrayEquals(new String[] {"x"}, new File(tmp.getRoot(), "out").list());
    }
}
