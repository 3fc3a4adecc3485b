/*
 * Declares Visitor, extending Node, with a nested memberless Handler interface that also extends
 * Node.
 */
package hierarchy

interface Visitor : Node {
    interface Handler : Node
}
