package com.sun.jdo.api.persistence.model;

import com.sun.forte4j.modules.dbmodel.jdbcimpl.DBschemaDataLoader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.netbeans.modules.java.JavaDataLoader;
import org.openide.filesystems.LocalFileSystem;
import org.openide.filesystems.Repository;
import org.openide.loaders.DataLoader;
import org.openide.loaders.DataLoaderPool;

/**
 * Mounts copies of test data folders and puts the schema and Java loaders in the pool, as the
 * IDE would; the model's data (packages model.*, schema model/orders) once per run.
 */
public final class ModelTestSupport {
    private static boolean mounted;

    private ModelTestSupport() {
    }

    public static synchronized void mount() throws Exception {
        if (!mounted)
            mount("/modeldata");
        mounted = true;
    }

    /** Mounts a copy of the test resource folder (e.g. "/modeldata"); the pool ignores loaders already in it. */
    public static void mount(String resourceFolder) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Path from = Paths.get(ModelTestSupport.class.getResource(resourceFolder).toURI());
        Path to = Files.createTempDirectory(from.getFileName().toString());
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator)
                if (!Files.isDirectory(p))
                    Files.copy(p, Files.createDirectories(to.resolve(from.relativize(p)).getParent())
                                      .resolve(p.getFileName().toString()));
        }
        Repository.getDefault().addFileSystem(new LocalFileSystem(to.toFile()));
        DataLoaderPool.getDefault().add(DataLoader.getLoader(DBschemaDataLoader.class));
        DataLoaderPool.getDefault().add(DataLoader.getLoader(JavaDataLoader.class));
    }
}
