/*
 * Adds the addend value to the writer's view of a relocation.
 */
package galriren;

/**
 * The writer's view of a relocation with an addend.
 */
public interface galrirenRelocationWithAddend extends galrirenRelocation {
    int getAddend();
}
