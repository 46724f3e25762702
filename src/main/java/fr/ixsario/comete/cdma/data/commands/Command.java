package fr.ixsario.comete.cdma.data.commands;

/**
 * Common interface of the commands applied to CDMA data keys.
 * 
 */
public interface Command {

    /**
     * The kinds of command.
     */
    public enum CommandType {
        /**
         * Each constant's name repeats its identifier, so getName() returns the same text as
         * name().
         */
        CommandURI("CommandURI"), CommandContainer("CommandContainer"), CommandData("CommandData");

        private final String mName;

        private CommandType(final String type) {
            mName = type;
        }

        public String getName() {
            return mName;
        }
    }

    public String getName();

    public CommandType getType();

    public boolean isSettable();

    @Override
    public String toString();

}
