package fr.ixsario.comete.cdma.data.commands;

/**
 * Commands reading the data of a node of an opened dataset.
 * 
 */
public enum CommandData implements Command {
    /**
     * The values of a data item.
     */
    Value,
    /**
     * The value of an attribute of the node.
     */
    Attribute,
    /**
     * The values of a data item with one dimension fixed.
     */
    Slice,
    /**
     * The values of a region of a data item.
     */
    Region,
    /**
     * The shape of the node.
     */
    Shape,
    /**
     * The rank of the node.
     */
    Rank,
    /**
     * The coordinate values of a dimension of a group.
     */
    DimensionValue;

    @Override
    public String getName() {
        return name();
    }

    @Override
    public CommandType getType() {
        return CommandType.CommandData;
    }

    @Override
    public boolean isSettable() {
        return false;
    }

}
