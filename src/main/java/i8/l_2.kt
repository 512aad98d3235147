package i8

/**
 * The config type of app.graph.SourceDescriptor; no member of it is used.
 */
interface l_2
