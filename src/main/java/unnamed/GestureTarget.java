package unnamed;

/**
 * A list row that heads the rows after it: StickyHeaderDecoration keeps the latest one drawn at
 * the top of the list, and the list hands it the touches that fall on it.
 */
public interface GestureTarget extends ListItem {
}
