package exception

import com.bribeza.bean.UpdateTaskVO

/** A task update the user may make later: the notice (title, content, link) is in [result]. */
class UpdateOptionalException(message: String, val code: Int, val result: UpdateTaskVO) : RuntimeException(message)
