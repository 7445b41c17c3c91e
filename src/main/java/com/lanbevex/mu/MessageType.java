/*
 * Constant names reach Unity verbatim before the "|", so renaming one changes the text Unity
 * receives.
 */
package com.lanbevex.mu;

/**
 * The kinds of message U3DInterface.SendMessage reports to Unity.
 */
public enum MessageType
{
	ON_LOGOUT,
	ON_CLICK_RETRY,
	ON_GET_PHONE_INFO,
	ON_CHANGE_NET_STATE
}
