/*
 * Carries one writer report: a numeric id, its string arguments and a warning flag, all public
 * fields set directly.
 */
package galriren;

/**
 * A problem that the writer reports: its id, its arguments, and whether it is only a warning.
 * Id 0 is a global absolute symbol at 0; id 1 is a symbol or section whose name is not in its
 * string table.
 */
public final class galrirenMessage {
    public int id;
    public String[] arguments;
    public boolean warning;
}
