/*
 * Names the five states a task can be in.
 */
package com.jalnevio.zainudinmz;

public enum TaskState {
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
