/*
 * Declares an empty public class with no members or behavior.
 */
package milavik;

public class Scratch {}
