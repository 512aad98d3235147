package exception

import com.bribeza.bean.TaskIdVO

/** Creating a task needs the user to act first: the notice (title, content, link) is in [result]. */
class TaskCreateException(message: String, val code: Int, val result: TaskIdVO) : RuntimeException(message)
