package hierarchy

/** Root marker interface of the hierarchy. */
interface Node
