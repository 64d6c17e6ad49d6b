/*
 * Plain holder of one string and two int values, with no behavior.
 */
package unnamed;

public final class TaggedValue extends Object {
    String url;
    int value;
    int kind;
}
