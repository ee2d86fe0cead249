package unnamed;

/**
 * Holder for application instance.
 */
public final class MidletHolder {
    /**
     * This stays null until setMidlet is called.
     */
    private static IdSource midlet = null;
    public static IdSource getMidlet(){
        return midlet;
    }
    public static void setMidlet(IdSource midlet){
        MidletHolder.midlet = midlet;
    }
}
