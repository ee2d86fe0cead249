package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Starts the MIDlet in MicroEmulator (headless) through its own start path and checks that it
 * reaches screen "1" on the main canvas. startApp returns once the start path has left the splash
 * screen for its first prompt, so it changes no screen under a later test.
 */
public class StartTest {

    static ScreenManager startApp() throws Exception {
        if (Bootstrap.getScreenManager() == null) {
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system",
                "com.zalrinor.ui.impl.MainMIDlet"});
        }
        for (int i = 0; i < 200 && (Bootstrap.getScreenManager() == null
                || Bootstrap.getScreenManager().screenStack.isEmpty() || MidletHolder.getIdSource() == null
                || Bootstrap.getScreenManager().display.getCurrent() == null
                || Bootstrap.getScreenManager().mainView.getContent() == Bootstrap.getScreenManager().getScreen("1")); i++) {
            Thread.sleep(50);
        }
        return Bootstrap.getScreenManager();
    }

    @Test
    public void startShowsTheSplashScreen() throws Exception {
        ScreenManager sm = startApp();
        assertNotNull(sm);
        assertEquals("1", sm.screenStack.elementAt(0));
        assertTrue(sm.getScreen("1") instanceof SplashScreen);
        assertSame(sm.mainView, sm.display.getCurrent());
        assertNotNull(Bootstrap.getPreferences());
    }
}
