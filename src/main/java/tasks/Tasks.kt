package tasks

/** A finished task, handed to the completion listeners. */
class TaskResult

interface CompletionListener {
    fun onComplete(task: TaskResult)
}
