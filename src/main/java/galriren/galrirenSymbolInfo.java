/*
 * Holds a symbol's offset in the name table and its slot in the written table.
 */
package galriren;

/**
 * What the writer knows of a symbol: the offset of its name and its position in its table.
 */
final class galrirenSymbolInfo {
    int nameOffset;
    int index;
}
