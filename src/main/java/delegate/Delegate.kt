package delegate

/**
 * The platform delegate that SuppressionHelper.createDelegate hands out.
 */
interface Delegate
