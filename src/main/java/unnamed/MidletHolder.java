package unnamed;

import com.zalrinor.ui.impl.MainMIDlet$1;

/**
 * Holder for application instance.
 */
public final class MidletHolder {
    /**
     * This stays null until setMidlet is called.
     */
    private static MainMIDlet$1 midlet = null;
    public static MainMIDlet$1 getMidlet(){
        return midlet;
    }
    public static void setMidlet(MainMIDlet$1 midlet){
        MidletHolder.midlet = midlet;
    }
}
