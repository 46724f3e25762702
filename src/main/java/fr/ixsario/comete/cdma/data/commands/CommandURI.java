package fr.ixsario.comete.cdma.data.commands;

/**
 * Commands applied to a URI, that need no opened dataset.
 * 
 */
public enum CommandURI implements Command {
    /**
     * Whether a plug-in can browse the URI.
     */
    IsBrowsable(false),
    /**
     * Whether a plug-in can read the URI.
     */
    IsReadable(false),
    /**
     * Whether a plug-in sees an experiment at the URI.
     */
    IsExperiment(false),
    /**
     * The parent of the URI.
     */
    GetParentURI(false),
    /**
     * The sub-folders and readable files of the URI. Writing one of them browses it.
     */
    GetValidURI(true),
    /**
     * The names of the available plug-ins.
     */
    ListAvailablePlugins(false);

    private final boolean mSettable;

    private CommandURI(final boolean settable) {
        mSettable = settable;
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public CommandType getType() {
        return CommandType.CommandURI;
    }

    @Override
    public boolean isSettable() {
        return mSettable;
    }

}
