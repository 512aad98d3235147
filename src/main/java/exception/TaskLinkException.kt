package exception

import com.bribeza.bean.TaskIdVO

/** The server answered a task with a notice and a link to open (title, content, link) in [result]. */
class TaskLinkException(message: String, val code: Int, val result: TaskIdVO) : RuntimeException(message)
