package fr.ixsario.comete.cdma.data.commands;

/**
 * Commands applied to a container of an opened dataset. Writing a child's name goes down into
 * that child.
 * 
 */
public enum CommandContainer implements Command {
    /**
     * The names of the node's child groups.
     */
    ListGroups,
    /**
     * The names of the node's data items.
     */
    ListDataItems;

    @Override
    public String getName() {
        return name();
    }

    @Override
    public CommandType getType() {
        return CommandType.CommandContainer;
    }

    @Override
    public boolean isSettable() {
        return true;
    }

}
