package me.pritara.tools;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A plain text file in a folder of its own, read and overwritten as a whole.
 */
public class CustomFile {
    private final File file;

    /**
     * Basic constructor, makes the folder and the file when they are missing
     * @param dir folder of the file, e.g. "plugins/PearlClaim/structures/world"
     * @param fileName name of the file inside that folder
     */
    public CustomFile(String dir, String fileName) {
        File folder = new File(dir);
        // If the folders cannot be made, createNewFile below throws and the constructor fails with
        // UncheckedIOException.
        if (!folder.exists()) folder.mkdirs();

        this.file = new File(folder, fileName);
        try {
            // A new file is empty, so getData gives "" until something is dumped into it.
            if (!file.exists()) file.createNewFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads the whole file
     * @return the file's text, "" for a new file
     */
    public String getData() {
        try {
            // Read as UTF-8 to match what dumpData writes.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Overwrites the file with the given text
     * @param data new content of the file
     */
    public void dumpData(String data) {
        try {
            // With no open options, write creates the file or truncates it, so earlier content is
            // fully replaced.
            Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
