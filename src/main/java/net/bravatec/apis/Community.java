/*
 * Declares an empty Community type, which has no fields or methods.
 */
package net.bravatec.apis;

public class Community {
}
