/*
 * Declares the dialog, payment and push-shielding calls that the game makes on a channel's
 * activity.
 */
package com.lanbevex.mu;

/**
 * What every channel's main activity offers the game beside the Activity methods.
 */
public interface ISDK
{
	public void PopupDialog(String data);

	public void Pay(String payInfo);

	public void ShieldPush(String b);
}
