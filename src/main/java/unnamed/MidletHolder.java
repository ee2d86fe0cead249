package unnamed;

/**
 * Holder for the application's id source.
 */
public final class MidletHolder {
    /**
     * This stays null until setIdSource is called.
     */
    private static IdSource idSource = null;
    public static IdSource getIdSource(){
        return idSource;
    }
    public static void setIdSource(IdSource idSource){
        MidletHolder.idSource = idSource;
    }
}
