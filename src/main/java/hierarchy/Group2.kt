/*
 * Declares Group2, a memberless interface extending Node, which Item extends.
 */
package hierarchy

interface Group2 : Node
