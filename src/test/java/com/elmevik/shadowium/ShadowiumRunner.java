package com.elmevik.shadowium;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, leaving Ipc uninstrumented so that its System.loadLibrary and native ipc
 * reach the native-core stand-in instead of Robolectric's no-op.
 */
public class ShadowiumRunner extends RobolectricTestRunner {
    public ShadowiumRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotInstrumentClass("com.elmevik.shadowium.Ipc").build();
    }
}
