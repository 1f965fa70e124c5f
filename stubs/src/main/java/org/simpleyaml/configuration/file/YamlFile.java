// Stand-in for Simple-YAML's org.simpleyaml.configuration.file.YamlFile:
// a configuration tree read from and written to one YAML file (UTF-8) through snakeyaml.
// Comments are not kept; keys keep their file order.
package org.simpleyaml.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.simpleyaml.configuration.MemorySection;
import org.simpleyaml.exceptions.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class YamlFile extends MemorySection {

    private File file;

    public YamlFile(String path) {
        this(new File(path));
    }

    public YamlFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public boolean exists() {
        return file != null && file.exists();
    }

    /**
     * Creates the file (and its folders) when missing; with overwrite, an existing file is emptied.
     */
    public void createNewFile(boolean overwrite) throws IOException {
        checkFile();
        if (file.exists() && !overwrite) return;
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) Files.createDirectories(parent.toPath());
        Files.write(file.toPath(), new byte[0]);
    }

    /** Replaces the values in memory with the file's contents. */
    public void load() throws InvalidConfigurationException, IOException {
        checkFile();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Object root;
            try {
                root = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
            } catch (YAMLException e) {
                throw new InvalidConfigurationException("Invalid YAML in " + file + ": " + e.getMessage(), e);
            }
            if (root != null && !(root instanceof Map)) {
                throw new InvalidConfigurationException("The top level of " + file + " is not a map");
            }
            replaceWith(root == null ? Map.of() : (Map<?, ?>) root);
        }
    }

    /** Loads the file; this stand-in reads the values only (comments are not kept). */
    public void loadWithComments() throws InvalidConfigurationException, IOException {
        load();
    }

    /** Writes the values to the file, creating its folders when needed. */
    public void save() throws IOException {
        checkFile();
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) Files.createDirectories(parent.toPath());
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            writer.write(saveToString());
        }
    }

    /** The values as YAML text, block style. */
    private String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setWidth(4096);
        options.setAllowUnicode(true);
        Object data = unwrap(this);
        if (((Map<?, ?>) data).isEmpty()) return "";
        return new Yaml(new Representer(options), options).dump(data);
    }

    private void checkFile() throws IOException {
        if (file == null) throw new IOException("No file set for this YamlFile");
    }
}
