/*
 * Declares Item, a memberless interface extending Group2 and through it Node.
 */
package hierarchy

interface Item : Group2
