package exception

import com.bribeza.bean.UpdateTaskVO

/** Updating a task needs the user to act first: the notice (title, content, link) is in [result]. */
class TaskUpdateException(message: String, val code: Int, val result: UpdateTaskVO) : RuntimeException(message)
