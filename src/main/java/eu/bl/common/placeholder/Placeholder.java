/*
 * Declares an empty public class with no fields or methods.
 */
package eu.bl.common.placeholder;

public class Placeholder {

}
