package exception

/**
 * The handshake carries a notice to show: title, content (the message), a link and its type
 * (1 an in-app screen, 2 a web page), the notice type, a picture and the button text.
 */
class NoticeException(
    val title: String,
    override val message: String,
    val link: String,
    val linkType: Int,
    val type: Int,
    val picUrl: String,
    val buttonText: String
) : RuntimeException(message)
