/*
 * Declares Tip, a memberless interface extending Parent, alongside Leaf.
 */
package hierarchy

interface Tip : Parent
