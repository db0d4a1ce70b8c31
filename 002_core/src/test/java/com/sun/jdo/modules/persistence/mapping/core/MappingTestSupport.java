package com.sun.jdo.modules.persistence.mapping.core;

import com.sun.jdo.api.persistence.model.ModelTestSupport;

import org.netbeans.modules.java.JavaDataLoader;
import org.openide.loaders.DataLoader;
import org.openide.loaders.DataLoaderPool;

/** Mounts a copy of a test data folder and installs the module, as the IDE would. */
public final class MappingTestSupport {
    private MappingTestSupport() {
    }

    public static void install(String resourceFolder) throws Exception {
        ModelTestSupport.mount(resourceFolder);
        // as in the IDE the mapping loader is asked before the java loader
        DataLoaderPool pool = DataLoaderPool.getDefault();
        pool.remove(DataLoader.getLoader(JavaDataLoader.class));
        pool.add(DataLoader.getLoader(MappingDataLoader.class));
        pool.add(DataLoader.getLoader(JavaDataLoader.class));
        new MappingModule().restored();
    }
}
