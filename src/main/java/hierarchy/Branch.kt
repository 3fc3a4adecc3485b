/*
 * Declares Branch, a marker interface with no members that extends Node.
 */
package hierarchy

interface Branch : Node
