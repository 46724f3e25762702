package fr.ixsario.comete.cdma.data.keys;

/**
 * Names of the properties that a {@link CDMAKey} may carry.
 * 
 */
public interface KeyProperties {

    /**
     * Name of the attribute read by an Attribute command
     */
    public static final String ATTRIBUTE_NAME = "AttributeName";

    /**
     * Dimension fixed by a Slice command (an Integer)
     */
    public static final String PARAM_DIM = "ParamDim";

    /**
     * Position of the fixed dimension of a Slice command (an Integer)
     */
    public static final String PARAM_POS = "ParamPos";

    /**
     * Origin of the region read by a Region command (an int[])
     */
    public static final String ARRAY_ORIGIN = "ArrayOrigin";

    /**
     * Shape of the region read by a Region command (an int[])
     */
    public static final String ARRAY_SHAPE = "ArrayShape";

    /**
     * Name of the dimension read by a DimensionValue command
     */
    public static final String DIMENSION_NAME = "DimensionName";

    /**
     * Order of the URIs listed by a GetValidURI command (a CDMAKeyFactory.SortMode)
     */
    public static final String SORT_MODE = "SortMode";

    /**
     * Name of the view browsed in logical mode
     */
    public static final String BROWSING_VIEW = "BrowsingView";

    /**
     * Browsing mode (a CDMAKeyFactory.BrowsingMode)
     */
    public static final String BROWSING_MODE = "BrowsingMode";

    /**
     * First index read in the first dimension of a data item (an Integer)
     */
    public static final String START_INDEX = "StartIndex";

    /**
     * Index after the last one read in the first dimension of a data item (an Integer)
     */
    public static final String END_INDEX = "EndIndex";

}
