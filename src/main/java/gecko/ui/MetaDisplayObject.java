package gecko.ui;

/**
 * An entry of a list view: the list shows the key, and the content is shown when the entry is
 * selected.
 */
public class MetaDisplayObject {
    private final String key;
    public final String content;

    public MetaDisplayObject(String key, String content) {
        this.key = key;
        this.content = content;
    }

    @Override
    public String toString() {
        return key;
    }
}
