/*
 * Declares Leaf, a memberless interface extending Parent, so also Branch and Node.
 */
package hierarchy

interface Leaf : Parent
