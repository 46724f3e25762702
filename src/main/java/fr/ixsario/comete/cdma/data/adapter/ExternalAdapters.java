package fr.ixsario.comete.cdma.data.adapter;

import java.util.ServiceLoader;

import org.cdma.Factory;
import org.cdma.IFactory;

/**
 * Makes the CDMA plug-ins of the class path known to CDMA.
 * 
 */
public final class ExternalAdapters {

    private ExternalAdapters() {
    }

    /**
     * Registers with CDMA's {@link Factory} every plug-in that the class path declares as a
     * service of {@link IFactory}
     */
    public static void register() {
        for (final IFactory factory : ServiceLoader.load(IFactory.class,
                ExternalAdapters.class.getClassLoader())) {
            Factory.registerFactory(factory);
        }
    }

}
