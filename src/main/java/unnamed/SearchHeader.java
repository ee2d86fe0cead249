/*
 * A search bar for a SearchableList, made of a label and a text field whose validator is this
 * header. Each text the field validates is passed straight to list.applyFilter and is always
 * accepted.
 */
package unnamed;

public final class SearchHeader extends CompositeComponent implements InputValidator {

    private TextBoxScreen filterField;
    private SearchableList list;
    private static final FlexLayout layout = new FlexLayout(2, 2, new LayoutCell[] { new LayoutCell(0, 0, 9), new LayoutCell(1, 0, 5) });

    public SearchHeader(SearchableList list) {
        super("srch_header", true, layout);
        this.list = list;
        filterField = new TextBoxScreen("SearchHeader.Filter", null, 20, 0);
        filterField.validator = this;
        filterField.setStyleName("srch_box");
        addChild(TextLabel.createPlain("SearchHeader.Filter"));
        addChild(filterField);
    }

    public String getFilter() {
        return filterField.text;
    }

    public void clearFilter() {
        // Only clears the field text and relayouts; list.applyFilter is not called here.
        filterField.text = null;
        relayout();
    }

    public void editFilter() {
        filterField.showEditor();
    }

    public boolean validate(UIElement field, String text) {
        list.applyFilter(text);
        return true;
    }
}
