package com.sun.jdo.api.persistence.model;

import com.sun.forte4j.modules.dbmodel.jdbcimpl.DBschemaDataLoader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.netbeans.modules.java.JavaDataLoader;
import org.openide.filesystems.LocalFileSystem;
import org.openide.filesystems.Repository;
import org.openide.loaders.DataLoader;
import org.openide.loaders.DataLoaderPool;

/**
 * Mounts a copy of the model's test data (packages model.*, schema model/orders) once per
 * run and puts the schema and Java loaders in the pool, as the IDE would.
 */
public final class ModelTestSupport {
    private static boolean mounted;

    private ModelTestSupport() {
    }

    public static synchronized void mount() throws Exception {
        if (mounted)
            return;
        System.setProperty("java.awt.headless", "true");
        Path from = Paths.get(ModelTestSupport.class.getResource("/modeldata").toURI());
        Path to = Files.createTempDirectory("modeldata");
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator)
                if (!Files.isDirectory(p))
                    Files.copy(p, Files.createDirectories(to.resolve(from.relativize(p)).getParent())
                                      .resolve(p.getFileName().toString()));
        }
        Repository.getDefault().addFileSystem(new LocalFileSystem(to.toFile()));
        DataLoaderPool pool = DataLoaderPool.getDefault();
        List loaders = Arrays.asList(pool.toArray());
        if (!loaders.contains(DataLoader.getLoader(DBschemaDataLoader.class)))
            pool.add(DataLoader.getLoader(DBschemaDataLoader.class));
        if (!loaders.contains(DataLoader.getLoader(JavaDataLoader.class)))
            pool.add(DataLoader.getLoader(JavaDataLoader.class));
        mounted = true;
    }
}
