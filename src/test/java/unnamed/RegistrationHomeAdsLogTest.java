package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/**
 * Registration's SMS code prompt, Home's buttons, ads and logging, through the running MIDlet.
 */
public class RegistrationHomeAdsLogTest {

    /** Preparing the prompt makes its wait pending; the wait ends with the user's command. */
    @Test
    public void codePromptWaitsForTheUser() throws Exception {
        ScreenManager sm = StartTest.startApp();
        final ActivationScreen screen = (ActivationScreen) sm.getScreen("6");
        final KeyedValue[] result = new KeyedValue[1];
        screen.reset();
        Thread waiter = new Thread() {
            public void run() {
                result[0] = screen.takeResult();
            }
        };
        waiter.start();
        waiter.join(300);
        assertTrue("reset must not end the wait", waiter.isAlive());
        screen.onAction("Save");
        waiter.join(2000);
        assertEquals(1, result[0].code);
        assertEquals("", result[0].label);
    }

    /** Home's Settings button opens the settings form for an existing user, with the stored name. */
    @Test
    public void homeSettingsOpensTheSettingsForm() throws Exception {
        ScreenManager sm = StartTest.startApp();
        Bootstrap.getPreferences().userName = "Stored Name";
        HomeScreen home = (HomeScreen) sm.getScreen("14");
        home.onAction("Settings");
        assertEquals("5", sm.screenStack.peek());
        RegisterScreen settings = (RegisterScreen) sm.getScreen("5");
        assertSame(settings, sm.mainView.getContent());
        assertFalse(settings.isNew);
        assertEquals("Stored Name", ((TextBoxScreen) settings.getSelected()).text);
    }

    /** The terms' popup menu laid out narrow and then wide again shows its whole captions. */
    @Test
    public void aMenuLaidOutNarrowIsAsWideAsBeforeWhenWideAgain() throws Exception {
        StartTest.startApp();
        MenuNode root = CommandMenu.getMenu("AgreementScreen").rootMenu;
        UIElement[] menus = {new MenuScreen(null, root), new PopupMenu(null, root)};
        for (int i = 0; i < menus.length; i++) {
            menus[i].layout(0, 200, 0, 300);
            int wide = menus[i].width;
            menus[i].layout(0, 60, 0, 300);
            menus[i].layout(0, 200, 0, 300);
            assertEquals(wide, menus[i].width);
        }
    }

    /** A name that holds a placeholder is shown as it was typed in Home's welcome. */
    @Test(timeout = 10000)
    public void homeWelcomeShowsANameHoldingAPlaceholderAsTyped() throws Exception {
        ScreenManager sm = StartTest.startApp();
        String name = Bootstrap.getPreferences().userName;
        Bootstrap.getPreferences().userName = "Ann {0}";
        try {
            assertEquals("Welcome, Ann {0}", ((HomeScreen) sm.getScreen("14")).getHeaderTitle().getText());
        } finally {
            Bootstrap.getPreferences().userName = name;
        }
    }

    /** An ad with a text and a "Visit" link, laid out by the given LAYOUT header. */
    static AdView adWithLink(String layout) {
        MessageAd header = new MessageAd();
        header.text = "Ad text";
        AdItem url = new AdItem();
        url.kind = 1;
        url.label = "Visit";
        url.url = "http://localhost/ad";
        header.attachments = new AdItem[] {url};
        header.headers.put("LAYOUT", layout);
        AdView view = new AdView();
        view.loadAdRequest(header);
        return view;
    }

    /** A VBOX layout is laid out, and a link item is clickable. */
    @Test
    public void adLayoutWithVbox() throws Exception {
        StartTest.startApp();
        AdView view = adWithLink("{layouts:{v:{type:VBOX,cells:[{mode:WRAP},{mode:WRAP},{mode:FILL}]}},"
            + "root:{layout:v,cells:[{item:TEXT},{item:URL},{item:TEXT,click:SMS}]}}");
        CompositeComponent root = (CompositeComponent) view.childAt(0);
        assertTrue(root.layout instanceof WeightedLayout);
        assertEquals(3, root.childCount());
        assertNotNull(root.childAt(1).container);
        view.layout(1, 170, 0, 400);
        assertTrue(root.childAt(1).x > root.childAt(0).x);
    }

