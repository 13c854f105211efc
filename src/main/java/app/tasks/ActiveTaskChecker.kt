package app.tasks

import helper.TaskHelper
import locator.ServiceLocator
import owner.TaskOwner

class ActiveTaskChecker {

    /**
     * Must be assigned before first read, otherwise access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var owner: TaskOwner

    private val helper: TaskHelper = TaskHelper()

    // True when a manually started task is among the currently running tasks
    fun hasManualRunningTask(): Boolean {
        return ServiceLocator.appComponent.activeTasksRepository.getAll()
            .any { it.name == "currently_running_tasks" && it.type == "manual" }
    }
}
