/*
 * Runs FutureTasks on a thread pool by way of an intermediate queue, with an optional delay. At
 * construction a consumer runnable starts inside the pool and loops forever, taking tasks from
 * futureQueue and executing them, so it keeps one pool thread busy. When the pool rejects work,
 * the handler wraps the runnable in a new FutureTask and puts it back into futureQueue for the
 * consumer to retry.
 */
package com.bribeza.utils

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class TaskExecutor {
	/**
	 * 任务的集合
	 */
	private val futureQueue = LinkedBlockingQueue<Future<*>>()
	private val consumerTask = Runnable { consumeTasks(this@TaskExecutor) }
	//定义一个线程池用来消耗任务队列
	private lateinit var threadPool: ThreadPoolExecutor
	//线程池拒绝任务时，把任务放回任务队列
	private val rejectHandler = RejectedExecutionHandler { runnable, executor -> offerTask(this@TaskExecutor, runnable, executor) }

	init {
		//创建线程池
		threadPool = ThreadPoolExecutor(
			2,
			5,
			10,
			TimeUnit.SECONDS,
			ArrayBlockingQueue(4),
			rejectHandler
		)
		//在线程池中启动消耗任务队列的任务
		threadPool.execute(consumerTask)
	}


	/**
	 * 添加加载任务
	 */
	fun <T> submitDelayed(task: FutureTask<T>?, delay: Long) {
		if (task != null) {
			try {
				if (delay > 0) {
					// Each delayed call gets its own Timer, while a delay of zero or less queues
					// the task at once.
					val timer = Timer()
					timer.schedule(object : TimerTask() {
						override fun run() {
							try {
								futureQueue.put(task)
							} catch (e1: InterruptedException) {
								e1.printStackTrace()
							}

						}
					}, delay)
				} else {
					futureQueue.put(task)
				}
			} catch (e: InterruptedException) {
				e.printStackTrace()
			}

		}
	}


	companion object {
		val instance: TaskExecutor = TaskExecutor()

		private fun offerTask(taskExecutor: TaskExecutor, runnable: Runnable, executor: ThreadPoolExecutor) {
			try {
				taskExecutor.futureQueue.put(FutureTask<Any>(runnable, null))
			} catch (e: Exception) {
				e.printStackTrace()
			}

		}

		private fun consumeTasks(taskExecutor: TaskExecutor) {
			while (true) {
				var task: FutureTask<*>? = null
				try {
					// The cast holds because futureQueue only ever receives FutureTasks.
					task = taskExecutor.futureQueue.take() as FutureTask<*>
				} catch (e: InterruptedException) {
					e.printStackTrace()
				}

				if (task != null) {
					taskExecutor.threadPool.execute(task)
				}
			}
		}
	}
}
