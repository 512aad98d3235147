package resolve.sam

/**
 * Resolves SAM (single abstract method) interfaces; implementations hold the resolvers they use.
 */
interface SamResolver
