/*
 * Common reader view: any section can answer the section its header links to.
 */
package galriren;

/**
 * A section whose header links to another section.
 */
public interface LinkedSection {
    Section getLink();
}
