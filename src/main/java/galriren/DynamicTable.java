package galriren;

/**
 * The reader's view of a dynamic section.
 */
public interface DynamicTable extends LinkedSection {
}
