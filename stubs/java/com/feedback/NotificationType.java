package com.feedback;

/**
 * Stand-in for the feedback SDK's ways of telling of a new reply.
 */
public enum NotificationType {
	AlertDialog, NotificationBar
}
