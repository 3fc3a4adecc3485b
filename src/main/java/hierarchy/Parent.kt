/*
 * Declares Parent, a memberless interface extending Branch; Leaf and Tip both extend it.
 */
package hierarchy

interface Parent : Branch
