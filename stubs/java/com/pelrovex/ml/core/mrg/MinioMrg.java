// Stand-in for the maker's shared library class com.pelrovex.ml.core.mrg.MinioMrg: objects kept in a local folder, <root>/<bucket>/<path>.
package com.pelrovex.ml.core.mrg;

import com.pelrovex.ml.core.settings.MinioSettings;
import com.pelrovex.ml.misc.Judge;
import com.google.inject.Inject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

public class MinioMrg {

    private final Path root;

    @Inject
    public MinioMrg(MinioSettings settings) {
        this.root = Path.of(settings.getRoot()).toAbsolutePath().normalize();
    }

    private Path resolve(String bucket, String path) {
        Path file = root.resolve(bucket).resolve(path).normalize();
        if (!file.startsWith(root.resolve(bucket))) {
            throw new IllegalArgumentException("path outside the bucket: " + path);
        }
        return file;
    }

    public void set(String bucket, String path, byte[] bytes) {
        try {
            Path file = resolve(bucket, path);
            Files.createDirectories(file.getParent());
            Files.write(file, bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Judge<byte[]> get(String bucket, String path) {
        try {
            Path file = resolve(bucket, path);
            return Files.isRegularFile(file) ? Judge.of(Files.readAllBytes(file)) : Judge.empty();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Object paths (bucket-relative, "/"-separated) under the prefix. */
    public List<String> listFiles(String bucket, String prefix) {
        Path base = root.resolve(bucket);
        Path dir = resolve(bucket, prefix);
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> files = Files.walk(dir)) {
            return files.filter(Files::isRegularFile)
                    .map(f -> base.relativize(f).toString().replace('\\', '/'))
                    .sorted()
                    .toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