    /** A PERCENT cell keeps its share of the row in an HBOX and in a VBOX; FILL takes the rest. */
    @Test
    public void adPercentCellKeepsItsShare() throws Exception {
        StartTest.startApp();
        String[] types = {"HBOX", "VBOX"};
        for (int i = 0; i < types.length; i++) {
            AdView view = adWithLink("{layouts:{r:{type:" + types[i] + ",cells:[{mode:PERCENT,size:25},{mode:FILL}]}},"
                + "root:{layout:r,cells:[{item:TEXT},{item:URL}]}}");
            view.layout(1, 170, 0, 400);
            CompositeComponent root = (CompositeComponent) view.childAt(0);
            // gap 2 before each cell; the first cell is 25% of the framed width less three gaps
            assertEquals(types[i], 2 + (root.width - 2 * UIElement.PAD - 3 * 2) * 25 / 100 + 2, root.childAt(1).x);
        }
    }

    /** A TABLE layout (as the registration form's) and a list row's VerticalLayout are as tall wherever they are placed. */
    @Test
    public void layoutHeightDoesNotDependOnItsPlace() throws Exception {
        StartTest.startApp();
        Layout[] layouts = {new TableLayout(2, 2, new LayoutCell[] {new LayoutCell(0, 0, 6)}),
            new VerticalLayout(0, 1, new FlexLayout[] {new FlexLayout(2, 2, new LayoutCell[] {new LayoutCell(0, 0, 6)})})};
        for (int i = 0; i < layouts.length; i++) {
            CompositeComponent box = new CompositeComponent(layouts[i]);
            box.addChild(new TextLabel(LocalizedText.ofLiteral("row")));
            layouts[i].layoutCells(box, 0, 0, 1, 170, 0, 400);
            int height = box.height;
            assertTrue(height > 0);
            layouts[i].layoutCells(box, 0, 30, 1, 170, 0, 400);
            assertEquals(height, box.height);
        }
    }

    /** A form scrolled down whose content then fits the view (taller view) shows the content from the top. */
    @Test
    public void formContentThatFitsAfterAResizeIsPinnedAtTheTop() throws Exception {
        StartTest.startApp();
        ScrollContainer panel = new ScrollContainer();
        CompositeComponent content = new CompositeComponent(new TableLayout(2, 2, new LayoutCell[] {new LayoutCell(1, 0, 6)}));
        content.addChild(new TextLabel(LocalizedText.ofLiteral("first")));
        content.addChild(new TextLabel(LocalizedText.ofLiteral("second")));
        panel.setChild(content);
        panel.layout(1, 170, 0, 10);
        content.y = -10;
        panel.layout(1, 170, 0, 300);
        assertTrue(content.height < 300);
        assertEquals(0, content.y);
    }

    /** The built-in layout's clickable icon of an ad with no browse link does nothing when pressed. */
    @Test
    public void adIconWithoutItsLinkIsPressedQuietly() throws Exception {
        StartTest.startApp();
        MessageAd ad = new MessageAd();
        ad.text = "Ad text";
        ad.icon.type = 1;
        ad.icon.data = MessagesTest.png(4, 4);
        AdView view = new AdView();
        view.loadAdRequest(ad);
        UIElement row = ((CompositeComponent) view.childAt(0)).childAt(0);
        UIElement icon = ((CompositeComponent) row).childAt(1);
        assertTrue(icon instanceof ImageItem);
        assertSame(view, icon.container);
        view.onButtonPressed(icon);
    }

    /** A bot link without a query part, or with a parameter without a value, is handled. */
    @Test
    public void botLinksWithoutQueryOrValueAreHandled() throws Exception {
        StartTest.startApp();
        UrlActionHandler links = new UrlActionHandler();
        links.handleAction(1, "bot://help");
        links.handleAction(1, "bot://send?to=447700900631&text=Bot+hello&hidden");
        boolean saved = false;
        MessageBox box = Bootstrap.getChatManager();
        for (int i = 0; i < box.messages.size(); i++) {
            CallRecord message = (CallRecord) box.messages.elementAt(i);
            saved |= "447700900631".equals(message.getName()) && "Bot+hello".equals(message.getText());
        }
        assertTrue(saved);
    }

    /** An error is kept in the record-store log. */
    @Test
    public void errorIsStoredInTheRecordStoreLog() throws Exception {
        StartTest.startApp();
        String text = "stored error " + System.currentTimeMillis();
        Log.error(text);
        LogHistory stored = (LogHistory) Bootstrap.getRecordStore().getRecord(new LogHistory());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        stored.writeTo(new DataOutputStream(bytes));
        assertTrue(new String(bytes.toByteArray(), "UTF-8").indexOf(text) != -1);
    }
}
