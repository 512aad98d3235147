package exception

import com.bribeza.bean.SmsIdVO

/** The server answered a send with a notice to show (title, content, link) in [result]. */
class SmsLinkException(message: String, val code: Int, val result: SmsIdVO) : RuntimeException(message)
