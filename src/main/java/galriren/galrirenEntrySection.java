package galriren;

/**
 * The writer's view of a global offset table.
 */
public interface galrirenEntrySection extends galrirenTableSection {
}
