package gecko.geckodb.gui;

/**
 * Posted by the database window after the database content has changed, so that views built from
 * it reload their data.
 */
public class GeckoDBChangeEvent {
}
